package cn.garlavik.ezfilter.core;

/**
 * Stand-in for EZFilter's filter base (see EZFilter): it keeps the fragment shader, and the hooks
 * a renderer calls once the program is linked (initShaderHandles) and before each frame
 * (bindShaderValues). Nothing here compiles or runs the shader.
 */
public class FilterRender {
    protected String fragmentShader;
    protected int program;

    public void setFragmentShader(String shader) {
        fragmentShader = shader;
    }

    protected void initShaderHandles() {
    }

    protected void bindShaderValues() {
    }
}
