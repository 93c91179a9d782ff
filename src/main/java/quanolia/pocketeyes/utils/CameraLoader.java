/*
 * Keeps one camera id and one white balance name, applies them on opening and hands the opened
 * camera to a GPUImageView with a rotation fitted to the display. setGpuImageView must come before
 * openCamera, and restoreState before it if saved choices should apply; saveState writes the two
 * choices back.
 */
package quanolia.pocketeyes.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Opens, sets up and releases the current camera and hands it to the preview view. The camera id
 * and the chosen white balance are kept through UserDefaults.
 */
public class CameraLoader {
    public int NumberOfCameras;

    private final Activity activity;
    private GPUImageView gpuImageView;
    private Camera camera;
    private int currentCameraId;
    private String currentWhiteBalance;

    public CameraLoader(Activity activity) {
        this.activity = activity;
        NumberOfCameras = Camera.getNumberOfCameras();
        // The back camera is the first choice.
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Counting down means the last match is the lowest id: with ids 0 front, 1 back, 2 back
        // the result is 1. With no back camera the id stays 0.
        for (int id = NumberOfCameras - 1; id >= 0; id--) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                currentCameraId = id;
            }
        }
    }

    public void setGpuImageView(GPUImageView gpuImageView) {
        this.gpuImageView = gpuImageView;
    }

    public Camera getCamera() {
        return camera;
    }

    public void openCamera() {
        // With no cameras, or a restored id at or above the current count, this throws before
        // Camera.open is tried.
        if (currentCameraId >= NumberOfCameras) {
            throw new RuntimeException("No camera " + currentCameraId);
        }
        camera = Camera.open(currentCameraId);
        Camera.Parameters parameters = camera.getParameters();
        setFocusMode(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
        if (currentWhiteBalance != null && supports(parameters.getSupportedWhiteBalance(), currentWhiteBalance)) {
            parameters.setWhiteBalance(currentWhiteBalance);
        }
        camera.setParameters(parameters);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, info);
        // getRotation gives 0 to 3 for quarter turns, so this is 0, 90, 180 or 270 degrees.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera is mirrored, so the display angle is added; a back camera subtracts it.
        // Example: back sensor at 90 with display at 90 gives (90 - 90 + 360) % 360 = 0; front
        // sensor at 270 with display at 90 gives (270 + 90) % 360 = 0.
        int degrees = front ? (info.orientation + rotation) % 360 : (info.orientation - rotation + 360) % 360;
        gpuImageView.setUpCamera(camera, degrees, front, false);
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        releaseCamera();
        // Wraps to the first id after the last: with two cameras, 1 becomes 0. With zero cameras
        // the modulo throws ArithmeticException.
        currentCameraId = (currentCameraId + 1) % NumberOfCameras;
        openCamera();
    }

    public void changeToPhoto() {
        changeMode(false, Camera.Parameters.FOCUS_MODE_AUTO);
    }

    public void changeToVideo() {
        changeMode(true, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    private void changeMode(boolean video, String focusMode) {
        // With no open camera the change is dropped, not kept for a later openCamera.
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRecordingHint(video);
        setFocusMode(parameters, focusMode);
        camera.setParameters(parameters);
    }

    /**
     * An unsupported mode leaves the camera's current focus mode unchanged.
     */
    private static void setFocusMode(Camera.Parameters parameters, String focusMode) {
        if (supports(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
    }

    private static boolean supports(List<String> values, String value) {
        // A null list means the camera reports no values, which counts as unsupported.
        return values != null && values.contains(value);
    }

    public boolean supportWhiteBalance() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedWhiteBalance();
        return modes != null && !modes.isEmpty();
    }

    /**
     * Only stored; it reaches the camera on the next openCamera, and then only if supported.
     */
    public void setCurrentWhiteBalance(String whiteBalance) {
        currentWhiteBalance = whiteBalance;
    }

    public void saveState(Context context) {
        UserDefaults.putInt(context, "cameraId", currentCameraId);
        UserDefaults.putString(context, "whiteBalance", currentWhiteBalance);
    }

    public void restoreState(Context context) {
        // Current values serve as defaults, so on first run the back camera chosen in the
        // constructor stays.
        currentCameraId = UserDefaults.getInt(context, "cameraId", currentCameraId);
        currentWhiteBalance = UserDefaults.getString(context, "whiteBalance", currentWhiteBalance);
    }
}
