/*
 * Shader that bends rows sideways in a moving sine wave.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Waves: rows bend sideways as far as strength, as many waves as amount.
 */
public class GlitchFilter9 extends Asset {
    public GlitchFilter9() {
        // Frequency runs from 10 to 70 with amount, amplitude is 0.03 × strength, and time × 4
        // makes the wave travel.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  float wave = sin(uv.y * (10.0 + amount * 60.0) + time * 4.0) * 0.03 * strength;\n" +
                "  return texture2D(inputImageTexture, vec2(uv.x + wave, uv.y));\n" +
                "}\n");
    }
}
