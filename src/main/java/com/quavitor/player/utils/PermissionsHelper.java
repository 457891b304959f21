package com.quavitor.player.utils;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quavitor.player.utils.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one runtime permission request for a fragment and reports the result to a single handler.
 * While a request is pending, requestedPermissions is non-null.
 */
public class PermissionsHelper {

    private static final String TAG = PermissionHandler.class.getName();

    private static final int REQUEST_CODE = 0;

    private final Fragment fragment;

    private final String[] permissions;

    private final PermissionHandler handler;

    private String[] requestedPermissions;

    /**
     * All arguments are required and the permission array must not be empty; otherwise
     * construction fails with IllegalArgumentException.
     */
    public PermissionsHelper(Fragment fragment, PermissionHandler handler,
                             String[] permission) {
        if (permission == null || handler ==null || fragment == null || permission.length ==0){
            throw new IllegalArgumentException("permissions == null || handler ==null || fragment == null || permissions.length == 0");
        }
        this.fragment = fragment;
        this.handler = handler;
        this.permissions = permission;
    }

    public void handlePermission() {
        // This only logs a warning; the request still goes ahead.
        if (!fragment.isResumed()) {
            Log.w(TAG, "This fragment " + fragment + " is not resumed");
        }
        // A call made while a request is pending is ignored, so at most one request is
        // outstanding.
        if (requestedPermissions == null) {
            List<String> permissionsList = new ArrayList<String>();
            // collect the permissions we don't have yet
            for (String permission : permissions) {
                boolean permissionGranted = ContextCompat.checkSelfPermission(fragment.getContext(),
                        permission) == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    permissionsList.add(permission);
                }
            }
            // When everything is already granted, no system request is made and the handler gets
            // the full original array.
            if (permissionsList.size() == 0) {
                // we have all permissions
                // just return all processed permissions
                handler.onPermissionGranted(permissions);
            } else {
                // request permissions that are not granted yet
                requestedPermissions = permissionsList.toArray(new String[permissionsList.size()]);
                fragment.requestPermissions(requestedPermissions, REQUEST_CODE);
            }
        } else {
            // we are waiting for response on a permission request from system
            Log.w(TAG, "Skipping handle permissions request, we are waiting for completion of previous request");
        }
    }

    public void handlePermissionResult(int requestCode, String permissions[], int[] grantResults) {
        // Results are matched on array content and order, not on requestCode. A result matches
        // only while a request of this helper is pending.
        if (Arrays.equals(permissions, requestedPermissions)) {
            // it's a permissions our handler is interested in

            // calculate if we have all requested permissions,
            // or some permission were rejected
            List<String> rejectedPermissions = new ArrayList<String>();
            // grantResults is read in step with permissions, so both must have the same length.
            for (int i = 0; i < permissions.length; i++) {
                boolean permissionRejected = grantResults[i] !=
                        PackageManager.PERMISSION_GRANTED;
                if (permissionRejected) {
                    rejectedPermissions.add(permissions[i]);
                }
            }

            // This is cleared before the handler runs, so the handler can call handlePermission
            // again from its callback.
            requestedPermissions = null;

            if (rejectedPermissions.size() == 0) {
                // yes, all requested permissions are granted successfully
                // notify the client and return all requested permissions
                handler.onPermissionGranted(this.permissions);
            } else {
                // ops, some permissions are rejected,
                // notify the client and return all rejected permissions
                handler.onPermissionDenied(
                        rejectedPermissions.toArray(new String[rejectedPermissions.size()]));
            }
        } else if (permissions.length == 0 && requestCode == REQUEST_CODE) {
            // the pending request was cancelled by the system, allow a new request later
            Log.w(TAG, "Permissions request was cancelled");
            requestedPermissions = null;
        }
    }


    public interface PermissionHandler {
        public void onPermissionGranted(String[] permissions);

        public void onPermissionDenied(String[] permissions);
    }
}
