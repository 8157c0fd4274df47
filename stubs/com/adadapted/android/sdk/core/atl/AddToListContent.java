// Stand-in for the AdAdapted SDK's add-to-list content: holds its items and records acknowledgements.
package com.adadapted.android.sdk.core.atl;

import java.util.ArrayList;
import java.util.List;

public class AddToListContent {
    private final List<AddToListItem> items;
    public final List<AddToListItem> acknowledgedItems = new ArrayList<>();
    public boolean acknowledged;

    public AddToListContent(List<AddToListItem> items) {
        this.items = items;
    }

    public List<AddToListItem> getItems() {
        return items;
    }

    public void acknowledge() {
        acknowledged = true;
    }

    public void itemAcknowledge(AddToListItem item) {
        acknowledgedItems.add(item);
    }
}
