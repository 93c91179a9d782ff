// Stand-in for the GPUImage movie writer (a GPU renderer's encoder): creates the file at the path
// on start and closes it on stop; no frames are encoded.
package jp.co.cyberagent.android.gpuimage;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {
    private FileOutputStream output;

    public void startRecording(String outputPath, int width, int height, int degrees) {
        try {
            output = new FileOutputStream(outputPath);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stopRecording() {
        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
