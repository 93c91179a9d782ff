/*
 * Loads fonts from the assets 'fonts/' folder and caches each Typeface by file name in a static
 * table shared by all callers.
 */
package quanolia.pocketeyes.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
    private static final String TAG = "Info";

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String fontName) {
        if (fontName == null || fontName.length() == 0) {
            return null;
        }

        // The lock makes check-then-load atomic, so two threads cannot both create the same font.
        synchronized (cache) {
            if (!cache.containsKey(fontName)) {
                Typeface t = null;
                try {
                    t = Typeface.createFromAsset(c.getAssets(), "fonts/"
                            + fontName);
                    cache.put(fontName, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + fontName + "' because " + e.getMessage());
                    // Failures are not cached, so a later call retries the load.
                    return null;
                }
            }
            return cache.get(fontName);
        }
    }

}
