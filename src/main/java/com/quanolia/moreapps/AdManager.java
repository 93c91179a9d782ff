/*
 * Holds one process-wide, eagerly created list of ad items, kept in insertion order with
 * duplicates allowed. getAdItems hands out that same live list, which MoreAppsActivity's adapter
 * reads by position.
 */
package com.quanolia.moreapps;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    private static final AdManager ourInstance = new AdManager();

    public static AdManager getInstance() {
        return ourInstance;
    }

    private final List<AdItem> adItems;

    private AdManager() {
        adItems = new ArrayList<>();
    }

    public void addAdItem(AdItem adItem) {
        adItems.add(adItem);
    }

    public List<AdItem> getAdItems() {
        return adItems;
    }
}
