/*
 * Confirm handler for the location settings dialog: it dismisses the dialog and opens the system
 * location source settings screen for a result, under request code 23.
 */
package app.navigation.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

public class LocationSettingsOpenListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final Activity activity;

    public LocationSettingsOpenListener(LocationServiceDialog locationSettingDialog, AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        activity.startActivityForResult(intent, 23);
    }
}
