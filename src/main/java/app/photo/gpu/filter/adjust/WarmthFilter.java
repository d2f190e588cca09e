/*
 * A custom shader that scales each colour channel by its own factor.
 */
package app.photo.gpu.filter.adjust;

import app.photo.gpu.filter.base.ImageFilter;

/**
 * Colour temperature: warmth 1 leaves the colours, below 1 takes red away and adds blue. Green
 * and blue scale those channels on top.
 */
public class WarmthFilter extends ImageFilter {
    /**
     * Red scales by 0.6 + 0.4 × warmth and blue by (1.4 − 0.4 × warmth) × blue, so warmth 0 gives
     * red 0.6 and blue 1.4 times the blue value; results clamp to 0..1.
     */
    private static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float warmth;\n"
            + "uniform lowp float green;\n"
            + "uniform lowp float blue;\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  lowp vec3 scale = vec3(0.6 + 0.4 * warmth, green, (1.4 - 0.4 * warmth) * blue);\n"
            + "  gl_FragColor = vec4(clamp(color.rgb * scale, 0.0, 1.0), color.a);\n"
            + "}";

    public WarmthFilter(float warmth, float green, float blue) {
        super(SHADER);
        setWarmth(warmth);
        // Green and blue keep the values given here; only warmth has a setter.
        setUniform("green", green);
        setUniform("blue", blue);
    }

    public void setWarmth(float warmth) {
        setUniform("warmth", warmth);
    }
}
