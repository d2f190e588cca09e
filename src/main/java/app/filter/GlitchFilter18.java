/*
 * Shader that mixes per-pixel noise into the picture.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Bad TV: static snow over the picture, as thick as strength.
 */
public class GlitchFilter18 extends Asset {
    public GlitchFilter18() {
        // The noise changes with time; strength 1 mixes 60% noise with 40% picture, and strength 0
        // leaves the picture as is.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  vec4 c = texture2D(inputImageTexture, uv);\n" +
                "  float snow = rand(uv * 500.0 + time);\n" +
                "  return vec4(mix(c.rgb, vec3(snow), strength * 0.6), c.a);\n" +
                "}\n");
    }
}
