/*
 * Shader that pulls red outward and blue inward from a centre that can move.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Lens fringe: colours part towards the edges by strength, around a centre moved by amount.
 */
public class GlitchFilter15 extends Asset {
    public GlitchFilter15() {
        // The centre's y is 0.25 at amount 0, 0.5 at 0.5 and 0.75 at 1. At corner (1,1), with
        // centre (0.5,0.5) and strength 1, shift is (0.025, 0.025).
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  vec2 dir = uv - vec2(0.5, 0.5 + (amount - 0.5) * 0.5);\n" +
                "  vec2 shift = dir * 0.05 * strength;\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  return vec4(texture2D(inputImageTexture, uv + shift).r, c.g, texture2D(inputImageTexture, uv - shift).b, c.a);\n" +
                "}\n");
    }
}
