/*
 * Two constants, DRAW and ERASE, for choosing the mosaic tool's mode.
 */
package app.blur.view.mosaic;

public enum MosaicMode {
    DRAW, ERASE
}
