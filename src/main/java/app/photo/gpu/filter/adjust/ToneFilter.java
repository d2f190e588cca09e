/*
 * A custom shader that shifts colour by luminance, with tone scaling the shift.
 */
package app.photo.gpu.filter.adjust;

import app.photo.gpu.filter.base.ImageFilter;

/**
 * Split tone: from -1 (cool highlights, warm shadows) through 0 (none) to 1 (warm highlights,
 * cool shadows).
 */
public class ToneFilter extends ImageFilter {
    /**
     * The shift flips sign at mid grey. At tone 1, white (luma 1) gains 0.12 red and loses 0.12
     * blue, black gains blue, and luma 0.5 is left alone.
     */
    private static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float tone;\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  lowp float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "  lowp vec3 shift = vec3(0.12, 0.04, -0.12) * tone * (2.0 * luma - 1.0);\n"
            + "  gl_FragColor = vec4(clamp(color.rgb + shift, 0.0, 1.0), color.a);\n"
            + "}";

    public ToneFilter(float tone) {
        super(SHADER);
        setTone(tone);
    }

    public void setTone(float tone) {
        setUniform("tone", tone);
    }
}
