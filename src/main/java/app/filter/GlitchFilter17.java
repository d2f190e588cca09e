/*
 * Shader that makes a gray image with a red echo.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Red ghost: gray picture with a red copy shifted by strength.
 */
public class GlitchFilter17 extends Asset {
    public GlitchFilter17() {
        // luma uses the 0.299, 0.587, 0.114 weights. Red takes the larger of luma and the shifted
        // red scaled by strength, so strength 0 leaves plain gray.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  float luma = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "  float red = texture2D(inputImageTexture, uv + vec2(0.04 * strength, 0.0)).r;\n" +
                "  return vec4(max(luma, red * strength), luma, luma, c.a);\n" +
                "}\n");
    }
}
