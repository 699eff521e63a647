package vn.tormerel.navigation.map;

import app.navigation.location.NavigationConfig;

public class PermissionManager {

    /**
     * A single static slot: setting a new callback replaces the old one. A null callback means
     * results are dropped.
     */
    public static PermissionCallback callback;

    public interface PermissionCallback {

        /**
         * Called when a permission request is over.
         *
         * @param requestId         int
         * @param config            NavigationConfig
         */
        void onRequestBack(int requestId,NavigationConfig config);
    }
}
