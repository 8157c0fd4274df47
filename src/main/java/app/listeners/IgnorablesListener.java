package app.listeners;

import android.util.Log;

import com.zaldevo.simplistic.activities.MainActivity;

import common.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads one comma-separated string. For example, "a,,b" splits to [a, , b], but "a,b," splits to
 * [a, b], because split drops trailing empty entries.
 */
public class IgnorablesListener implements b.e.c.s.u {
	public final MainActivity activity;

	public IgnorablesListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void b(b.e.c.s.c snapshot) {
		Log.e(MainActivity.logTag, "Ignorables onDataChange");
		try {
			String input = b.e.c.s.y.b1.q.a.b(snapshot.a_4.q.getValue(), String.class);
			if (!AppUtils.isNull(input)) {
				ArrayList<String> ignorables = new ArrayList<>(Arrays.asList(input.split(",")));
			}
		} catch (b.e.c.s.e_2 e) {
			Log.e(MainActivity.logTag, snapshot.b() + " : " + e.getMessage());
		}
	}

	@Override
	public void a(b.e.c.s.d error) {
		Log.e(MainActivity.logTag, "Ignorables onCancelled");
	}
}
