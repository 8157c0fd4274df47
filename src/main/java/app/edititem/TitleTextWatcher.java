package app.edititem;

import android.text.Editable;
import android.text.TextWatcher;

import com.zaldevo.simplistic.R;

/**
 * Keeps the rename button label in step with the title field. It shows Done for a non-empty
 * trimmed title that differs from g.u.a.h (or when g.u.a.b(g.u.a.h) holds), and Cancel otherwise.
 * The save paths check this label.
 */
public class TitleTextWatcher implements TextWatcher {

    public final PartnersFragment partnersFragment;

    public TitleTextWatcher(PartnersFragment partnersFragment) {
        this.partnersFragment = partnersFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String inputText = s.toString().trim();
        if (!inputText.isEmpty()) {
            partnersFragment.tvHeaderDone.setText(partnersFragment.context.getResources()
                    .getString(g.u.a.b(g.u.a.h) ||
                            !g.u.a.h.equals(inputText) ?
                            R.string.action_done : R.string.action_cancel));
        } else {
            partnersFragment.tvHeaderDone.setText(partnersFragment.context.getResources()
                    .getString(R.string.action_cancel));
        }
    }

}
