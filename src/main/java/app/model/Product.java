/*
 * Represents a catalog product with a category, a name, comma-separated aliases and a sort weight
 * made of a base weight plus an adjusted weight. Sorting uses the net weight, and isProductMatch
 * tests a typed title against the aliases and then the name. String getters return an empty string
 * in place of null, so callers can compare text without null checks.
 */
package app.model;

import app.util.AppUtils;

import com.google.firebase.database.Exclude;

import com.adadapted.android.sdk.core.atl.AddToListItem;
import com.adadapted.android.sdk.ui.model.Suggestion;

public class Product implements Comparable {

    private long category;

    private String name;
    private int weight;
    private int adjustedWeight;

    @Exclude private String id;
    private String alias;

    public Product() {
    }

    public Product(long category, String name, String alias, int weight, int adjustedWeight) {
        this.category = category;
        this.name = name;
        this.alias = alias;
        this.weight = weight;
        this.adjustedWeight = adjustedWeight;
    }

    public Product(Product oProduct) {
        this.category = oProduct.getCategory();
        this.name = oProduct.getName();
        this.alias = oProduct.getAlias();
        this.weight = oProduct.getWeight();
        this.adjustedWeight = oProduct.getAdjustedWeight();
        // Unlike the other constructors, this one also carries the id over, so the copy keeps the
        // source's id.
        this.id = oProduct.getId();
    }

    public Product(AddToListItem oAddToListItem) {
        // An AddToListItem or Suggestion supplies only a title or name, so category and both
        // weights are zero, and the product sorts by name alone among other zero-weight products.
        this.category = 0;
        this.name = oAddToListItem.getTitle();
        this.alias = "";
        this.weight = 0;
        this.adjustedWeight = 0;
    }

    public Product(Suggestion oValue) {
        this.category = 0;
        this.name = oValue.getName();
        this.alias = "";
        this.weight = 0;
        this.adjustedWeight = 0;
    }

    // Heavier products sort first, ties by name
    @Override
    public int compareTo(Object other) {
        int result = 0;
        Product oProduct = (Product) other;
        // Example: a weight of 5 and an adjusted weight of 2 give a net of 7; against a net of 3
        // the result is -1, so this product comes first.
        if (this.getNetWeight() < oProduct.getNetWeight()) {
            result = 1;
        } else if (this.getNetWeight() > oProduct.getNetWeight()) {
            result = -1;
        } else {
            result = this.getName().compareToIgnoreCase(oProduct.getName());
        }
        return result;
    }

    public int getAdjustedWeight() {
        return adjustedWeight;
    }

    public String getAlias() {
        return (!AppUtils.isNull(alias)) ? alias : "";
    }

    public long getCategory() {
        return category;
    }

    public String getId() {
        return (!AppUtils.isEmpty(id)) ? id : "";
    }

    public String getName() {
        return (!AppUtils.isNull(name)) ? name : "";
    }

    /**
     * Excluded so the computed sum is not stored as a property of its own.
     */
    public @Exclude int getNetWeight() { return (weight + adjustedWeight); }

    public int getWeight() {
        return weight;
    }

    public boolean isProductMatch(String addToListItemTitle) {
        boolean isMatch = false;

        // Aliases are split on commas without trimming each entry, so in "milk, whole milk" the
        // second entry is " whole milk"; only the title is trimmed before comparing.
        String[] aAlias = getAlias().trim().split(",");
        for (String currentAlias : aAlias) {
            isMatch = currentAlias.equalsIgnoreCase(addToListItemTitle.trim());
            if (isMatch) {
                break;
            }
        }

        // The name is a fallback tried only when no alias matched.
        if (!isMatch) {
            isMatch = getName().equalsIgnoreCase(addToListItemTitle.trim());
        }

        return isMatch;
    }

    public void setAdjustedWeight(int adjustedWeight) {
        this.adjustedWeight = adjustedWeight;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCategory(long category) { this.category = category; }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
