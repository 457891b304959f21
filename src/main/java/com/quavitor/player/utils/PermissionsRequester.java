/*
 * Runs a single Android runtime permission request for an activity and passes the answer to a
 * callback. requestPermissions either reports success at once or stores the listener in a static
 * table and asks the system. The activity must forward its result to onRequestPermissionsResult,
 * which takes the listener back out and chooses success, a rationale dialog, or failure. When its
 * button is pressed, the dialog checks the permission again.
 */
package com.quavitor.player.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;

public class PermissionsRequester {

    /**
     * Shared by all activities; an entry lives from the request until its result arrives.
     */
    private static final SparseArray<OnRequestListener> PERMISSIONS_REQUEST_LISTENERS =
            new SparseArray<>();


    public static void requestPermissions(final FragmentActivity activity,
                                          final OnRequestListener onRequestListener,
                                          final String permission) {
        // Before Android 6.0 permissions are granted at install time, so the listener succeeds
        // without a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = (ContextCompat.checkSelfPermission(activity,
                    permission) == PackageManager.PERMISSION_GRANTED);
            if (!hasPermission) {
                // The request code is the permission string's hash masked to its low 8 bits,
                // giving 0 to 255; the same value serves as table key and system request code so
                // the result can find its listener.
                PERMISSIONS_REQUEST_LISTENERS.put(permission.hashCode()& 0xff, onRequestListener);
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        permission.hashCode()&0xff);
            } else {
                onRequestListener.onSuccess();
            }
        } else {
            onRequestListener.onSuccess();
        }
    }

    public static void onRequestPermissionsResult(final FragmentActivity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        OnRequestListener onRequestListener = PERMISSIONS_REQUEST_LISTENERS.get(requestCode);
        // Removing before the checks means a cancelled request, which has empty permissions, also
        // drops its listener.
        PERMISSIONS_REQUEST_LISTENERS.remove(requestCode);
        if (permissions.length == 0 || onRequestListener == null) return;

        // Only the first entry is read, matching the one-permission array built in
        // requestPermissions.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onRequestListener.onSuccess();
        } else {
            String message;
            switch (permissions[0]) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    message = activity.getString(R.string.location_not_granted);
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    message = activity.getString(R.string.external_storage_not_granted);
                    break;
                default:
                    // Any other denied permission ends here without calling the listener.
                    return;
            }
            // True when the user denied but can still be asked again; then a dialog holding the
            // listener explains and checks again on OK, otherwise the check runs now.
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    permissions[0]);
            if (shouldShow) {
                PermissionDeniedDialogFragment fragment =
                        PermissionDeniedDialogFragment.newInstance(activity, message);
                fragment.setCancelable(false);
                fragment.setData(onRequestListener, permissions[0]);
                FragmentTransaction transaction = activity.getSupportFragmentManager()
                        .beginTransaction();
                transaction.add(fragment, null);
                // Allowing state loss lets the dialog be added even if the result arrives after
                // the activity saved its state.
                transaction.commitAllowingStateLoss();
            } else {
                if (ContextCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    onRequestListener.onSuccess();
                } else {
                    onRequestListener.onFailure(activity);
                }
            }
        }
    }

    public abstract static class OnRequestListener {
        public abstract void onSuccess();

        /**
         * Default failure shows the dialog without setData, so its OK button does nothing further.
         */
        public void onFailure(FragmentActivity activity) {
            PermissionDeniedDialogFragment fragment =
                    PermissionDeniedDialogFragment.newInstance(activity, null);
            fragment.setCancelable(false);
            FragmentTransaction transaction = activity.getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(fragment, null);
            transaction.commitAllowingStateLoss();
        }

        /**
         * Called by the rationale dialog when the permission is still missing after OK; empty
         * unless overridden.
         */
        public void onFailure() {
        }
    }

    public static class PermissionDeniedDialogFragment extends STMessageDialogFragment {

        private OnRequestListener listener;

        private String permission;

        public static PermissionDeniedDialogFragment newInstance(FragmentActivity activity,
                                                                 String message) {
            PermissionDeniedDialogFragment fragment = new PermissionDeniedDialogFragment();
            // A null message falls back to the location text, which the default onFailure relies
            // on.
            fragment.setArguments(new Configurator(1)
                    .setMessage(message == null ?
                            activity.getString(R.string.location_not_granted) : message)
                    .setPositiveButtonText(activity.getString(R.string.ok))
                    .buildArguments());
            return fragment;
        }

        public void setData(OnRequestListener onLocationRequestListener, String permissions) {
            this.listener = onLocationRequestListener;
            this.permission = permissions;
        }

        @Override
        protected void onPositiveClicked() {
            // permission stays null unless setData was called, as on the default onFailure path.
            if (permission != null) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        }
    }

}
