/*
 * Shows a dialog asking the user to turn on location as soon as it is built. Each forwarded
 * activity result rechecks whether the GPS or network provider is enabled, then either finishes
 * the activity or shows the dialog again. Cancel finishes the activity, and the confirm button
 * opens the system location settings screen for a result.
 */
package app.navigation.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vn.tormerel.navigation.R;

public class LocationServiceDialog extends ActivityResultHandler {

    public LocationServiceDialog(Context context) {
        super(context);
        this.showLocationSettingsDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean locationIsEnabled;
        // An exception from the provider check is treated as location being off, so the dialog is
        // shown again instead of the call failing.
        try {
            locationIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            locationIsEnabled = false;
        }

        if (!locationIsEnabled) {
            this.showLocationSettingsDialog();
        } else {
            ((Activity)getContext()).finish();
        }

    }

    public final void showLocationSettingsDialog() {
        Context context = getContext();
        // The context must be an Activity, because the button listeners finish it or start the
        // settings screen from it.
        Activity activity = (Activity) context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.app_settings_dialog, null);
        TextView title = dialogView.findViewById(R.id.contentDialog);
        title.setText(R.string.location_turn_on_location_setting);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button cancel = dialogView.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new LocationSettingsCancelListener(this, dialog, activity));
        Button ok = dialogView.findViewById(R.id.confirm_button);
        ok.setOnClickListener(new LocationSettingsOpenListener(this, dialog, activity));
    }
}
