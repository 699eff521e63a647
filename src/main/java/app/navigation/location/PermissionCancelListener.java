/*
 * Cancel handler for the permission dialog: it dismisses the dialog and finishes the activity it
 * was given.
 */
package app.navigation.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

public class PermissionCancelListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final Activity activity;

    public PermissionCancelListener(LocationPermissionHandler locationPermissionHandler, AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }
}
