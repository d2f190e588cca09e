/*
 * Shader that darkens part of each horizontal stripe.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Scanlines: dark lines as deep as strength, as dense as amount.
 */
public class GlitchFilter4 extends Asset {
    public GlitchFilter4() {
        // Stripe count runs from 100 to 800 with amount. step darkens the second half of each
        // period along y, keeping 40% of the brightness at strength 1.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  float lines = 100.0 + amount * 700.0;\n" +
                "  float dark = 1.0 - strength * 0.6 * step(0.5, fract(uv.y * lines));\n" +
                "  return vec4(c.rgb * dark, c.a);\n" +
                "}\n");
    }
}
