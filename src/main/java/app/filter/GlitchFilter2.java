/*
 * Shader that splits red and blue apart.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * RGB split: red and blue drift apart sideways by strength, up or down by amount.
 */
public class GlitchFilter2 extends Asset {
    public GlitchFilter2() {
        // Red reads at +shift and blue at −shift, so they move opposite ways; amount 0.5 makes the
        // vertical part zero, leaving a purely sideways split.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  vec2 shift = vec2(0.03 * strength, 0.03 * (amount - 0.5));\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  return vec4(texture2D(inputImageTexture, uv + shift).r, c.g, texture2D(inputImageTexture, uv - shift).b, c.a);\n" +
                "}\n");
    }
}
