/*
 * Shows the intro screen: on creation it only sets the activity_intro layout as its content and
 * adds no further logic.
 */
package com.quavitor.player.ui.intro;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quavitor.player.R;

public class IntroActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
    }
}
