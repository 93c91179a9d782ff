/*
 * Checks the app's cross-promotion flow. MainActivity opens AdActivity ten seconds after it
 * resumes, at most once per process and never once the ad was clicked. Clicking the ad's app list
 * stores that click and starts MoreAppsActivity, whose rows show each app with its screenshots and
 * open its store page, trying a market: URI first and the web page when that cannot be resolved.
 * Two smaller checks cover HighlightButton's tint and a label's font.
 */
package quanolia.pocketeyes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanolia.moreapps.HighlightButton;
import com.quanolia.moreapps.MoreAppsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import quanolia.pocketeyes.utils.UserDefaults;
import quanolia.pocketeyes.widgets.Typefaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreAppsTest extends AppHarness {
    /**
     * A browser is registered for exactly this URI, so the web fallback can start once activity
     * checks are on.
     */
    private static final String ALTIMETER_STORE_PAGE = "https://play.google.com/store/apps/details?id=quanolia.altimeter";

    /**
     * Advances the main looper's clock ten seconds so delayed posts run, then takes the next
     * started activity. getNextStartedActivity removes it from the queue, so each call sees only
     * later starts, and any start other than AdActivity gives null.
     */
    private Intent adShownAfterTenSeconds() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(AdActivity.class.getName()) ? next : null;
    }

    @Test
    public void customAdOpensTenSecondsAfterResumeOncePerProcessAndNotOnceClicked() {
        // The shown flag is static, so it is cleared first so that no ad counts as shown yet.
        ReflectionHelpers.setStaticField(MainActivity.class, "pagerAdWasShown", false);
        start();
        assertNotNull(adShownAfterTenSeconds());
        // A second resume with the flag now set must not schedule the ad again.
        controller.pause().resume();
        assertNull(adShownAfterTenSeconds());

        // With the flag cleared an ad could show again, so only the stored click keeps it away
        // here.
        ReflectionHelpers.setStaticField(MainActivity.class, "pagerAdWasShown", false);
        UserDefaults.putBoolean(app, "AdActivityClicked", true);
        controller.pause().resume();
        assertNull(adShownAfterTenSeconds());
    }

    @Test
    public void adClickIsRememberedAndOpensTheListOfRegisteredApps() {
        AdActivity ad = Robolectric.buildActivity(AdActivity.class).setup().get();
        TextView apps = ad.findViewById(R.id.txtApps);
        assertTrue(apps.getText().toString().contains("GPS Altimeter +"));
        assertFalse(apps.getText().toString().contains("Pocket Eyes"));
        apps.performClick();
        assertTrue(UserDefaults.getBoolean(app, "AdActivityClicked", false));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreAppsActivity.class.getName(), next.getComponent().getClassName());

        MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class, next).setup().get();
        ViewGroup rows = moreApps.findViewById(com.quanolia.moreapps.R.id.recyclerView);
        // The RecyclerView stub builds a child for every adapter position, so the child count is
        // the number of listed apps.
        assertTrue(rows.getChildCount() >= 4);
        ViewGroup first = (ViewGroup) rows.getChildAt(0);
        assertEquals("GPS Altimeter +", ((TextView) first.findViewById(R.id.appNameTextView)).getText().toString());
        // Five screenshots in the first row and four in the second show that each app has its own
        // image count.
        assertEquals(5, ((ViewGroup) first.findViewById(R.id.imagesRecyclerView)).getChildCount());
        assertEquals(4, ((ViewGroup) rows.getChildAt(1).findViewById(R.id.imagesRecyclerView)).getChildCount());

        first.findViewById(R.id.seeMoreButton).performClick();
        // Without activity checks any intent starts, so the market: URI is the one taken.
        assertEquals("market://details?id=quanolia.altimeter", shadowOf(app).getNextStartedActivity().getDataString());
        // From here startActivity throws ActivityNotFoundException for intents nothing resolves.
        // No handler exists for market:, so the button must fall back to the web page, which the
        // browser below resolves.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ALTIMETER_STORE_PAGE)), browser);
        first.findViewById(R.id.seeMoreButton).performClick();
        assertEquals(ALTIMETER_STORE_PAGE, shadowOf(app).getNextStartedActivity().getDataString());

        moreApps.findViewById(R.id.backButton).performClick();
        assertTrue(moreApps.isFinishing());
    }

    @Test
    public void highlightButtonLightensWhilePressedOrDisabled() {
        HighlightButton button = new HighlightButton(app, null);
        // Pressed or disabled draws white at alpha 155 over the image; released and enabled draws
        // transparent white. The filters compare by colour and mode.
        PorterDuffColorFilter light = new PorterDuffColorFilter(Color.argb(155, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter clear = new PorterDuffColorFilter(Color.argb(0, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        // obtain takes down time, event time, action, x, y and meta state; only the action matters
        // here.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(light, button.getColorFilter());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(clear, button.getColorFilter());
        // Disabling alone applies the light tint, and an ACTION_UP while disabled does not clear
        // it.
        button.setEnabled(false);
        assertEquals(light, button.getColorFilter());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(light, button.getColorFilter());
    }

    @Test
    public void labelsUseTheFontNamedInTheLayout() {
        start();
        assertNotNull(Typefaces.get(activity, "DejaVuSans.ttf"));
        assertEquals(Typefaces.get(activity, "DejaVuSans.ttf"), ((TextView) view(R.id.txtZoom)).getTypeface());
    }
}
