/*
 * Settings screen built on WebViewFragment, holding the asset URL of a bundled privacy policy
 * page.
 */
package com.quavitor.player.ui.settings;

import com.quavitor.player.ui.WebViewFragment;

public class PrivacyPolicyFragment extends WebViewFragment
{
    private static final String PRIVACY_POLICY_HTML_FILE_URL = "file:///android_asset/content/privacy_policy.html";
}
