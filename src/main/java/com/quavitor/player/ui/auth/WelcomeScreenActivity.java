/*
 * Shows the current user's name and avatar and offers two ways on: skipping setup straight to
 * MainActivity, or granting fine location and moving to ChargeMessageActivity. On each onResume a
 * CursorLoader queries the users table for the row whose SYSTEM_ID matches the user id in
 * STSharedPreferences, and its callback fills the views from the first row. Permission results are
 * passed back to PermissionsRequester, which holds the set-up button's success callback.
 */
package com.quavitor.player.ui.auth;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.STSharedPreferences;

public class WelcomeScreenActivity extends FragmentActivity {

    /**
     * Id of the user-info loader in the platform LoaderManager used by getLoaderManager.
     */
    private static final int LOADER_CURRENT_USER_INFO = 1;
    private TextView userNameView;
    private ImageView avatarView;
    private ProgressBar photoProgressView;

    /**
     * makeRestartActivityTask makes this activity the root of a fresh task, clearing whatever
     * activities that task already held.
     */
    public static void startActivityOnTop(Context context) {
        Intent intent = new Intent(context, WelcomeScreenActivity.class);
        context.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        userNameView = findViewById(R.id.user_name);
        avatarView = findViewById(R.id.profile_photo);
        photoProgressView = findViewById(R.id.photo_progress_view);

        Button skipSetUpButton = findViewById(R.id.skip_set_up_button);
        skipSetUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mixpanel.track("User clicks Skip button on Setup Profile");
                // Records in RegistrationFlow that sensor setup is not needed before the main
                // screen opens.
                Lookup.getInstance().lookup(RegistrationFlow.class).setNeedSensorsSetup(false);
                MainActivity.startActivityOnTop(WelcomeScreenActivity.this);
                // finish removes this screen so back from MainActivity does not return here.
                finish();
            }
        });
        // When this resource string equals "QuaviTor", the skip path runs at once during
        // onCreate. It disables sensor setup, opens MainActivity and finishes this activity.
        if (getString(R.string.terminal23_flavor_name).equals("QuaviTor")) {
            skipSetUpButton.callOnClick();
        }

        findViewById(R.id.set_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ACCESS_FINE_LOCATION is requested, and ChargeMessageActivity opens only
                // from onSuccess.
                PermissionsRequester.requestPermissions(WelcomeScreenActivity.this,
                        new PermissionsRequester.OnRequestListener() {
                            @Override
                            public void onSuccess() {
                                ChargeMessageActivity.startActivity(WelcomeScreenActivity.this);
                            }
                        }, Manifest.permission.ACCESS_FINE_LOCATION
                );
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result is forwarded whatever its request code, leaving PermissionsRequester to
        // match it with its request.
        PermissionsRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated calls are cheap: initLoader reuses an existing loader with the same id instead
        // of querying again.
        loadUserInfo();
    }

    private void loadUserInfo() {
        getLoaderManager().initLoader(LOADER_CURRENT_USER_INFO, null, userInfoLoaderCallback);
    }

    private LoaderManager.LoaderCallbacks<Cursor> userInfoLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The user id is read when the loader is created, so a later change of the stored id
            // is not picked up while this loader lives.
            long userId = STSharedPreferences.getInstance(WelcomeScreenActivity.this).getUserID();
            // The projection order fixes the column indexes used in onLoadFinished: 0 is USER_NAME
            // and 1 is AVATAR.
            return new CursorLoader(WelcomeScreenActivity.this,
                    QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class),
                    new String[]{"USER_NAME", "AVATAR"},
                    "SYSTEM_ID=?",
                    new String[]{String.valueOf(userId)},
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // An empty cursor leaves the views unchanged; only the first matching row is used.
            if (cursor.moveToFirst()) {
                String userName = cursor.getString(0);
                String avatarUrl = cursor.getString(1);
                userNameView.setText(userName.toUpperCase());
                // A null or empty avatar path skips the download and leaves the image view as it
                // is.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    STImageDownloader.getInstance(WelcomeScreenActivity.this)
                            .loadImageByPath(avatarUrl, avatarView, photoProgressView);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
}
