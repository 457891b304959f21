/*
 * Base activity that locks screens to portrait and replaces the action bar title with a custom
 * view holding a title text, an optional left button and a divider. The overridden setTitle writes
 * into that custom title view, and setLeftActionBarButton reveals and wires the left button.
 * Subclasses get this setup by calling super.onCreate before touching the title or the left
 * button.
 */
package com.quavitor.player.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quavitor.player.R;

/**
 * Base activity for all activities in the application.
 */
public abstract class STBaseActivity extends AppCompatActivity {

    /**
     * Stays null when there is no support action bar, and setTitle then does nothing.
     */
    private TextView actionBarTitleTextView;

    private Button actionBarLeftButton;

    private View actionBarLeftDividerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupActionBar(getSupportActionBar());
    }

    private void setupActionBar(ActionBar aActionBar) {
        // Without an action bar, all three custom-view fields stay null.
        if (aActionBar == null) {
            return;
        }

        aActionBar.setHomeButtonEnabled(true);
        aActionBar.setDisplayShowTitleEnabled(false);
        aActionBar.setDisplayShowHomeEnabled(true);
        aActionBar.setDisplayHomeAsUpEnabled(false);
        aActionBar.setDisplayShowCustomEnabled(true);
        aActionBar.setHomeAsUpIndicator(R.drawable.up_icon);
        aActionBar.setDisplayUseLogoEnabled(false);

        aActionBar.setIcon(android.R.color.transparent);

        // The custom view carries the title text, the left button and the divider looked up below.
        aActionBar.setCustomView(R.layout.action_bar_title);

        View customView = aActionBar.getCustomView();
        actionBarTitleTextView = (TextView) customView.findViewById(R.id.action_bar_title);
        // Seeds the custom view with the activity's current title, because the overridden setTitle
        // can only write to this view once it exists.
        actionBarTitleTextView.setText(getTitle());
        actionBarLeftButton = (Button) customView.findViewById(R.id.left_action_bar_button);
        actionBarLeftDividerView = customView.findViewById(R.id.divider);
    }

    @Override
    public void setTitle(CharSequence charSequenceTitle) {
        if (actionBarTitleTextView != null) {
            actionBarTitleTextView.setText(charSequenceTitle);
        }
    }

    @Override
    public void setTitle(int aResourceId) {
        setTitle(getText(aResourceId));
    }

    /**
     * Requires the action bar set up in onCreate; the button and divider start hidden or visible
     * as the layout defines and are made visible here.
     */
    public void setLeftActionBarButton(int textRes, View.OnClickListener listener) {
        actionBarLeftButton.setVisibility(View.VISIBLE);
        // The label is upper-cased with the default locale, so "done" shows as "DONE".
        actionBarLeftButton.setText(getString(textRes).toUpperCase());
        actionBarLeftButton.setOnClickListener(listener);
        actionBarLeftDividerView.setVisibility(View.VISIBLE);
    }
}
