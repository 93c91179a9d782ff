/*
 * Checks the white balance button and its picker against the camera's values. The button shows
 * only when values exist, and the picker lists known values by title and others as given, with the
 * current one marked. A pick closes the picker, is set on the camera and is set again after a
 * pause and resume. A second click on the button closes the picker.
 */
package quanolia.pocketeyes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WhiteBalanceTest extends AppHarness {
    /**
     * The container's first child holds the rows, one per value in the camera's order; an empty
     * container means the picker is closed.
     */
    private ViewGroup rows() {
        return (ViewGroup) ((ViewGroup) view(R.id.dialogContainer)).getChildAt(0);
    }

    @Test
    public void dialogListsTitlesAndThePickIsSetAndKept() {
        parameters(0, "whitebalance-values", "auto,cloudy-daylight,vivid", "whitebalance", "auto");
        start();
        assertEquals(View.VISIBLE, view(R.id.txtLightMode).getVisibility());
        click(R.id.txtLightMode);
        assertEquals("Auto", ((TextView) rows().getChildAt(0)).getText().toString());
        assertEquals("Cloudy daylight", ((TextView) rows().getChildAt(1)).getText().toString());
        // vivid has no title, so its raw value is shown.
        assertEquals("vivid", ((TextView) rows().getChildAt(2)).getText().toString());
        assertTrue(rows().getChildAt(0).isSelected());
        assertFalse(rows().getChildAt(1).isSelected());

        rows().getChildAt(1).performClick();
        assertEquals(0, ((ViewGroup) view(R.id.dialogContainer)).getChildCount());
        assertEquals("cloudy-daylight", camera().getParameters().getWhiteBalance());

        controller.pause();
        // The camera is set back to auto while paused, so the next assert proves the app applies
        // its kept pick again on resume.
        parameters(0, "whitebalance", "auto");
        controller.resume();
        assertEquals("cloudy-daylight", camera().getParameters().getWhiteBalance());
    }

    @Test
    public void buttonClosesAnOpenDialog() {
        parameters(0, "whitebalance-values", "auto,daylight");
        start();
        click(R.id.txtLightMode);
        assertEquals(1, ((ViewGroup) view(R.id.dialogContainer)).getChildCount());
        click(R.id.txtLightMode);
        assertEquals(0, ((ViewGroup) view(R.id.dialogContainer)).getChildCount());
    }

    @Test
    public void buttonIsHiddenWithoutWhiteBalance() {
        start();
        assertEquals(View.GONE, view(R.id.txtLightMode).getVisibility());
    }
}
