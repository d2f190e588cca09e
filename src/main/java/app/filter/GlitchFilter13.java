/*
 * Shader that turns random rows white.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Noise lines: thin bright lines across the picture, as many as amount.
 */
public class GlitchFilter13 extends Asset {
    public GlitchFilter13() {
        // Rows are 1/300 of the height and are re-rolled ten times per time unit. A row whitens
        // when rand reaches 1 − 0.1 × amount, which is 0.9 at amount 1.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  float line = step(1.0 - amount * 0.1, rand(vec2(floor(uv.y * 300.0), floor(time * 10.0))));\n" +
                "  return vec4(mix(c.rgb, vec3(1.0), line), c.a);\n" +
                "}\n");
    }
}
