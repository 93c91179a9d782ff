// Stand-in for the GPUImage library (a GPU renderer): a filter in the chain; draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
