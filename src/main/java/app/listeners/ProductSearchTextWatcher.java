package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zaldevo.simplistic.activities.MainActivity;

import app.model.Product;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductSearchTextWatcher implements TextWatcher {

    public final MainActivity activity;

    public ProductSearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Rebuilds the suggestions on every edit. searchText holds the run of words that still matches
     * products, and the prefix and suffix split the typed text around it.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String userText = s.toString(); // local variable to track the form of typed text,
                                        // used to check if matched product is typed by the user

        // Initialize prefix and suffix for the autofill (for the autocomplete view)

        String currentPrefix = "";
        String currentSuffix = "";

        // Products matching the typed words
        ArrayList<Product> matches = new ArrayList<>();
        // Reset on every call, so searchText is rebuilt only from the current text.
        activity.searchText = ""; // clear the current search text tracker
        activity.autocompleteItems.clear(); // clear all previous suggestions

        // Set clear button's visibility based on length of text
        activity.clearTextButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

        // Dismiss snackbar, if showing
        if (!AppUtils.isNull(activity.snackbar)) activity.snackbar.dismiss();

        if (!userText.isEmpty()) {

            // Hide views
            activity.listNameLayout.setVisibility(View.GONE); //hide the layout that displays add item hint
            activity.tutorialOverlay.setVisibility(View.GONE); // hide the layout that launches tutorial
            activity.doneText.setVisibility(View.GONE); // action done button
            activity.searchHintText.setVisibility(View.GONE);

            // Splits on single spaces. Runs of spaces give empty words, which the isEmpty check
            // skips.
            List<String> searchWords = Arrays.asList(userText.trim().split(" ")); // all words split by space

            boolean isProductMatch;

            // Call searchProducts function for each word. Add words that return at least one match.

            for (int i = 0; i < searchWords.size(); i++) {

                isProductMatch = false; // must initialize for each word
                String word = searchWords.get(i);

                for (Product match : matches) {
                    // True when a kept match still fits the accumulated searchText, so a word that
                    // matches nothing keeps the earlier matches.
                    if (match.isProductMatch(activity.searchText.trim())) { // use the main searchText here
                        isProductMatch = true;
                        break;
                    }
                }

                // We'll allow searching product matches even within new words that are part of an existing product name
                if (!word.isEmpty() && i <= searchWords.size() - 1) {
                    // For example, with "green " kept and the word "apple", "green apple" is
                    // searched first. Any results replace the matches and extend searchText.
                    ArrayList<Product> searchedMatches = MainActivity.searchProducts(activity, activity.searchText.concat(word)); // search for compound word first

                    // If compound word returns matches, clear the matches list and use these searched matches
                    // and add the word to the main searchText tracker.

                    if (!searchedMatches.isEmpty()) {
                        matches.clear();
                        matches.addAll(searchedMatches);
                        activity.searchText = activity.searchText.concat(word).concat(" ");
                    } else if (!isProductMatch) {
                        // The compound failed and no earlier match holds, so the run starts over.
                        matches.clear();
                        activity.searchText = "";
                    }

                    // If compound word returns no matches, ignore and search current word instead
                    // (also check first if the current word is already an exact match for a product,
                    // in case we want to allow searching an existing product within a new word)
                    if (searchedMatches.isEmpty() && !isProductMatch) {
                        // Falls back to the word alone. On a hit, searchText becomes just that
                        // word plus a space.
                        ArrayList<Product> newMatches = MainActivity.searchProducts(activity, word);

                        if (!newMatches.isEmpty()) {
                            matches.clear();
                            matches.addAll(newMatches);
                            activity.searchText = word.concat(" ");
                        } else {
                            activity.searchText = "";
                        }
                    }
                }
            }

            // Display a maximum of 4 matches.
            int counter = 0;
            try {
                // Copies at most 4 matches. With fewer than 4, the loop ends through
                // IndexOutOfBoundsException.
                while (activity.autocompleteItems.size() < 4) {
                    activity.autocompleteItems.add(matches.get(counter));
                    counter++;
                }
            } catch (IndexOutOfBoundsException e) {e.printStackTrace();} // closes the while loop if index out of bounds

            // Add the user's typed word itself to the bottom of the suggestions list,
            // unless the user is searching for an EXACT match.

            boolean hasExactMatch = false;

            for (Product product : matches) {
                // Checks the whole trimmed text, not searchText, so the typed entry is hidden only
                // when a product matches all of it.
                if (product.isProductMatch(userText.trim())) {
                    hasExactMatch = true;
                    break;
                }
            }

            if (!s.toString().trim().isEmpty() && (!hasExactMatch)) {
                // The typed text is added after the matches as its own suggestion, with id 0L.
                Product product = new Product(0L, s.toString().trim(), "", 0, 0);
                activity.autocompleteItems.add(product);
            }

            // Updating prefix and suffix for the autofill (for the autocomplete view)

            int prefixEnd = s.toString().lastIndexOf(activity.searchText.trim());

            // For example, "red green ap" with searchText "green " gives prefix "red " and suffix
            // " ap". An empty searchText gives the whole text as prefix and an empty suffix.
            if (prefixEnd >=0) {
                currentPrefix = s.toString().substring(0, prefixEnd);
                String remainder = s.toString().substring(prefixEnd);

                StringBuilder builder = new StringBuilder();
                builder.append(remainder);

                if (activity.searchText.trim().length()<builder.toString().length()) {
                    currentSuffix = builder.substring(activity.searchText.trim().length());
                } else {
                    currentSuffix = "";
                }
            }

            // Update autocomplete adapter with the prefix and suffix
            activity.autocompleteAdapter.prefix = currentPrefix;
            activity.autocompleteAdapter.suffix = currentSuffix;

        } else {

            activity.listNameLayout.setVisibility(View.VISIBLE); //show the layout that shows the add item hint
            // The tutorial overlay shows only in add-items mode until hasSeenTutorial is set.
            activity.tutorialOverlay.setVisibility(activity.addItemsMode && !activity.listPrefs.getBoolean("hasSeenTutorial", false) ? View.VISIBLE : View.GONE); // show the layout that launches tutorial if it's add items mode and tutorial hasn't been seen yet
            activity.searchHintText.setVisibility(View.VISIBLE);

        }

        // Update searchText var and other components
        activity.autocompleteAdapter.searchAlias = activity.searchText.trim();
        activity.autocompleteAdapter.notifyDataSetChanged();
        // The add button and the autocomplete list never show together. Which one shows depends on
        // the adapter's count.
        activity.addButton.setVisibility(activity.autocompleteAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        activity.autocompleteView.setVisibility(activity.autocompleteAdapter.getItemCount()>0 ? View.VISIBLE : View.GONE);
        activity.listNameGuide.setVisibility(View.GONE); // always set to gone
        // Ads show only when the ad flag does not block them and ads are enabled, and only when
        // there are suggestions or no active items.
        activity.bottomAdZone.setVisibility(!AppUtils.placeholderDisabled && activity.adsEnabled && (activity.autocompleteAdapter.getItemCount() >0 || activity.listAdapter.getCategoryCount() == 0) ? View.VISIBLE : View.GONE);
    }


}
