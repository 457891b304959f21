/*
 * Hosts the tutorial by showing the tutorial layout and, only on a fresh start, adding the welcome
 * fragment to the main container.
 */
package com.quavitor.player.tutorial;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quavitor.player.R;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

public class TutorialActivity extends FragmentActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Skipped on recreation because the fragment manager restores the fragment that was
        // already added, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            FragmentSwitchHelper.addChild(this, new TutorialWelcomeFragment(), R.id.tutorial_main_container);
        }
    }
}
