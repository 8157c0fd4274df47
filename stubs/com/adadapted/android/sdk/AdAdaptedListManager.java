// Stand-in for the AdAdapted SDK's list manager: records the list events it is told of.
package com.adadapted.android.sdk;

import java.util.ArrayList;
import java.util.List;

public final class AdAdaptedListManager {
    public static final AdAdaptedListManager INSTANCE = new AdAdaptedListManager();

    // each event as {"added" | "crossed_off" | "deleted", list name, item name}
    public final List<String[]> events = new ArrayList<>();

    public void itemAddedToList(String list, String item) {
        events.add(new String[]{"added", list, item});
    }

    public void itemCrossedOffList(String list, String item) {
        events.add(new String[]{"crossed_off", list, item});
    }

    public void itemDeletedFromList(String list, String item) {
        events.add(new String[]{"deleted", list, item});
    }
}
