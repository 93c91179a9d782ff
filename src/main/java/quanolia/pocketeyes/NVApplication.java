/*
 * Sets up process-wide state before any activity runs: a static handle to the application, a count
 * of resumed activities kept through lifecycle callbacks, the image loader the gallery uses, and
 * the four advertised apps. Other classes read the handle and the visibility flag through the
 * static getters.
 */
package quanolia.pocketeyes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quanolia.moreapps.AdItemFactory;
import com.quanolia.moreapps.AdManager;

public class NVApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /** Local broadcast asking the camera screen to show its interstitial ad. */
    public static final String SHOW_AD = "quanolia.pocketeyes.SHOW_AD";

    /**
     * Null until onCreate runs; FileManager reads strings through it, so it must be set before
     * FileManager is first used.
     */
    private static Context context;
    /**
     * Goes up on each resume and down on each pause, so it counts activities between onResume and
     * onPause; during a hand-over from one activity to the next it can briefly be zero.
     */
    private static int resumedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        resumedActivities = 0;
        registerActivityLifecycleCallbacks(this);
        // Must run before GalleryActivity calls displayImage, which needs an initialised loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        // The maker's other apps, advertised by AdActivity and MoreAppsActivity.
        AdManager adManager = AdManager.getInstance();
        adManager.addAdItem(AdItemFactory.createAltimeterAd());
        adManager.addAdItem(AdItemFactory.createMacroshootingAd());
        adManager.addAdItem(AdItemFactory.createMagnifierAd());
        adManager.addAdItem(AdItemFactory.createAnalogSpeedometerAd());
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isAnyActivityVisible() {
        return resumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
