/*
 * Asks for fine and coarse location permission as soon as it is built. When an activity result is
 * forwarded, it finishes the activity if both permissions are granted; otherwise it shows a dialog
 * whose buttons either finish the activity or open this app's settings page. The dialog's
 * listeners receive the handler and the activity, so the settings button can build the package URI
 * from the handler's context.
 */
package app.navigation.location;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import vn.tormerel.navigation.R;

public class LocationPermissionHandler extends ActivityResultHandler {


    public LocationPermissionHandler(Context context) {
        super(context);
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        Activity activity = (Activity) getContext();
        if (activity != null) {
            // 323 is the request code the permission result comes back under. The request is
            // skipped if the weakly held context is already gone.
            ActivityCompat.requestPermissions(activity, permissions, 323);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both permissions must be granted; otherwise the dialog is shown again on every result,
        // until both are granted or cancel finishes the activity.
        if (!this.hasLocationPermission()) {
            this.showSettingsDialog();

        } else {
            ((Activity)getContext()).finish();
        }
    }

    public final boolean hasLocationPermission() {
        return PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
    }


    public final void showSettingsDialog() {
        Activity activity = (Activity) getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.app_settings_dialog, null);
        TextView title = dialogView.findViewById(R.id.contentDialog);
        title.setText(R.string.location_allow_permission_msg);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button cancel = dialogView.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new PermissionCancelListener(this, dialog, activity));
        Button ok = dialogView.findViewById(R.id.confirm_button);
        ok.setOnClickListener(new PermissionSettingsListener(this, dialog, activity));
    }
}
