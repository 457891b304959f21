/*
 * Hosts a reset-password fragment declared in the layout. When the intent data has scheme quavitor
 * and host resetpassword, it copies the userName and passcode query parameters into the fragment's
 * username and code fields.
 */
package com.quavitor.player.ui.auth;

import android.net.Uri;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.ui.STBaseActivity;
import com.quavitor.player.utils.ViewUtils;

@Deprecated
public class ResetPasswordActivity extends STBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        ResetPasswordFragment resetFragment =
            (ResetPasswordFragment) getSupportFragmentManager().findFragmentById(R.id.reset_password_fragment);

        Uri data = getIntent().getData();
        // Both scheme and host must match; any other data, or no data at all, leaves the fields
        // untouched.
        boolean isUniversalLink = data != null &&
            ("quavitor".equals(data.getScheme()) && "resetpassword".equals(data.getHost()));
        if (isUniversalLink) {
            String userName = data.getQueryParameter("userName");
            String resetCode = data.getQueryParameter("passcode");
            ViewUtils.setText(resetFragment.getView(), R.id.username_field, userName);
            ViewUtils.setText(resetFragment.getView(), R.id.code_field, resetCode);
        }
    }
}
