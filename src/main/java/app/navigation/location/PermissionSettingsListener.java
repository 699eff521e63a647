/*
 * Confirm handler for the permission dialog: it dismisses the dialog and opens this app's details
 * settings page for a result, under request code 24.
 */
package app.navigation.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class PermissionSettingsListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final Activity activity;
    public final LocationPermissionHandler permissionDialog;

    public PermissionSettingsListener(LocationPermissionHandler permissionDialog, AlertDialog dialog, Activity activity) {
        this.permissionDialog = permissionDialog;
        this.dialog = dialog;
        this.activity = activity;
    }

    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package name comes from the handler's weakly held context, so that context must
        // still exist when the button is pressed.
        Uri uri = Uri.fromParts("package", this.permissionDialog.getContext().getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 24);
    }
}
