/*
 * Holds the route, current leg and step, and the step's and whole route's coordinate lists;
 * onProgressUpdate ignores its argument and changes no field.
 */
package app.navigation.location;

import java.util.List;

import app.navigation.model.RouteProgress;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.types.MFLocationCoordinate;

public class RouteState {
    public MFRoute route;
    public MFRoute.Leg leg;

    public MFRoute.Step step;
    public List<MFLocationCoordinate> stepCoordinates;
    public List<MFLocationCoordinate> routeCoordinates;

    public void onProgressUpdate(RouteProgress progress) {

    }
}
