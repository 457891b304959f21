/*
 * Hosts a YouTubeFragment under a given title. startFor packs the title and the fragment's
 * arguments into the intent, and onCreate unpacks them. The fragment is added only on first
 * creation; after recreation the fragment manager restores it.
 */
package com.quavitor.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavitor.player.ui.YouTubeFragment;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

/**
 * Activity for showing YouTube video
 */
public class VideoActivity extends AppCompatActivity {

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_ARGS = "KEY_ARGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Assumes intent extras exist, as startFor always sets them.
        setTitle(getIntent().getExtras().getCharSequence(KEY_TITLE));

        if (savedInstanceState == null) {
            YouTubeFragment fragment = new YouTubeFragment();
            fragment.setArguments(getIntent().getExtras().getBundle(KEY_ARGS));

            FragmentSwitchHelper.addChild(this, fragment, R.id.container);
        }

    }

    public static void startFor(Context context, CharSequence title, Bundle args) {
        Intent starter = new Intent(context, VideoActivity.class);
        // The title is also written into the caller's args bundle, so the fragment receives it
        // under KEY_TITLE as well.
        args.putCharSequence(KEY_TITLE, title);
        starter.putExtra(KEY_TITLE, title);
        starter.putExtra(KEY_ARGS, args);
        context.startActivity(starter);
    }
}
