/*
 * Shader that adds row jitter plus grain.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * VHS: rows jitter sideways by strength, with noise as strong as amount.
 */
public class GlitchFilter5 extends Asset {
    public GlitchFilter5() {
        // Rows are 1/200 of the height and shift by (rand − 0.5) × 0.04 × strength, re-rolled 20
        // times per time unit. The grain adds (rand − 0.5) × 0.4 × amount to each colour channel.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  float jitter = (rand(vec2(floor(uv.y * 200.0), floor(time * 20.0))) - 0.5) * 0.04 * strength;\n" +
                "  vec4 c = texture2D(inputImageTexture, vec2(uv.x + jitter, uv.y));\n" +
                "  float noise = (rand(uv + time) - 0.5) * amount * 0.4;\n" +
                "  return vec4(c.rgb + noise, c.a);\n" +
                "}\n");
    }
}
