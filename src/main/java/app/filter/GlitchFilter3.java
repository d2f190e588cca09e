/*
 * Shader that shifts horizontal bands sideways.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Slices: horizontal bands shifted sideways up to strength; amount sets how many bands.
 */
public class GlitchFilter3 extends Asset {
    public GlitchFilter3() {
        // There are 4 bands at amount 0 and 44 at amount 1. Each band's shift is re-rolled four
        // times per time unit, and fract wraps pixels pushed past one edge round to the other.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  float bands = 4.0 + floor(amount * 40.0);\n" +
                "  float band = floor(uv.y * bands);\n" +
                "  float shift = (rand(vec2(band, floor(time * 4.0))) - 0.5) * 0.2 * strength;\n" +
                "  return texture2D(inputImageTexture, vec2(fract(uv.x + shift), uv.y));\n" +
                "}\n");
    }
}
