/*
 * Shader that cuts the number of colour levels and offsets green sideways.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Posterize and shift: as few colour levels as strength asks, the green channel shifted by amount.
 */
public class GlitchFilter11 extends Asset {
    public GlitchFilter11() {
        // levels runs from 12 at strength 0 to 3 at strength 1; with 3 levels, a channel of 0.5
        // becomes floor(1.5)/3 = 0.33. Green is read 0.02 × amount further along x.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  float levels = 12.0 - strength * 9.0;\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  float g = texture2D(inputImageTexture, uv + vec2(0.02 * amount, 0.0)).g;\n" +
                "  return vec4(floor(vec3(c.r, g, c.b) * levels) / levels, c.a);\n" +
                "}\n");
    }
}
