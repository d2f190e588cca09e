/*
 * Turns elapsed time into an animation phase in radians.
 */
package common.util;

public class StringUtil {
    /**
     * The phase of an animation after timeSpan milliseconds: timeSpan / unit turns of factor * pi
     * radians each, at the given speed. For example 1000 ms in seconds, with factor 2 and pi,
     * at speed 0.75 gives 0.75 of a full turn.
     */
    public static float calculateTimeOffset(long timeSpan, float unit, float factor, float pi, float speed) {
        // The long is divided by the float unit, so the result is a float. A unit of 0 gives
        // infinity or NaN.
        return timeSpan / unit * factor * pi * speed;
    }
}
