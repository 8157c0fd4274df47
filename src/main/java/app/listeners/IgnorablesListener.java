package app.listeners;

import android.util.Log;

import com.zaldevo.simplistic.activities.MainActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.ValueEventListener;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads one comma-separated string. For example, "a,,b" splits to [a, , b], but "a,b," splits to
 * [a, b], because split drops trailing empty entries.
 */
public class IgnorablesListener implements ValueEventListener {
	public final MainActivity activity;

	public IgnorablesListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDataChange(DataSnapshot snapshot) {
		Log.e(MainActivity.logTag, "Ignorables onDataChange");
		try {
			String input = snapshot.getValue(String.class);
			if (!AppUtils.isNull(input)) {
				ArrayList<String> ignorables = new ArrayList<>(Arrays.asList(input.split(",")));
			}
		} catch (DatabaseException e) {
			Log.e(MainActivity.logTag, snapshot.getKey() + " : " + e.getMessage());
		}
	}

	@Override
	public void onCancelled(DatabaseError error) {
		Log.e(MainActivity.logTag, "Ignorables onCancelled");
	}
}
