/*
 * Holds one shared factory for a web view page that shows the bundled terms-of-service HTML with
 * its title.
 */
package com.quavitor.player.ui;

import com.quavitor.player.R;
import com.quavitor.player.utils.ui.PreConfiguredFragmentFactory;

public class Fragments {

    public static final PreConfiguredFragmentFactory TOS_FRAGMENT_FACTORY = WebViewFragment.createFactory("file:///android_asset/content/tos.html", R.string.textTermsOfService);
}
