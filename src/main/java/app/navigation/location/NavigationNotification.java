/*
 * Shows turn-by-turn progress in a status-bar notification while the app is not in the foreground.
 * The constructor creates a low and a high importance channel and an initial notification. Each
 * onRouteUpdate fills a custom layout with distance, arrival time, maneuver icon and next
 * instruction, and stores the step figures in fields. It then calls buildNotification, which reads
 * those fields to decide whether this update alerts on the high channel with vibration or stays
 * quiet on the low one.
 */
package app.navigation.location;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import app.navigation.model.RouteProgress;
import app.navigation.model.RouteSegment;
import vn.tormerel.navigation.R;
import vn.tormerel.services.direction.MFManeuver;
import vn.tormerel.services.direction.MFRoute;

public class NavigationNotification implements LocationProvider {
    public NotificationManager notificationManager;
    public Notification notification;
    public final Context context;
    @Nullable
    public PendingIntent contentIntent;

    public String lastInstruction = "";
    public String instruction = "";
    /**
     * Alert phase for the current instruction: -1 before any instruction, then 0, 1 and 2 as
     * alerts are spent; buildNotification resets it whenever the instruction text changes.
     */
    public int phase = -1;
    public double threshold;
    public double distance;
    public double stepLength;
    public RemoteViews remoteViews;

    public NavigationNotification(@NonNull Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens the app's launcher activity; without a launch intent the
        // notification gets no tap action.
        Intent intent = context
                .getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            contentIntent = null;
        } else {
            intent.setPackage(null);
            contentIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel low =
                    new NotificationChannel(
                            "NAVIGATION_NOTIFICATION_CHANNEL_LOW",
                            context.getString(R.string.channel_name_low),
                            NotificationManager.IMPORTANCE_LOW);

            NotificationChannel high =
                    new NotificationChannel(
                            "NAVIGATION_NOTIFICATION_CHANNEL_HIGH",
                            context.getString(R.string.channel_name_high),
                            NotificationManager.IMPORTANCE_HIGH);
            // The high channel flashes red lights and vibrates, but its sound is cleared.
            high.enableLights(true);
            high.setLightColor(Color.RED);
            high.enableVibration(true);
            high.setSound(null, null);
            notificationManager.createNotificationChannels(Arrays.asList(low, high));
        }
        // Built while instruction still equals lastInstruction and phase is -1, so this first
        // notification never alerts; it has no custom view yet.
        if (notification == null) {
            notification = buildNotification(context);
        }
    }

    public void onRouteUpdate(RouteProgress progress) {
        // While the app process is in the foreground, the whole update is skipped and the
        // notification is left as it was.
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        if (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

            int primaryColor = ContextCompat.getColor(context, R.color.topInstructionBackground);
            int layoutRemoteViews = R.layout.navigation_notification_layout;
            int layoutId = R.id.navigationNotificationLayout;
            remoteViews = new RemoteViews(context.getPackageName(), layoutRemoteViews);
            remoteViews.setInt(layoutId, "setBackgroundColor", primaryColor);

            double segmentDistance = progress.stepProgress.getSegment().getDistance();
            String distanceRemaining =
                    NavUtils.formatDistance(segmentDistance);
            String instruction = "";
            // Next Step
            MFRoute.Step nextStep = progress.stepProgress.index < progress.stepProgress.leg.getSteps().length - 1
                    ? progress.stepProgress.leg.getSteps()[progress.stepProgress.index + 1]
                    : null;

            // On the leg's last step there is no next step, so the instruction stays empty and the
            // FINISH icon is shown.
            if (nextStep != null) {
                instruction = nextStep.getInstruction();
            }

            int maneuverIcon = NavUtils.getManeuverIcon(nextStep == null ? MFManeuver.FINISH : nextStep.getManeuver());

            // Arrival time is now plus the step progress duration in seconds, printed as an
            // unpadded 24-hour hour and minutes, for example 9:05.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, (int) progress.stepProgress.duration);
            String arrivalTime = String.format(Locale.getDefault(), "%tk:%tM", calendar, calendar);

            // distance, instruction, stepLength and threshold must all be set before
            // buildNotification runs below, since it picks the alert phase from them.
            distance = segmentDistance;
            remoteViews.setTextViewText(R.id.notificationDistanceText, distanceRemaining);
            remoteViews.setTextViewText(R.id.notificationArrivalText, context.getResources().getString(R.string.time_arrived) + arrivalTime);
            remoteViews.setImageViewResource(R.id.maneuverImage, maneuverIcon);

            // Once no distance remains on the leg, the arrived text replaces the next instruction.
            if (progress.getDistanceRemaining() > 0) {
                remoteViews.setTextViewText(R.id.notificationInstructionText, instruction);
            } else {
                remoteViews.setTextViewText(R.id.notificationInstructionText, context.getResources().getString(R.string.arrived));
            }

            this.instruction = instruction;
            RouteSegment segment = progress.stepProgress.getSegment();
            // The step's remaining and travelled distances add up to its length; the threshold is
            // half of it, capped at 100, so 150 gives 75 and 400 gives 100.
            this.stepLength = segment.getDistance() + segment.distanceTraveled;
            this.threshold = Math.min(this.stepLength / 2.0, 100.0);
            notification = buildNotification(context);
            // A fixed id, so each update replaces the previous notification instead of adding
            // another.
            notificationManager.notify(5678, notification);
        }
    }

    public final Notification buildNotification(Context context) {
        // A new instruction restarts the phases: at 300 away it starts in phase 0, while under 120
        // it goes straight to phase 1.
        if (!this.instruction.equals(this.lastInstruction)) {
            this.lastInstruction = this.instruction;
            if (this.distance < 120.0) {
                this.phase = 1;
            } else {
                this.phase = 0;
            }
        }

        // Phase 0 alerts once and moves to 1; phase 1 alerts once more when the distance drops to
        // the threshold or the step is shorter than 120, then moves to 2, after which updates
        // stay quiet.
        boolean update = false;
        if (this.phase == 0) {
            this.phase++;
            update = true;
        } else if (this.phase == 1) {
            // Example: step length 400 gives threshold 100, so phase 1 alerts once distance is 100
            // or less. A 90-long step alerts at once, and a step of exactly 120 matches neither
            // test and stays in phase 1.
            if (this.stepLength > 120.0 && this.distance <= this.threshold ||
                    this.stepLength < 120.0) {
                this.phase++;
                update = true;
            }
        }

        String channel = "NAVIGATION_NOTIFICATION_CHANNEL_LOW";
        // Before Android O there are no channels, so an alert relies on the vibrate default alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && update) {
            channel = "NAVIGATION_NOTIFICATION_CHANNEL_HIGH";
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.icon_navigation_keep_left)
                .setCustomContentView(this.remoteViews)
                .setOngoing(true);

        if (update) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        return builder.build();
    }
}
