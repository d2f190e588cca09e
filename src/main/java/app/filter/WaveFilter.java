/*
 * Runs a GLSL ripple-distortion shader as an Asset filter. The constructor installs the fragment
 * shader and starts the clock. While the filter is animated, updateTime turns elapsed wall time
 * into timeOffset. fetchUniformLocations looks up the uniform handles in the linked program, and
 * applyUniforms sends the current values on each draw. fetchUniformLocations has to run before
 * applyUniforms, or the handles are still their default of 0.
 */
package app.filter;

import android.opengl.GLES20;

import glfilter.base.Asset;
import common.util.StringUtil;

/**
 * Ripple distortion centred on the texture corner (1,1). The shader uniforms offset, sliderValue,
 * amount and isActive are fed from timeOffset, intensity, Asset.amount and Asset.activeState.
 */
public class WaveFilter extends Asset {
    /**
     * Both names must match uniform declarations in the shader; a name the program lacks gives
     * location -1, and glUniform calls on location -1 are ignored.
     */
    public final String sliderValueName = "sliderValue";
    public String offsetName = "offset";
    public int offsetLocation;
    public int sliderLocation;
    /**
     * Sent as sliderValue and changed through setIntensity. At 1.0 the sine term spans 0..2, so
     * after subtracting 0.3 and cubing, the wave ranges from -0.027 to 4.913, far stronger than at
     * the default 0.5.
     */
    public float intensity = 0.5f;
    /**
     * Wall-clock start of the current 20 s animation cycle, in milliseconds.
     */
    public long startTime;

    public WaveFilter() {
        // Each sample is pushed along the line towards (1,1) by genWave1 of its distance, damped
        // by 1 + 5 * distance; amount (the intensity bar) sets 4 to 12 half-waves per unit of
        // distance. With sliderValue 0.5 the sine term spans 0..1; minus 0.3 and cubed, that gives
        // -0.027..0.343. The distortion is drawn only when isActive is 0; any other
        // value shows the image unchanged.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +

                "uniform float offset;\n"+
                "const float PI = 3.14159265359;\n" +


                "#define time (-offset*5.0)\n" +

                "const vec3 eps = vec3(0.01, 0.0, 0.0);\n" +
                "vec2 iMouse = vec2(1.0,1.0);\n" +

                "uniform lowp float sliderValue;\n" +
                "uniform float amount;\n" +
                "uniform lowp int isActive;\n" +

                "float genWave1(float len)\n" +
                "{\n" +
                "float wave = sin((4.0 + 8.0 * amount) * PI * len + time);\n" +
                "wave = (wave + 1.0) * sliderValue; // <0 ; 1>\n" +
                "wave -= 0.3;\n" +
                "wave *= wave * wave;\n" +
                "return wave;\n" +
                "}\n\n" +

                "float genWave2(float len)\n" +
                "{\n" +
                "float wave = sin(7.0 * PI * len + time);\n" +
                "float wavePow = 1.0 - pow(abs(wave*1.1), 0.8);\n" +
                "wave = wavePow * wave; \n" +
                "return wave;\n" +
                "}\n\n" +

                "float scene(float len)\n" +
                "{\n" +
                "// you can select type of waves\n" +
                "return genWave1(len);\n" +
                "}\n\n" +


                "vec2 normal(float len) \n" +
                "{\n" +
                "float tg = (scene(len + eps.x) - scene(len)) / eps.x;\n" +
                "return normalize(vec2(-tg, 1.0));\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "vec2 so = iMouse.xy / iResolution.xy;\n" +
                "vec2 pos2 = vec2(uv - so);   //wave origin\n" +
                "vec2 pos2n = normalize(pos2);\n" +
                "float len = length(pos2);\n" +
                "float wave = scene(len); \n" +
                "vec2 uv2 = -pos2n * wave/(1.0 + 5.0 * len);\n" +

                "if(isActive==0){\n" +
                "gl_FragColor = vec4(texture2D(inputImageTexture, uv + uv2));\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
        startTime = System.currentTimeMillis();
    }

    @Override
    public void updateTime() {
        super.updateTime();
        // When not animated, this method leaves timeOffset alone.
        if (animated) {
            long timeSpan = System.currentTimeMillis() - startTime;
            // After more than 20000 ms the clock restarts, yet this call still uses the full span;
            // only the next call's span starts again near 0.
            if (timeSpan > 20000) { //20s
                startTime = System.currentTimeMillis();
            }
            this.timeOffset = StringUtil.calculateTimeOffset(timeSpan, 1000f, 2f, 3.14159f, 0.75f);
        }
    }

    @Override
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }


    @Override
    public void applyUniforms() {
        super.applyUniforms();
        // Runs after super so the base uniforms are set first. timeOffset becomes offset, which
        // the shader turns into time as -offset*5.
        GLES20.glUniform1f(this.offsetLocation, this.timeOffset);
        GLES20.glUniform1f(this.sliderLocation, this.intensity);
        // activeState is read through the class, so the same value reaches every Asset; 0 draws
        // the ripple.
        GLES20.glUniform1i(this.isActiveLocation, Asset.activeState);
    }

    @Override
    public void fetchUniformLocations() {
        super.fetchUniformLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(program, sliderValueName);
        this.isActiveLocation = GLES20.glGetUniformLocation(program, "isActive");
    }
}
