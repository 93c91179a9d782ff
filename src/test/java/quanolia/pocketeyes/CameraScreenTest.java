/*
 * Drives the camera screen on Robolectric: start-up labels, the permission hand-over, zoom and
 * exposure buttons held over looper time, choices that must outlive the activity, tap and motion
 * focus, torch, camera switching and the no-camera case. Holding is a touch down, an advance of
 * the main looper clock, then a touch up.
 */
package quanolia.pocketeyes;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CameraScreenTest extends AppHarness {
    /** Holds a +/- button for the given time, then releases it. */
    private void hold(int id, long millis) {
        View button = view(id);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The looper clock, not real time, decides how many repeated steps run during the hold.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // A further 200 ms after release runs any work posted for that span before labels are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void launcherStartsTheCameraScreenWithRestoredLabels() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        start();
        assertTrue(app instanceof NVApplication);
        // Defaults expected on a fresh start with nothing saved in preferences.
        assertEquals("1.0x", text(R.id.txtZoom));
        assertEquals("28.6%", text(R.id.txtExposure));
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void permissionGateHandsOverAndComesBack() {
        // Denying before start makes MainActivity forward to the permission screen and finish
        // itself.
        shadowOf(app).denyPermissions(PERMISSIONS);
        start();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        // Three, not the four the harness grants: the screen does not request RECORD_AUDIO.
        assertEquals(3, shadowOf(permissions).getLastRequestedPermission().requestedPermissions.length);
        int denied = PackageManager.PERMISSION_DENIED;
        // The result is delivered by hand since Robolectric shows no system dialog.
        permissions.onRequestPermissionsResult(1, PERMISSIONS, new int[]{denied, denied, denied});
        assertEquals(View.VISIBLE, permissions.findViewById(R.id.layRefused).getVisibility());

        permissions.findViewById(R.id.btnAskAgain).performClick();
        assertEquals(View.GONE, permissions.findViewById(R.id.layRefused).getVisibility());
        int granted = PackageManager.PERMISSION_GRANTED;
        permissions.onRequestPermissionsResult(1, PERMISSIONS, new int[]{granted, granted, granted});
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void holdingZoomStepsThroughCameraRatiosThenScalesDigitallyUpTo35x() {
        // Optical ratios 1.0, 1.5 and 2.0 over indexes 0 to 2; beyond index 2 only the preview
        // scale can grow.
        parameters(0, "zoom-supported", "true", "zoom-ratios", "100,150,200", "max-zoom", "2");
        start();
        hold(R.id.plusZoomButton, 250);
        assertEquals("1.6x", text(R.id.txtZoom));
        // A short hold moves one optical step while the digital scale stays at 1.
        assertEquals(1, camera().getParameters().getZoom());
        assertEquals(1f, ReflectionHelpers.<Float>getField(activity, "currentScale"), 0.001f);

        hold(R.id.plusZoomButton, 5000);
        // Long enough to pass the optical maximum: the camera stops at index 2, ratio 2.0, and the
        // scale reaches 17.5, so 2.0 × 17.5 = 35.0 is the cap.
        assertEquals("35.0x", text(R.id.txtZoom));
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(17.5f, ReflectionHelpers.<Float>getField(activity, "currentScale"), 0.001f);

        hold(R.id.minusZoomButton, 5000);
        // A long minus hold unwinds both the digital scale and the optical index to the start.
        assertEquals("1.0x", text(R.id.txtZoom));
        assertEquals(0, camera().getParameters().getZoom());
    }

    @Test
    public void exposureLabelsStopAtTheBounds() {
        start();
        // Holds longer than the range needs, so the label must clamp at each end instead of going
        // below 0 or past 100.
        hold(R.id.minusExposureButton, 2000);
        assertEquals("0.0%", text(R.id.txtExposure));
        hold(R.id.plusExposureButton, 5000);
        assertEquals("100%", text(R.id.txtExposure));
    }

    @Test
    public void zoomModeGridAndAutofocusChoicesSurviveANewActivity() {
        start();
        hold(R.id.plusZoomButton, 250);
        // A zoom change alone hides the top panel and shows the grid; the clicks that follow
        // switch mode, hide the grid and turn autofocus off.
        assertEquals(View.GONE, view(R.id.topPanel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gridLayout).getVisibility());
        click(R.id.modeSwitch);
        click(R.id.gridButton);
        click(R.id.txtAutoFocus);
        assertEquals(View.VISIBLE, view(R.id.topPanel).getVisibility());
        // A new activity must show the same choices, so they have to be saved, not only held by
        // the old instance.
        controller.pause().stop().destroy();

        start();
        assertEquals("1.6x", text(R.id.txtZoom));
        assertEquals(View.VISIBLE, view(R.id.topPanel).getVisibility());
        assertEquals(View.GONE, view(R.id.gridLayout).getVisibility());
        assertFalse(view(R.id.txtAutoFocus).isSelected());
    }

    @Test
    public void tapFocusesOnTheAreaOnlyWithAutofocusOff() {
        start();
        View preview = ((ViewGroup) view(R.id.layRoot)).getChildAt(0);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // With autofocus on by default, a tap sets no focus area.
        assertNull(camera().getParameters().getFocusAreas());

        click(R.id.txtAutoFocus);
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // With autofocus off, the same tap sets exactly one focus area and shows the focus marker.
        assertEquals(1, camera().getParameters().getFocusAreas().size());
        assertEquals(View.VISIBLE, view(R.id.imgFocus).getVisibility());
    }

    @Test
    public void movementThenStillnessAutofocuses() throws Exception {
        start();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Two readings, the second moved 2 on x, register movement; no focus is asked for at once.
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 9}).build());
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{2, 0, 9}).build());
        assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
        // The wait is real time, not looper time; idle then runs whatever became due on the main
        // looper.
        Thread.sleep(1700);
        idle();
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
    }

    @Test
    public void torchTurnsOnAndOffOrSaysThereIsNoFlash() {
        // The flash feature flag decides between toggling the torch and the toast; the new
        // activity started below reads it again.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        start();
        click(R.id.txtFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertTrue(view(R.id.txtFlash).isSelected());
        click(R.id.txtFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        controller.pause().stop().destroy();
        start();
        click(R.id.txtFlash);
        assertEquals("Sorry, your device doesn't support flash light!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchOpensTheOtherCameraAndIsRemembered() {
        start();
        // With only the harness's back camera the switch button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, view(R.id.btnSwitchCamera).getVisibility());
        controller.pause().stop().destroy();

        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        start();
        assertEquals(View.VISIBLE, view(R.id.btnSwitchCamera).getVisibility());
        // The back camera at id 0 opens first even with a front camera at id 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(R.id.btnSwitchCamera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        controller.pause().stop().destroy();
        start();
        // The new activity reopens id 1, so the switched camera was saved.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void withoutACameraItSaysItFailedToOpen() {
        // With no camera info the device has zero cameras, so opening fails, a toast is shown and
        // no camera is kept.
        ShadowCamera.clearCameraInfo();
        start();
        assertEquals("Failed to open the camera", ShadowToast.getTextOfLatestToast());
        assertNull(camera());
    }
}
