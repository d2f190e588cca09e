/*
 * A custom fragment shader that blends each pixel toward a flattened copy by a weight of fade ×
 * strength, clamped to 0..1.
 */
package app.photo.gpu.filter.adjust;

import app.photo.gpu.filter.base.ImageFilter;

/**
 * Washes the picture out: fade 0 leaves it, 1 lifts the blacks and flattens it the most; strength
 * scales the effect.
 */
public class FadeFilter extends ImageFilter {
    /**
     * faded maps black to 0.25 and white to 0.85; fade 0.5 at strength 1 takes black halfway, to
     * 0.125. Alpha passes through.
     */
    private static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float fade;\n"
            + "uniform lowp float strength;\n"
            + "void main() {\n"
            + "  lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  lowp vec3 faded = 0.25 + color.rgb * 0.6;\n"
            + "  gl_FragColor = vec4(mix(color.rgb, faded, clamp(fade * strength, 0.0, 1.0)), color.a);\n"
            + "}";

    public FadeFilter(float fade, float strength) {
        super(SHADER);
        setFade(fade);
        setUniform("strength", strength);
    }

    public void setFade(float fade) {
        setUniform("fade", fade);
    }
}
