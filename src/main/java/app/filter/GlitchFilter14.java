/*
 * Shader that replaces random blocks of a 12 by 20 grid with shifted, channel-reversed samples.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Block glitch: random blocks take a colour-swapped copy from elsewhere; strength sets how many, amount how far.
 */
public class GlitchFilter14 extends Asset {
    public GlitchFilter14() {
        // r is re-rolled twice per time unit. A block switches when r < 0.3 × strength; it then
        // reads from an x offset of (rand(block) − 0.5) × 0.2 × amount, shown as bgr with the
        // original alpha.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  vec2 block = floor(uv * vec2(12.0, 20.0));\n" +
                "  float r = rand(block + floor(time * 2.0));\n" +
                "  vec2 from = uv + vec2((rand(block) - 0.5) * 0.2 * amount, 0.0);\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  vec4 moved = texture2D(inputImageTexture, from);\n" +
                "  return r < strength * 0.3 ? vec4(moved.bgr, c.a) : c;\n" +
                "}\n");
    }
}
