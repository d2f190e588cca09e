/*
 * Shader that inverts random bands.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Inverted bands: random bands turn negative, more of them with strength.
 */
public class GlitchFilter7 extends Asset {
    public GlitchFilter7() {
        // Bands are 1/30 of the height and are re-rolled three times per time unit. A band inverts
        // when rand reaches 1 − 0.5 × strength, which is 0.5 at strength 1.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  float on = step(1.0 - strength * 0.5, rand(vec2(floor(uv.y * 30.0), floor(time * 3.0))));\n" +
                "  return vec4(mix(c.rgb, 1.0 - c.rgb, on), c.a);\n" +
                "}\n");
    }
}
