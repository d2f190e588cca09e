/*
 * Shader that blends in an offset copy that moves with time.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Shake: a faint copy of the picture beside it, as far off as strength, as strong as amount.
 */
public class GlitchFilter16 extends Asset {
    public GlitchFilter16() {
        // The offset swings up to 0.04 × strength on x and 0.02 × strength on y, at different
        // rates; amount 1 blends the copy in at half weight.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  vec2 shift = vec2(0.04 * strength * sin(time * 7.0), 0.02 * strength * cos(time * 5.0));\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  return vec4(mix(c.rgb, texture2D(inputImageTexture, uv + shift).rgb, 0.5 * amount), c.a);\n" +
                "}\n");
    }
}
