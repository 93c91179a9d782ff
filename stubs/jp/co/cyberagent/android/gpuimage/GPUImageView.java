// Stand-in for the GPUImage library's view (a GPU renderer): shows that a camera is attached,
// keeps the filter set on it and saves a plain JPEG of its size for a picture.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends View {
    private static final int PREVIEW_COLOR = Color.rgb(40, 60, 80);

    private Camera camera;
    private GPUImageFilter filter;

    public interface OnPictureSavedListener {
        void onPictureSaved(File file);
    }

    public GPUImageView(Context context) {
        super(context);
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        this.camera = camera;
        camera.startPreview();
        setBackgroundColor(PREVIEW_COLOR);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void onPause() {
        camera = null;
        setBackgroundColor(Color.BLACK);
    }

    public void saveToPictures(String folderName, String fileName, int degrees, final OnPictureSavedListener listener) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        folder.mkdirs();
        final File file = new File(folder, fileName);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        // The saved picture is a solid fill in the preview colour, at least 1 by 1 pixel, not the
        // filtered camera frame the library renders.
        bitmap.eraseColor(PREVIEW_COLOR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureSaved(file);
            }
        });
    }
}
