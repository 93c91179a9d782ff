/*
 * Builds fixed, hard-coded ad entries for a set of apps, with one static method per app. Each
 * method creates a new AdItem and fills in its display texts, the store package name and drawable
 * resource ids. It then returns the item without registering it anywhere, so a caller has to pass
 * the result to AdManager.addAdItem for MoreAppsActivity to list it.
 */
package com.quanolia.moreapps;

/**
 * The factory is stateless: every call builds a fresh object, so calling a method twice yields two
 * separate items, and both would be listed if both were added.
 */
public class AdItemFactory {
    public static AdItem createAltimeterAd() {
        AdItem adItem = new AdItem();
        adItem.setAppName("GPS Altimeter +");
        adItem.setCategoryName("Travel & Local");
        adItem.setCompanyName("Sample Studio");
        adItem.setDescription("Get your elevation, climb rate and much more, wherever you are!");
        adItem.setPackageName("quanolia.altimeter");
        adItem.setIcon(R.drawable.altimeter_icon);
        // Pictures are appended in order and PicturesAdapter shows them by list index, so this
        // order is the left-to-right order of the screenshot strip; here five entries give five
        // strip items.
        adItem.getPictures().add(R.drawable.altimeter_1);
        adItem.getPictures().add(R.drawable.altimeter_2);
        adItem.getPictures().add(R.drawable.altimeter_3);
        adItem.getPictures().add(R.drawable.altimeter_4);
        adItem.getPictures().add(R.drawable.altimeter_5);
        return adItem;
    }

    public static AdItem createMacroshootingAd() {
        AdItem adItem = new AdItem();
        adItem.setAppName("Binoculars Macro Shooting 30x Zoom");
        adItem.setCategoryName("Photography");
        adItem.setCompanyName("Sample Studio");
        adItem.setDescription("Super digital binocular and magnifier application is the best for easily super zooming (30X zoom).");
        adItem.setPackageName("quanolia.macroshooting");
        adItem.setIcon(R.drawable.macroshooting_icon);
        adItem.getPictures().add(R.drawable.macroshooting_1);
        adItem.getPictures().add(R.drawable.macroshooting_2);
        adItem.getPictures().add(R.drawable.macroshooting_3);
        adItem.getPictures().add(R.drawable.macroshooting_4);
        return adItem;
    }

    public static AdItem createMagnifierAd() {
        AdItem adItem = new AdItem();
        adItem.setAppName("Magnifier Text Zoom 30x");
        adItem.setCategoryName("Photography");
        adItem.setCompanyName("Sample Studio");
        adItem.setDescription("Digital Magnifier app 30x zoom, photo video camera app with handy zoom scroller.");
        adItem.setPackageName("quanolia.magnifier");
        adItem.setIcon(R.drawable.magnifier_icon);
        adItem.getPictures().add(R.drawable.magnifier_1);
        adItem.getPictures().add(R.drawable.magnifier_2);
        adItem.getPictures().add(R.drawable.magnifier_3);
        adItem.getPictures().add(R.drawable.magnifier_4);
        return adItem;
    }

    /**
     * Unlike the other entries, this one adds three pictures, so its strip has three items.
     */
    public static AdItem createPocketEyesAd() {
        AdItem adItem = new AdItem();
        adItem.setAppName("Pocket Eyes 35x zoom Photo & Video Magnifier");
        adItem.setCategoryName("Photography");
        adItem.setCompanyName("Sample Studio");
        adItem.setDescription("You don`t need to worry whether or not your glasses fit to your face correctly.");
        adItem.setPackageName("quanolia.pocketeyes");
        adItem.setIcon(R.drawable.pocket_eyes_icon);
        adItem.getPictures().add(R.drawable.pocket_eyes_1);
        adItem.getPictures().add(R.drawable.pocket_eyes_2);
        adItem.getPictures().add(R.drawable.pocket_eyes_3);
        return adItem;
    }

    public static AdItem createAnalogSpeedometerAd() {
        AdItem adItem = new AdItem();
        adItem.setAppName("Speedometer s54 (Speed Limit Alert System)");
        adItem.setCategoryName("Travel & Local");
        adItem.setCompanyName("Sample Studio");
        adItem.setDescription("Don’t worry about exceeding the speed anymore! Set the speed limit and drive calmly,");
        // This package name carries a com. prefix that the other entries do not have, and the
        // store links use it exactly as written.
        adItem.setPackageName("com.quanolia.analogspeedometer");
        adItem.setIcon(R.drawable.analog_speedometer_icon);
        adItem.getPictures().add(R.drawable.analog_speedometer_1);
        adItem.getPictures().add(R.drawable.analog_speedometer_2);
        adItem.getPictures().add(R.drawable.analog_speedometer_3);
        adItem.getPictures().add(R.drawable.analog_speedometer_4);
        return adItem;
    }
}
