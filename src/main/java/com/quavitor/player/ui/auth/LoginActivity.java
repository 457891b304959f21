/*
 * Hosts the login screen by inflating a container layout and, on first creation only, putting a
 * LoginFragment into its ContentContainerFragment.
 */
package com.quavitor.player.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.ContentContainerFragment;
import com.quavitor.player.ui.STBaseActivity;

public class LoginActivity extends STBaseActivity {
    public static Intent createIntent(Context context) {
        return createIntent(context, 0);
    }

    public static Intent createIntent(Context context,int flags) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Flags of 0 or less are skipped, so the one-argument overload yields a plain intent.
        if (flags > 0) {
            intent.setFlags(flags);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        ContentContainerFragment contentFragment =
                (ContentContainerFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);

        // Content is set only on first creation; after recreation the fragment manager restores
        // its own fragments.
        if (savedInstanceState == null) {
            contentFragment.setContent(LoginFragment.class.getName(), null, LoginFragment.class.getName());
        }
    }
}
