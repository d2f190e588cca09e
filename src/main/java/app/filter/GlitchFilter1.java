/*
 * Passes each pixel through unchanged by sampling the input texture at its own coordinate.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * The picture as it is: no effect, no bars.
 */
public class GlitchFilter1 extends Asset {
    public GlitchFilter1() {
        setEffect(
                "vec4 effect(vec2 uv) { return texture2D(inputImageTexture, uv); }\n");
    }
}
