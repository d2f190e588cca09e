package app.photo.gpu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FilterValuesTest {
    @Test
    public void theBarsDefaultsLeaveThePictureAsItIsAndTheirEndsReachEachFiltersRange() {
        assertEquals(0f, FilterValues.toBrightness(50), 0f);
        assertEquals(1f, FilterValues.toContrast(50), 0f);
        assertEquals(0f, FilterValues.toHue(50), 0f);
        assertEquals(0f, FilterValues.toTone(50), 0f);
        assertEquals(0f, FilterValues.toExposure(50), 0f);
        assertEquals(1f, FilterValues.toWarmth(100 / 2), 0f);
        assertEquals(0f, FilterValues.toFade(0), 0f);
        assertEquals(0.75f, FilterValues.toVignette(0), 0f);
        // and the ends reach each filter's range
        assertEquals(-0.5f, FilterValues.toBrightness(0), 1e-6f);
        assertEquals(1.5f, FilterValues.toContrast(100), 1e-6f);
        assertEquals(180f, FilterValues.toHue(100), 1e-4f);
        assertEquals(-1f, FilterValues.toTone(0), 1e-6f);
        assertEquals(0f, FilterValues.toWarmth(0), 1e-6f);
        assertEquals(1f, FilterValues.toFade(100), 1e-6f);
        assertEquals(0f, FilterValues.toVignette(100), 1e-6f);
    }
}
