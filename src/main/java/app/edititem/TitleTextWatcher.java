package app.edititem;

import android.text.Editable;
import android.text.TextWatcher;

import com.zaldevo.simplistic.R;

import app.util.AppUtils;

/**
 * Keeps the rename button label in step with the title field. It shows Done for a non-empty
 * trimmed title that differs from AppUtils.currentListName (or when
 * AppUtils.isNull(AppUtils.currentListName) holds), and Cancel otherwise.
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
                    .getString(AppUtils.isNull(AppUtils.currentListName) ||
                            !AppUtils.currentListName.equals(inputText) ?
                            R.string.action_done : R.string.action_cancel));
        } else {
            partnersFragment.tvHeaderDone.setText(partnersFragment.context.getResources()
                    .getString(R.string.action_cancel));
        }
    }

}
