// Stand-in for the GPUImage library (a GPU renderer): keeps the transform it is given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageTransformFilter extends GPUImageFilter {
    private float[] transform3D;

    public void setTransform3D(float[] transform3D) {
        this.transform3D = transform3D;
    }
}
