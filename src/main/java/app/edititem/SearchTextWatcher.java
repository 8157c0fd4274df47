/*
 * Re-runs the product search each time the edit-item box changes. The trimmed text is split into
 * words and fed to EditItemFragment.findMatches, and fragment.prefix grows while consecutive words
 * still match. The surviving matches fill fragment.results, up to four, plus a product built from
 * the typed text when none matches it exactly. The text before and after the matched words becomes
 * the adapter's prefix and suffix, which onItemSelected stores as notes. The result count decides
 * which views show and how the window resizes.
 */
package app.edititem;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

import app.model.Product;

import com.zaldevo.simplistic.R;
import com.zaldevo.simplistic.activities.MainActivity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTextWatcher implements TextWatcher {
    public final EditItemFragment fragment;

    public SearchTextWatcher(final EditItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String textToSearch = s.toString();
        ArrayList<Product> intermediateResults = new ArrayList<>();
        // State is rebuilt from scratch on every change, so nothing carries over from the previous
        // text.
        fragment.prefix = "";
        fragment.results.clear();

        fragment.iv_search.setImageResource(s.length() > 0 ? R.drawable.ic_arrow_back : R.drawable.search);
        fragment.iv_clear_text.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

        if (!textToSearch.isEmpty()) {
            if (!AppUtils.isNull(((MainActivity) fragment.activity).snackbar)) {
                ((MainActivity) fragment.activity).snackbar.dismiss();
            }
            ((MainActivity) fragment.activity).doneText.setVisibility(View.GONE);
            // Splitting on single spaces gives empty words where spaces repeat; the isEmpty check
            // below skips them.
            final List<String> aliasWords = Arrays.asList(textToSearch.trim().split(" "));
            boolean foundPrefix;
            for (int a = 0; a < aliasWords.size(); a++) {
                String word = aliasWords.get(a);
                foundPrefix = false;
                // foundPrefix becomes true when a current result still satisfies isProductMatch
                // for the prefix so far, so earlier words are kept even if this word does not
                // extend them.
                for (Product p : intermediateResults) {
                    if (p.isProductMatch(fragment.prefix.trim())) {
                        foundPrefix = true;
                        break;
                    }
                }
                boolean returnedResults;
                // Extend the current prefix with the word, else search the word alone
                if (!AppUtils.isEmpty(word) && a <= aliasWords.size() - 1) {
                    // For "milk large", "milk" matches, so prefix becomes "milk ". If "milk large"
                    // then finds nothing while a milk result still passes isProductMatch, prefix
                    // and results stay, and "large" ends up in the right note.
                    ArrayList<Product> matches = EditItemFragment.findMatches(fragment, fragment.prefix + word);
                    returnedResults = !matches.isEmpty();
                    if (returnedResults) { // Found matches for substring
                        intermediateResults.clear();
                        intermediateResults.addAll(matches);
                        fragment.prefix += word + " ";
                    } else { // No matches for substring
                        if (!foundPrefix) { 
                            intermediateResults.clear();
                            fragment.prefix = "";
                        }
                    }
                    if (!returnedResults && !foundPrefix) {
                        // With no kept results, the word is tried on its own; on success the
                        // prefix restarts from this word, otherwise it is emptied.
                        matches = EditItemFragment.findMatches(fragment, word);
                        returnedResults = !matches.isEmpty();
                        intermediateResults.clear();
                        if (returnedResults) { // Found matches for individual substring
                            intermediateResults.addAll(matches);
                            fragment.prefix = word + " ";
                        } else {
                            fragment.prefix = "";
                        }
                    }
                }
            }
            try {
                int i = 0;
                // Copies at most four results; with fewer, get throws IndexOutOfBoundsException
                // and the catch ends the loop.
                while (fragment.results.size() < 4) {
                    fragment.results.add(intermediateResults.get(i++));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            boolean exactMatch = false;
            for (Product result : intermediateResults) {
                if (result.isProductMatch(textToSearch.trim())) {
                    exactMatch = true;
                    break;
                }
            }
            if (!AppUtils.isEmpty(s.toString().trim()) && !exactMatch) {
                // When no result matches the whole trimmed text, a product built from that text is
                // appended, so the typed entry itself can still be chosen.
                Product exactMatchItem = new Product(0L, s.toString().trim(), "", 0, 0);
                fragment.results.add(exactMatchItem);
            }

            CharSequence leftNote = "";
            CharSequence rightNote = "";
            // Splits the text at the last occurrence of the trimmed prefix:
            // the text before it is the left note and the text after it is the right note. With an
            // empty prefix, lastIndexOf returns the text length, so the left note is the whole
            // text and the right note is "".
            int noteBreak = s.toString().lastIndexOf(fragment.prefix.trim());
            if (noteBreak >= 0) {
                // For "2 milk" with prefix "milk ", lastIndexOf gives 2, so the left note is "2 "
                // and the right note is empty.
                leftNote = s.toString().substring(0, noteBreak);
                rightNote = s.toString().substring(noteBreak);
                rightNote = fragment.prefix.trim().length() < rightNote.length() ? rightNote.subSequence(fragment.prefix.trim().length(), rightNote.length()) : "";
            }
            fragment.adapter.prefix = leftNote.toString();
            fragment.adapter.suffix = rightNote.toString();
        } else {
            ((MainActivity) fragment.activity).doneText.setVisibility(View.GONE);
        }
        // On empty text, prefix was reset to "" above, so searchAlias becomes "" as well.
        fragment.adapter.searchAlias = fragment.prefix.trim();
        fragment.adapter.notifyDataSetChanged();
        ((MainActivity) fragment.activity).addButton.setVisibility(fragment.adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        // The add button shows only when the adapter has nothing to display, and the results list
        // only when it does; adjust-nothing stops the window from resizing while suggestions are
        // visible.
        fragment.resultsView.setVisibility(fragment.adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        fragment.activity.getWindow().setSoftInputMode(fragment.adapter.getItemCount() > 0 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
