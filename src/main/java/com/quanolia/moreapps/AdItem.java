/*
 * Holds one app's listing as plain fields filled through setters; the strings start null and the
 * icon zero until set, while the screenshot list starts empty and is never replaced.
 */
package com.quanolia.moreapps;

import java.util.ArrayList;
import java.util.List;

/**
 * One advertised app: its store listing texts, icon and screenshots as drawable resource ids.
 */
public class AdItem {
    private String appName;
    private String categoryName;
    private String companyName;
    private String description;
    private String packageName;
    private int icon;
    /**
     * Final and created here, so getPictures always hands out this same list; screenshots are
     * added by changing it, since there is no setter.
     */
    private final List<Integer> pictures = new ArrayList<>();

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Returns the live list, not a copy, so anything a caller adds or removes changes this item.
     */
    public List<Integer> getPictures() {
        return pictures;
    }
}
