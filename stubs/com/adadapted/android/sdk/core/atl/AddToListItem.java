// Stand-in for the AdAdapted SDK's add-to-list item: holds what it is given.
package com.adadapted.android.sdk.core.atl;

public class AddToListItem {
    private final String title;

    public AddToListItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
