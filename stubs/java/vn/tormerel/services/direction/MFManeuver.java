// Stand-in for the map maker's directions service (vn.tormerel.services), which can't be had:
// own code written from the library's callers, not the maker's implementation.
package vn.tormerel.services.direction;

/**
 * What the driver does at the start of a step.
 */
public enum MFManeuver {
    STRAIGHT,
    TURN_LEFT,
    TURN_RIGHT,
    KEEP_LEFT,
    KEEP_RIGHT,
    TURN_SHARP_LEFT,
    TURN_SHARP_RIGHT,
    TURN_SLIGHT_LEFT,
    TURN_SLIGHT_RIGHT,
    ROUND_ABOUT_LEFT,
    ROUND_ABOUT_RIGHT,
    FINISH
}
