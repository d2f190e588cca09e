/*
 * Builds a glitch shader from an effect(uv) snippet and feeds it four uniforms. initShaderHandles
 * looks up their locations once the program exists. Each bindShaderValues call then refreshes the
 * animation time and uploads all four values, so the effect animates frame by frame. The fields
 * are public so the screen can change them between frames.
 */
package glfilter.base;

import android.opengl.GLES20;

import cn.garlavik.ezfilter.core.FilterRender;

/**
 * A glitch effect: a fragment shader with the uniforms the glitch screen feeds, strength (0 to 1,
 * from the strength bar), amount (0 to 1, from the intensity bar), time (seconds, while animated)
 * and isActive (activeState; 0 draws the effect, anything else the picture as it is).
 */
public class Asset extends FilterRender {
    /** Shared by all effects: 0 shows them, any other value shows the original. */
    public static int activeState = 0;

    /** Declares the uniforms and samplers; a shader's own code follows and defines effect(uv). */
    protected static final String HEADER = "precision mediump float;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform float strength;\n"
            + "uniform float amount;\n"
            + "uniform float time;\n"
            + "uniform lowp int isActive;\n"
            + "float rand(vec2 co) { return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453); }\n";

    public float strength = 0.5f;
    public float amount = 0.5f;
    public boolean animated = true;
    public float timeOffset;
    public int isActiveLocation;
    /**
     * Set when the effect is made; the animation clock counts from here.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Filled by fetchUniformLocations and used by applyUniforms, so the locations must be fetched
     * first.
     */
    private int strengthLocation, amountLocation, timeLocation;

    /** A shader from its effect(uv) function, drawn when isActive is 0. */
    protected void setEffect(String effect) {
        // The main function appended here calls the effect snippet in place of the plain picture.
        setFragmentShader(HEADER + effect + "void main() {\n"
                + "  gl_FragColor = isActive == 0 ? effect(textureCoordinate) : texture2D(inputImageTexture, textureCoordinate);\n"
                + "}\n");
    }

    /** The strength bar, 0 to 1. */
    public void setIntensity(float strength) {
        this.strength = strength;
    }

    /** The intensity bar, 0 to 100. */
    public void setOffset(int level) {
        // For example, level 40 gives 0.4.
        amount = level / 100f;
    }

    /** Per frame: the animation time, in seconds since the effect was made. */
    public void updateTime() {
        // While not animated, timeOffset keeps its last value, so the effect holds still.
        if (animated) timeOffset = (System.currentTimeMillis() - startTime) / 1000f;
    }

    public void fetchUniformLocations() {
        // program is the inherited handle of the linked shader program, which must exist before
        // these lookups.
        strengthLocation = GLES20.glGetUniformLocation(program, "strength");
        amountLocation = GLES20.glGetUniformLocation(program, "amount");
        timeLocation = GLES20.glGetUniformLocation(program, "time");
        isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }

    public void applyUniforms() {
        GLES20.glUniform1f(strengthLocation, strength);
        GLES20.glUniform1f(amountLocation, amount);
        GLES20.glUniform1f(timeLocation, timeOffset);
        // The shared static state goes to every effect, so switching to the original affects all
        // of them at once.
        GLES20.glUniform1i(isActiveLocation, activeState);
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Runs after the base setup, so the program is linked before the locations are looked up.
        fetchUniformLocations();
    }

    @Override
    protected void bindShaderValues() {
        super.bindShaderValues();
        // The time is refreshed before the upload, so each frame sends the current time.
        updateTime();
        applyUniforms();
    }
}
