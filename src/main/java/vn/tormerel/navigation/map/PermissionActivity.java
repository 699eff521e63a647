/*
 * Activity that asks for location permissions or location settings. createIntent packs the
 * permission list and the request id as extras, and onCreate reads them back to choose a
 * requester: a LocationServiceDialog when the list is empty, or a LocationPermissionHandler on API
 * 23 and up. Activity results with codes 23 and 24, and permission results with code 323, go to
 * that requester. Once the activity is destroyed for good, PermissionManager.callback receives the
 * request id.
 */
package vn.tormerel.navigation.map;

import app.navigation.location.ActivityResultHandler;
import app.navigation.location.LocationPermissionHandler;
import app.navigation.location.LocationServiceDialog;
import app.navigation.location.NavUtils;
import app.navigation.location.NavigationConfig;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * <p>The activity that is started by this SDK to show permission
 * requests to the user.</p>
 */
public class PermissionActivity extends Activity {

    public int requestId;
    public ArrayList<String> permissions;

    public ActivityResultHandler permissionRequester;

    public static Intent createIntent(Context context,ArrayList<String> permissions,int requestId) {
        Intent intent = new Intent(context,PermissionActivity.class);
        intent.putExtra("PERMISSIONS", permissions);
        intent.putExtra("REQ_ID", requestId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window lets touches pass through while it is shown, and onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Intent intent = getIntent();
        // The intent must come from createIntent: a missing list extra leaves null, and size()
        // then throws.
        this.permissions = intent.getStringArrayListExtra("PERMISSIONS");
        // requestId is -1 when the extra is absent.
        this.requestId = intent.getIntExtra("REQ_ID", -1);

        // On API levels below 23 with a non-empty list, no requester is made, so results are not
        // forwarded.
        if (this.permissions.size() < 1) {
            this.permissionRequester = new LocationServiceDialog(this);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.permissionRequester = new LocationPermissionHandler(this);
        }
    }

    @Override
    public void onDestroy() {
        NavigationConfig config = null;
        PermissionManager.PermissionCallback callback = PermissionManager.callback;
        // The callback always receives a null config; after a configuration change the request
        // goes on in the recreated activity, so it is not told yet.
        if (callback != null && !isChangingConfigurations()) {
            callback.onRequestBack(this.requestId, config);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23 ||
                requestCode == 24) {

            if (this.permissionRequester != null) {
                this.permissionRequester.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.permissionRequester != null && this.permissionRequester instanceof LocationPermissionHandler) {
            LocationPermissionHandler handler = (LocationPermissionHandler) this.permissionRequester;
            Activity activity = (Activity) handler.getContext();
            if (requestCode == 323) {
                // If neither permission was granted and either one is permanently denied, the
                // settings dialog is shown; otherwise the activity finishes, which leads to the
                // callback in onDestroy.
                if (!handler.hasLocationPermission() && (NavUtils.isPermissionPermanentlyDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION) || NavUtils.isPermissionPermanentlyDenied(activity,Manifest.permission.ACCESS_COARSE_LOCATION))) {
                    handler.showSettingsDialog();
                } else {
                    activity.finish();
                }
            }
        }
    }
}
