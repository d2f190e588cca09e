/*
 * Shader that pixelates the picture and recolours some blocks.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Pixel blocks: squares as big as strength, shifted in colour by amount.
 */
public class GlitchFilter6 extends Asset {
    public GlitchFilter6() {
        // Each cell samples its centre; strength 1 gives cells 0.055 wide, about 18 across. Cells
        // with rand ≥ 0.7 rotate toward gbr by amount.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  float size = 0.005 + strength * 0.05;\n" +
                "  vec2 cell = (floor(uv / size) + 0.5) * size;\n" +
                "  vec4 c = texture2D(inputImageTexture, cell);\n" +
                "  return vec4(mix(c.rgb, c.gbr, amount * step(0.7, rand(cell))), c.a);\n" +
                "}\n");
    }
}
