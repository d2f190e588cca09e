/*
 * Fixed shader that splits the image at x = 0.5.
 */
package app.filter;

import glfilter.base.Asset;

/**
 * Digital tear: a fixed split, the right half shifted down and colour-swapped, no bars.
 */
public class GlitchFilter12 extends Asset {
    public GlitchFilter12() {
        // The right half reads 0.05 further along y, wrapped by fract, and rotates channels so red
        // shows blue, green shows red and blue shows green.
        setEffect(
                "vec4 effect(vec2 uv) {\n" +
                "  if (uv.x < 0.5) return texture2D(inputImageTexture, uv);\n" +
                "  vec4 c = texture2D(inputImageTexture, vec2(uv.x, fract(uv.y + 0.05)));\n" +
                "  return vec4(c.brg, c.a);\n" +
                "}\n");
    }
}
