/*
 * Checks what happens to captured media: a photo or video lands in the PocketEyes picture folder,
 * becomes FileManager's newest entry and gets a MediaStore row; refused storage shows an
 * explanation that leads to the app's settings; the gallery lists and opens captures and sets off
 * the interstitial only after a minute.
 */
package quanolia.pocketeyes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import quanolia.pocketeyes.utils.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppHarness {
    private File folder() {
        // Hard-coded to the folder the app saves into, so it must match the app's folder_name
        // string.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PocketEyes");
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches by prefix, so a message only has to start with the given text.
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    private File takePhoto() {
        click(R.id.btnCapture);
        // Capture waits for autofocus; firing the shadow camera's callback with success lets it
        // save.
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        idle();
        File[] photos = folder().listFiles((dir, name) -> name.endsWith(".jpg"));
        // Exactly one .jpg is expected, so this helper works only for the first photo in a test.
        assertEquals(1, photos.length);
        return photos[0];
    }

    @Test
    public void photoIsFocusedSavedListedAndAddedToMediaStore() {
        start();
        File photo = takePhoto();
        assertTrue(photo.length() > 0);
        assertEquals("file://" + photo.getAbsolutePath(), FileManager.getInstance().getLastPhotoUri());
        // The first insert goes to the images table, with _data holding the file's absolute path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(photo.getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_data"));
        // The capture is also logged under the Answers tag.
        assertTrue(logged("Answers", "PHOTO"));
    }

    @Test
    public void refusedStorageExplainsAndOpensTheAppSettings() {
        start();
        // Storage is denied only after start, so the screen opens normally and the refusal comes
        // at capture time.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.btnCapture);
        // 100 is the request code capture uses for its storage request.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(view(R.id.layInfo).isShown());
        assertEquals(app.getString(R.string.capture_permission), text(R.id.txtInfo));

        ((ViewGroup) view(R.id.layInfo)).getChildAt(1).performClick();
        // The click above on the panel's second child must open the app details page for this
        // package and close the panel.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:quanolia.pocketeyes", settings.getDataString());
        assertFalse(view(R.id.layInfo).isShown());

        // A second refusal reopens the panel, and back then closes it instead of leaving the
        // screen.
        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onBackPressed();
        assertFalse(view(R.id.layInfo).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void videoRecordsTicksAndIsRegisteredWhenStopped() throws Exception {
        start();
        click(R.id.modeSwitch);
        click(R.id.btnCapture);
        // The name must be VID_, eight digits, an underscore, six digits and .mp4.
        File[] videos = folder().listFiles((dir, name) -> name.matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(1, videos.length);
        // Gallery and camera switch are locked while recording.
        assertFalse(view(R.id.imgGallery).isEnabled());
        assertFalse(view(R.id.btnSwitchCamera).isEnabled());
        // Flipping the mode switch mid-recording must leave the top panel shown.
        click(R.id.modeSwitch);
        assertTrue(view(R.id.topPanel).isShown());
        // Real time passes so the duration label ticks to a value between 1 and 9 seconds.
        Thread.sleep(1500);
        idle();
        assertTrue(text(R.id.txtDuration).matches("00:00:0[1-9]"));

        click(R.id.btnCapture);
        assertTrue(view(R.id.imgGallery).isEnabled());
        assertTrue(view(R.id.btnSwitchCamera).isEnabled());
        // Stopping resets the label, unlocks both buttons and registers the file in the video
        // table.
        assertEquals("00:00:00", text(R.id.txtDuration));
        assertEquals("file://" + videos[0].getAbsolutePath(), FileManager.getInstance().getLastPhotoUri());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals(videos[0].getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_data"));
    }

    @Test
    public void leavingTheAppWhileRecordingStopsAndRegistersTheVideo() throws Exception {
        start();
        click(R.id.modeSwitch);
        click(R.id.btnCapture);
        Thread.sleep(1500);
        idle();
        // Pausing the activity must stop and register the video as the stop tap does.
        controller.pause();
        idle();
        File[] videos = folder().listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals("file://" + videos[0].getAbsolutePath(), FileManager.getInstance().getLastPhotoUri());
        assertEquals(videos[0].getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_data"));
        assertEquals("00:00:00", text(R.id.txtDuration));
        assertTrue(view(R.id.imgGallery).isEnabled());
        assertTrue(view(R.id.btnSwitchCamera).isEnabled());
    }

    @Test
    public void galleryListsWhatWasTakenAndOpensIt() {
        start();
        File photo = takePhoto();
        click(R.id.imgGallery);
        Intent intent = shadowOf(app).getNextStartedActivity();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewGroup list = gallery.findViewById(R.id.galleryView);
        // One capture gives one row, named after the file.
        assertEquals(1, list.getChildCount());
        assertEquals(photo.getName(), ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());

        list.getChildAt(0).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A .jpg opens with an image type.
        assertEquals("image/*", view.getType());
        assertEquals(photo.getAbsolutePath(), view.getData().getPath());
    }

    /** Instrumenting the app's package lets its clock follow the looper's. */
    @Test
    @Config(instrumentedPackages = "quanolia.pocketeyes")
    public void leavingTheGalleryShowsTheInterstitialOnlyAfterAMinute() {
        start();
        // Finished right after start, which the app treats as too early for the interstitial.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.finish();
        idle();
        assertFalse(logged("InterstitialAd", "shown"));

        // Moving the looper clock past a minute lets the next finish show it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.finish();
        idle();
        assertTrue(logged("InterstitialAd", "shown"));
    }
}
