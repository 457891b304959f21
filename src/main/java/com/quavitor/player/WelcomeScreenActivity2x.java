/*
 * Hosts the welcome fragment. It forwards permission results to PermissionsRequester so requests
 * started from the screen get their callbacks.
 */
package com.quavitor.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

public class WelcomeScreenActivity2x extends AppCompatActivity {

    public static void startActivityOnTop(Context context) {
        // makeRestartActivityTask clears the current task and makes this activity its root.
        Intent startIntent = Intent.makeRestartActivityTask(new Intent(context, WelcomeScreenActivity2x.class).getComponent());
        context.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_activity_layout);
        // Added only on first creation; after recreation the fragment manager restores the
        // fragment.
        if (savedInstanceState == null) {
            FragmentSwitchHelper.addChild(this, new WelcomeScreenFragment2x(), R.id.host_activity_content);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
