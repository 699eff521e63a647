/*
 * Cancel handler for the location settings dialog: it dismisses the dialog and then finishes the
 * activity that was passed in.
 */
package app.navigation.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public class LocationSettingsCancelListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Activity activity;

    public LocationSettingsCancelListener(LocationServiceDialog locationSettingDialog, AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
