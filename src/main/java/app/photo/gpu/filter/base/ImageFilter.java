/*
 * Wraps one GPUImage filter and forwards init, output size, drawing and destruction to it, so the
 * wrapper never builds a program of its own. When built from a shader string, the wrapped filter
 * is a UniformFilter. Its setUniform stores each value and queues the GL call, and each time that
 * filter is initialised it queues all stored values again, since a fresh program starts without
 * them.
 */
package app.photo.gpu.filter.base;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A filter of the picture. It draws through the GPUImage filter it wraps, or through its own
 * fragment shader whose float uniforms are set by name.
 */
public class ImageFilter extends GPUImageFilter {
    protected final GPUImageFilter filter;

    public ImageFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public ImageFilter(String fragmentShader) {
        this(new UniformFilter(fragmentShader));
    }

    /**
     * Only works on an ImageFilter made from a fragment shader; on a wrapped library filter the
     * cast fails.
     */
    protected void setUniform(String name, float value) {
        ((UniformFilter) filter).setUniform(name, value);
    }

    @Override
    public void onInit() {
        filter.ifNeedInit();
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onDestroy() {
        filter.destroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        filter.onOutputSizeChanged(width, height);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /** A fragment shader with named float uniforms, set again whenever it is initialised. */
    private static class UniformFilter extends GPUImageFilter {
        private final Map<String, Float> uniforms = new HashMap<>();

        UniformFilter(String fragmentShader) {
            super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        }

        void setUniform(String name, float value) {
            uniforms.put(name, value);
            // runOnDraw holds the call until the next draw, when the program is in use on the GL
            // thread; the location is looked up by name every time.
            runOnDraw(() -> GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgram(), name), value));
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            for (Map.Entry<String, Float> uniform : uniforms.entrySet()) setUniform(uniform.getKey(), uniform.getValue());
        }
    }
}
