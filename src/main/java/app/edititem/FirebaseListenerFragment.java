/*
 * Gives the fragment a FirebaseListenerHandler built with this fragment in onCreate and cleared in
 * onDestroy. As a result the field is null before onCreate runs and again after onDestroy.
 */
package app.edititem;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zaldevo.simplistic.utils.FirebaseListenerHandler;

public class FirebaseListenerFragment extends Fragment {

    public FirebaseListenerHandler firebaseHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseHandler = new FirebaseListenerHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        firebaseHandler = null;
    }
}
