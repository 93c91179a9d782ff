/*
 * Base for the Robolectric tests: before each test it grants permissions and adds a back camera at
 * id 0, and its helpers preset camera parameters, build MainActivity through its full start-up,
 * reach its camera through reflection and click views while draining the main looper.
 */
package quanolia.pocketeyes;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import quanolia.pocketeyes.utils.CameraLoader;

import static org.robolectric.Shadows.shadowOf;

/** Starts the camera screen as the app starts it, on a device whose user granted the permissions. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Includes RECORD_AUDIO, which the app's permission screen does not request.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void grantPermissionsAndAddBackCamera() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The parameters camera id opens with, set from key and value pairs. */
    static Camera.Parameters parameters(int id, String... keysAndValues) {
        // Opens the shadow camera, applies the pairs and releases it, so a test calling this
        // before start has the values in place when the app opens the camera; an odd number of
        // arguments throws on the missing value.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            parameters.set(keysAndValues[i], keysAndValues[i + 1]);
        }
        camera.setParameters(parameters);
        camera.release();
        return parameters;
    }

    MainActivity start() {
        // setup drives the activity through create, start, post-create, resume and visible, as a
        // launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    Camera camera() {
        // Reads MainActivity's private field named cameraLoader, so renaming that field breaks
        // every test that uses this.
        return ReflectionHelpers.<CameraLoader>getField(activity, "cameraLoader").getCamera();
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        // Runs the work the click posted before the test checks the result.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
