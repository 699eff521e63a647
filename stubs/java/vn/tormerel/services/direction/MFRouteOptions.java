// Stand-in for the map maker's directions service (vn.tormerel.services), which can't be had:
// own code written from the library's callers, not the maker's implementation.
package vn.tormerel.services.direction;

/**
 * What a route was asked for: waypoints in order, travel mode, language ("vi" or "en") and
 * weighting. A route carries the options it was computed from.
 */
public class MFRouteOptions {

    private final MFWaypoint[] waypoints;
    private final MFTravelMode mode;
    private final String language;
    private final MFRoute.Weighting weighting;

    MFRouteOptions(MFWaypoint[] waypoints, MFTravelMode mode, String language,
                   MFRoute.Weighting weighting) {
        this.waypoints = waypoints;
        this.mode = mode;
        this.language = language;
        this.weighting = weighting;
    }

    public MFWaypoint[] getWaypoints() {
        return waypoints;
    }

    public MFTravelMode getMode() {
        return mode;
    }

    public String getLanguage() {
        return language;
    }

    public MFRoute.Weighting getWeighting() {
        return weighting;
    }

    public static class Builder {
        private MFWaypoint[] waypoints;
        private MFTravelMode mode;
        private String language;
        private MFRoute.Weighting weighting;

        public Builder() {
        }

        public Builder waypoints(MFWaypoint[] waypoints) {
            this.waypoints = waypoints;
            return this;
        }

        public Builder mode(MFTravelMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder language(String language) {
            this.language = language;
            return this;
        }

        public Builder weighting(MFRoute.Weighting weighting) {
            this.weighting = weighting;
            return this;
        }

        public MFRouteOptions build() {
            return new MFRouteOptions(waypoints, mode, language, weighting);
        }
    }
}
