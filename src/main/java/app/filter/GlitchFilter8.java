/*
 * Shader that pulls colour channels apart vertically.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Vertical split: green rises and red falls by strength, blue sways by amount.
 */
public class GlitchFilter8 extends Asset {
    public GlitchFilter8() {
        // Red reads at uv − shift and green at uv + shift, so they move opposite ways along y by
        // 0.03 × strength. Blue swings along x by up to 0.02 × amount as sin(3 × time) cycles.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  vec2 shift = vec2(0.0, 0.03 * strength);\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  float sway = sin(time * 3.0) * 0.02 * amount;\n" +
                "  return vec4(texture2D(inputImageTexture, uv - shift).r, texture2D(inputImageTexture, uv + shift).g, texture2D(inputImageTexture, uv + vec2(sway, 0.0)).b, c.a);\n" +
                "}\n");
    }
}
