/*
 * Runs one navigation session for the screen: it picks a real or simulated location source, opens
 * the navigation connection, registers progress, milestone, off-route and event listeners,
 * prepares speech, and publishes location, route, maneuver, banner and loading state through
 * LiveData. Routes arrive through RouteController, from the options at start or from a reroute
 * request, and end in setRoute, which starts and binds the navigation service when the connection
 * is not yet bound. The static accessors let helper classes read and write the announcement and
 * navigation fields. startNavigation must run before setRoute, clearRoute or setMuted, since they
 * use the engine or speech player it creates.
 */
package app.navigation;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.navigation.banner.BannerInstruction;
import app.navigation.listener.ButtonCallback;
import app.navigation.listener.OverviewCallback;
import app.navigation.listener.RecenterCallback;
import app.navigation.location.ListenerRegistry;
import app.navigation.location.NavUtils;
import app.navigation.location.NavigationConnection;
import app.navigation.location.NavigationSession;
import app.navigation.location.ProgressListenerAdapter;
import app.navigation.model.RouteProgress;
import app.navigation.model.RouteRequester;
import app.navigation.speech.SpeechEngine;
import app.navigation.speech.SpeechPlayer;
import app.navigation.speech.SpeechPlayerImpl;
import navigation.location.DeviceLocationSource;
import navigation.location.LocationSource;
import navigation.location.SimulatedLocationSource;
import navigation.view.NavigationRunner;

import vn.tormerel.navigation.map.NavigationService;
import vn.tormerel.navigation.options.NavigationViewOptions;
import vn.tormerel.services.direction.MFRoute;
import vn.tormerel.services.direction.MFRouteOptions;
import vn.tormerel.types.MFLocationCoordinate;

public class NavigationViewModel extends AndroidViewModel {

  /**
   * Values are set with setValue, so every method here that publishes to these fields must run on
   * the main thread.
   */
  public final MutableLiveData<Location> locationLiveData = new MutableLiveData<>();
  public final MutableLiveData<MFRoute> routeLiveData = new MutableLiveData<>();
  public final MutableLiveData<MFLocationCoordinate> coordinateLiveData = new MutableLiveData<>();
  public final MutableLiveData<ManeuverInfo> maneuverLiveData = new MutableLiveData<>();
  public final MutableLiveData<BannerInstruction> bannerLiveData = new MutableLiveData<>();
  public final MutableLiveData<Boolean> routeLoadingLiveData = new MutableLiveData<>();

  /**
   * Taken from the options or built in startNavigation; null until then, and isMuted returns false
   * for that case.
   */
  public SpeechPlayer speechPlayer;
  public RouteController routeController;
  /**
   * Created by startNavigation each time it runs while not navigating.
   */
  public NavigationConnection navigationEngine;
  /**
   * Set by setNavigationListener and cleared by resetNavigation; updateNavigationState does
   * nothing while it is null.
   */
  public NavigationRunner listener;
  public RouteProgress routeProgress;
  /**
   * Always vi or en once startNavigation has run.
   */
  public String language;

  public boolean navigating = false;
  // Announcement state of the current instruction, kept by NavigationUpdateTask.
  public int announcementStage = 0;
  public String lastInstruction;
  public double instructionDistance = 0;
  /**
   * Distance under which the second announcement is spoken, 100 by default.
   */
  public double announceThreshold = 100;

  /**
   * Field initializers run before the constructor body, so the route controller built there
   * already has a listener pointing back at this view model.
   */
  public RouteEngineListener routeEngineListener = new RouteEngineListener(this);
  /**
   * Each listener is one instance per view model, which lets the contains checks in
   * startNavigation catch a second registration of the same object.
   */
  public RecenterCallback offRouteListener = new RecenterCallback(this) {

  };
  public ButtonCallback milestoneListener = new ButtonCallback(this) {

  };

  public OverviewCallback navigationEventListener = new OverviewCallback(this) {

  };

  /**
   * Registers the controller with a fresh requester, so route results from calculateRoute come
   * back to this view model.
   */
  public NavigationViewModel(@NonNull Application application) {
    super(application);
    RouteRequester requester = new RouteRequester(this.getApplication());
    routeController = new RouteController(requester, routeEngineListener);
  }

  public static SpeechPlayer getSpeechPlayer(NavigationViewModel viewModel) {
    return viewModel.speechPlayer;
  }

  /**
   * Builds a reroute from the last location the controller saw and the current progress, then
   * flags loading until setRoute clears it; updateLocation and updateRouteProgress must both have
   * run first, or building the options fails.
   */
  public static void requestRoute(NavigationViewModel viewModel, MFLocationCoordinate coordinate) {
    RouteController routeController = viewModel.routeController;
    Location lastLocation = routeController.lastLocation;
    RouteProgress routeProgress = viewModel.routeProgress;
    MFRouteOptions.Builder builder = routeController.requester.buildRouteOptions(lastLocation, routeProgress);
    routeController.requester.calculateRoute(builder, routeController.accessKey);
    viewModel.getRouteLoadingLiveData().setValue(true);
  }

  /**
   * The static setters return the value they store, so a caller can use the assignment as an
   * expression.
   */
  public static boolean setNavigating(NavigationViewModel viewModel, boolean navigating) {
    viewModel.navigating = navigating;
    return navigating;
  }

  /**
   * With a runner attached, true fires onNavigationStart then onNavigationRunning on its
   * navigation listener, and false stops the engine, which must then exist; with no runner nothing
   * happens.
   */
  public static void updateNavigationState(NavigationViewModel viewModel, boolean running) {
    if (viewModel.listener != null) {
      if (running) {
        if (viewModel.listener.navigationListener != null) {
          viewModel.listener.navigationListener.onNavigationStart();
        }
        if (viewModel.listener.navigationListener != null) {
          viewModel.listener.navigationListener.onNavigationRunning();
        }
      } else {
        viewModel.navigationEngine.stopNavigation();
      }
    }
  }

  public static boolean getNavigating(NavigationViewModel viewModel) {
    return viewModel.navigating;
  }

  public static NavigationRunner getListener(NavigationViewModel viewModel) {
    return viewModel.listener;
  }

  public static String getLastInstruction(NavigationViewModel viewModel) {
    return viewModel.lastInstruction;
  }

  public static double setInstructionDistance(NavigationViewModel viewModel, double instructionDistance) {
    viewModel.instructionDistance = instructionDistance;
    return instructionDistance;
  }

  public static double setAnnounceThreshold(NavigationViewModel viewModel, double announceThreshold) {
    viewModel.announceThreshold = announceThreshold;
    return announceThreshold;
  }

  public static double getInstructionDistance(NavigationViewModel viewModel) {
    return viewModel.instructionDistance;
  }

  public static int setAnnouncementStage(NavigationViewModel viewModel, int announcementStage) {
    viewModel.announcementStage = announcementStage;
    return announcementStage;
  }

  public static String setLastInstruction(NavigationViewModel viewModel, String lastInstruction) {
    viewModel.lastInstruction = lastInstruction;
    return lastInstruction;
  }

  public static String getLanguage(NavigationViewModel viewModel) {
    return viewModel.language;
  }

  public static int getAnnouncementStage(NavigationViewModel viewModel) {
    return viewModel.announcementStage;
  }

  /**
   * Needs the speech player set by startNavigation.
   */
  public static void speak(NavigationViewModel viewModel, TextParts text) {
    viewModel.speechPlayer.play(text);
  }

  public static double getAnnounceThreshold(NavigationViewModel viewModel) {
    return viewModel.announceThreshold;
  }

  /**
   * Passing false tears the session down: stops the engine, drops its listeners, releases speech
   * and clears the navigating flag; passing true keeps all of that, and both cases detach the
   * runner.
   */
  public void resetNavigation(boolean resetServices) {
    if (!resetServices) {
      NavigationConnection connection = this.navigationEngine;
      if (connection != null) {
        connection.stopNavigation();
        connection.removeProgressListener(null);
        connection.removeMilestoneListener(null);
        connection.registry.offRouteListeners.clear();
        connection.registry.navigationEventListeners.clear();
      }
      if (this.speechPlayer != null) {
        this.speechPlayer.onDestroy();
      }
      navigating = false;
    }

    listener = null;
  }

  public boolean isNavigating() {
    return navigating;
  }

  /**
   * Language comes from the route's options and falls back to vi for anything but vi or en.
   * Engine, listeners and speech are set up only while not navigating, so a repeat call during a
   * running session only passes the options on to the controller.
   */
  public void startNavigation(NavigationViewOptions navigationViewOptions) {
    MFRouteOptions routeOptions = navigationViewOptions.directionsRoute().getOptions();
    if (routeOptions != null) {
      language = routeOptions.getLanguage();
    }

    if (language == null || (!language.equals("vi") && !language.equals("en"))) {
      language = "vi";
    }

    if (!isNavigating()) {
      LocationSource locationSource;
      if (navigationViewOptions.shouldSimulateRoute()) {
        SimulatedLocationSource simulatedSource = new SimulatedLocationSource(this.getApplication());
        locationSource = simulatedSource;
        List<MFLocationCoordinate> routeCoordinates = NavUtils.getRouteCoordinates(navigationViewOptions.directionsRoute());
        simulatedSource.stepIndex = 0;
        simulatedSource.points = routeCoordinates;
        simulatedSource.pathCoordinates = new ArrayList<>();
        // Split the route into evenly spaced points for the simulated movement
        List<MFLocationCoordinate> coordinates = simulatedSource.points;
        if (coordinates == null) {
          Log.e(SimulatedLocationSource.TAG, "Please set Coordinates for SimulateLocationProvider instance first !");
        } else {
          double stepDistance = 10.005;
          int size = coordinates.size();
          if (size < 2) {
            Log.e(SimulatedLocationSource.TAG, "Less than 2 point to create a path !");
          } else {
            int index = 0;
            int lastIndex = size - 1;
            while (index < lastIndex) {
              MFLocationCoordinate start = coordinates.get(index);
              MFLocationCoordinate end = coordinates.get(++index);
              double distance = start.distance(end);
              // Segments shorter than 10.105 keep only their start point; their end is added as
              // the next segment's start or by the final append.
              if (distance < 10.105) {
                simulatedSource.pathCoordinates.add(start);
                continue;
              }
              MFLocationCoordinate delta = end.subtract(start);
              double range;
              // A longitude change under 1e-07 means a north-south segment, so latitude is used
              // instead to avoid dividing by almost zero.
              if (Math.abs(delta.getLongitude()) < 1e-07) {
                range = (end.getLatitude() - start.getLatitude()) / delta.getLatitude();
              } else {
                range = (end.getLongitude() - start.getLongitude()) / delta.getLongitude();
              }
              // The increment splits range into distance / stepDistance pieces; e.g. with range 1
              // and distance 50, it is about 0.2001 and points fall at fractions 0, 0.2, 0.4, 0.6
              // and 0.8.
              double increment = range / (distance / stepDistance);
              // Comparing absolute values lets the loop also run for a negative range, since the
              // increment then has the same sign.
              for (double fraction = 0.0; Math.abs(fraction) < Math.abs(range); fraction += increment) {
                MFLocationCoordinate point = new MFLocationCoordinate(
                    delta.getLatitude() * fraction + start.getLatitude(),
                    delta.getLongitude() * fraction + start.getLongitude());
                simulatedSource.pathCoordinates.add(point);
              }
            }
            if (size > 1) {
              simulatedSource.pathCoordinates.add(coordinates.get(lastIndex));
            }
          }
        }
      } else {
        locationSource = new DeviceLocationSource(this.getApplication());
      }
      navigationEngine = new NavigationConnection(this.getApplication(), locationSource);

      // Each of the four view-model listeners is added once; a duplicate only logs an error. The
      // progress adapter is registered ahead of the host's own listener.
      ListenerRegistry registry = navigationEngine.registry;
      ProgressListenerAdapter progressListener = new ProgressListenerAdapter(this);
      if (registry.progressListeners.contains(progressListener)) {
        Log.e("Map4D Navigation", "The specified ProgressChangeListener has already been added to the stack.");
      } else {
        registry.progressListeners.add(progressListener);
      }
      // The host's own progress listener, if the options give one, hears every update too.
      if (navigationViewOptions.progressChangeListener() != null) {
        registry.progressListeners.add(navigationViewOptions.progressChangeListener());
      }
      if (registry.milestoneListeners.contains(milestoneListener)) {
        Log.e("Map4D Navigation", "The specified MilestoneEventListener has already been added to the stack.");
      } else {
        registry.milestoneListeners.add(milestoneListener);
      }
      if (registry.offRouteListeners.contains(offRouteListener)) {
        Log.e("Map4D Navigation", "The specified OffRouteListener has already been added to the stack.");
      } else {
        registry.offRouteListeners.add(offRouteListener);
      }
      if (registry.navigationEventListeners.contains(navigationEventListener)) {
        Log.e("Map4D Navigation", "The specified NavigationEventListener has already been added to the stack.");
      } else {
        registry.navigationEventListeners.add(navigationEventListener);
      }

      // A speech player from the options is used as given; otherwise one is built for the chosen
      // language and the resolved key, which may end up null.
      SpeechPlayer player = navigationViewOptions.speechPlayer();
      if (player != null) {
        speechPlayer = player;
      } else {
        String accessKey = navigationViewOptions.accessKey();
        String key;
        // With no key in the options, the key is read from the manifest meta-data
        // vn.tormerel.services.ACCESS_KEY.
        if (accessKey == null) {
          ContextWrapper context = this.getApplication();
          try {
            Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData;
            // With no meta-data at all the key stays null too.
            key = metaData == null ? null : metaData.getString("vn.tormerel.services.ACCESS_KEY");
          } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            key = accessKey;
          }
        } else {
          key = accessKey;
        }
        SpeechEngine speechEngine = new SpeechEngine(this.getApplication(), language, key);
        speechPlayer = new SpeechPlayerImpl(speechEngine);
      }
    }
    // Runs on every call, even while navigating, so the controller's route, or the options' route
    // if it has none, is pushed to setRoute.
    routeController.setOptions(navigationViewOptions);
  }

  public void setNavigationListener(NavigationRunner listener) {
    this.listener = listener;
  }

  /**
   * Stores the fix in the controller for later reroute requests before publishing it.
   */
  public void updateLocation(Location location) {
    routeController.lastLocation = location;
    locationLiveData.setValue(location);
  }

  public void updateRouteProgress(RouteProgress routeProgress) {
    this.routeProgress = routeProgress;
    // The progress' step progress must be non-null; ManeuverInfo dereferences it.
    maneuverLiveData.setValue(new ManeuverInfo(this.getApplication(), routeProgress));
    bannerLiveData.setValue(new BannerInstruction(this.getApplication(), routeProgress));
  }

  public final MutableLiveData<BannerInstruction> getBannerLiveData() {
    return bannerLiveData;
  }

  public final MutableLiveData<ManeuverInfo> getManeuverLiveData() {
    return maneuverLiveData;
  }

  public MutableLiveData<MFRoute> getRouteLiveData() {
    return routeLiveData;
  }

  public MutableLiveData<MFLocationCoordinate> getCoordinateLiveData() {
    return coordinateLiveData;
  }

  public MutableLiveData<Location> getLocationLiveData() {
    return locationLiveData;
  }

  /**
   * Needs the engine from startNavigation; unlike resetNavigation it leaves the off-route and
   * event listeners and the speech player in place.
   */
  public void clearRoute() {
    navigationEngine.removeProgressListener(null);
    navigationEngine.removeMilestoneListener(null);
    navigationEngine.stopNavigation();
  }

  public final MutableLiveData<Boolean> getRouteLoadingLiveData() {
    return routeLoadingLiveData;
  }

  /**
   * Publishes the route, null included. A non-null route goes into the engine's session with
   * progress reset to the start; if the connection is not bound, the service is started, in the
   * foreground on API 26 and later, then bound, and the registry activated. Navigation is marked
   * running, and loading is cleared in every case.
   */
  public void setRoute(MFRoute route) {
    routeLiveData.setValue(route);
    if (route != null) {
      NavigationConnection connection = navigationEngine;
      connection.route = route;
      NavigationSession session = connection.controller.session;
      session.route = connection.route;
      session.resetProgress(0, 0);
      if (!connection.bound) {
        Intent intent = new Intent(connection.appContext, NavigationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          connection.appContext.startForegroundService(intent);
        } else {
          connection.appContext.startService(intent);
        }
        connection.appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        connection.registry.setActive(true);
      }
      navigating = true;
    }
    routeLoadingLiveData.setValue(false);
  }

  public void setMuted(boolean muted) {
    speechPlayer.setMuted(muted);
  }

  /**
   * Reports unmuted before any speech player exists.
   */
  public boolean isMuted() {
    if (speechPlayer == null) {
      return false;
    }
    return speechPlayer.isMuted();
  }

  /**
   * Drops the requester's listeners so a late route response no longer reaches the controller of a
   * cleared view model.
   */
  @Override
  public void onCleared() {
    super.onCleared();
    if (routeController != null) {
      routeController.requester.listeners.clear();
    }
  }
}
