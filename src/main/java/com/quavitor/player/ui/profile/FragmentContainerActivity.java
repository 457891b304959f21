/*
 * Hosts one fragment, named in the launch intent, inside a container fragment, and takes the
 * title, action bar visibility and full-screen mode from further intent extras. The nested Builder
 * produces that intent by collecting options and writing them under the private ARG_ keys; it
 * either returns the intent or starts the activity from its stored context. onCreate reads the
 * same keys back, so a key renamed in one place must be renamed in the other. Destroying the
 * activity also stops the SensorForeground service, and permission results are passed on to
 * PermissionsRequester.
 */
package com.quavitor.player.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.ContentContainerFragment;
import com.quavitor.player.sensorlibrary.SensorForeground;
import com.quavitor.player.ui.STBaseActivity;
import com.quavitor.player.utils.PermissionsRequester;

public class FragmentContainerActivity extends  STBaseActivity{
    public static final String TAG = FragmentContainerActivity.class.getName();
    private static final String ARG_FRAGMENT_NAME = "ARG_FRAGMENT_NAME";
    private static final String ARG_FRAGMENT_ARGUMENTS = "ARG_FRAGMENT_ARGUMENTS";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_HAS_ACTION_BAR = "ARG_HAS_ACTION_BAR";
    private static final String ARG_BACKGROUND_IMG = "ARG_BACKGROUND_IMG";
    private static final String ARG_FRAGMENT_TAG = "ARG_FRAGMENT_TAG";
    private static final String ARG_FULL_SCREEN = "ARG_FULL_SCREEN";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String fragmentName = getIntent().getStringExtra(ARG_FRAGMENT_NAME);
        // Records the hosted fragment's class name as a Crashlytics key, so crash reports show
        // which screen was open.
        Crashlytics.setString("fragment", fragmentName);

        // The layout has to be in place before R.id.content_fragment is looked up below, and that
        // view is cast to ContentContainerFragment.
        setContentView(R.layout.activity_fragment_container);

        String fragmentTag = getIntent().getStringExtra(ARG_FRAGMENT_TAG);
        Bundle fragmentArguments = getIntent().getBundleExtra(ARG_FRAGMENT_ARGUMENTS);

        if (isFullScreenMode()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        ContentContainerFragment containerFragment = (ContentContainerFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // Content is set only on a fresh start; when the activity is recreated (bundle non-null)
        // the fragment manager restores the container, so setContent is not repeated.
        if (bundle == null) {
            containerFragment.setContent(fragmentName, fragmentArguments, fragmentTag);
        }

        setTitle(getIntent().getStringExtra(ARG_TITLE));

        // Defaults to true, so an intent without this extra keeps the action bar.
        boolean hasActionBar = getIntent().getBooleanExtra(ARG_HAS_ACTION_BAR, true);
        if (!hasActionBar) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    private boolean isFullScreenMode() {
        return getIntent().getBooleanExtra(ARG_FULL_SCREEN, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the recreation that follows a configuration change, so
        // the sensor service is stopped then as well.
        stopService(new Intent(this, SensorForeground.class));
    }

    /**
     * Collects launch options, and each setter returns this for chaining. Defaults are: action bar
     * shown, no background image (-1), not started on top, history kept, not full screen.
     */
    public static class Builder {
        private Context context;
        private Class<? extends Fragment> fragmentClass;
        private Bundle fragmentArguments;
        private String activityTitle;
        private boolean hasActionBar = true;
        private int backgroundImgRes = -1;
        private boolean startOnTop;
        private boolean noHistory = false;
        private boolean fullScreen = false;

        public static Builder newInstance(Context context, Class<? extends Fragment> fragmentClass){
            return new Builder(context, fragmentClass);
        }

        public Builder(Context context, Class<? extends Fragment> fragmentClass){
            this.context = context;
            this.fragmentClass = fragmentClass;
        }

        public Builder setFragmentArguments(Bundle args){
            this.fragmentArguments = args;
            return this;
        }

        public Builder setHasActionBar(boolean hasActionBar){
            this.hasActionBar = hasActionBar;
            return this;
        }

        public Builder setActivityTitle(String title){
            this.activityTitle = title;
            return this;
        }

        public Builder setBackgroundImgRes(int imgRes){
            this.backgroundImgRes = imgRes;
            return this;
        }

        public Builder setStartOnTop(boolean startOnTop){
            this.startOnTop = startOnTop;
            return this;
        }

        public Builder setNoHistory(){
            this.noHistory = true;
            return this;
        }

        public Builder setFullScreen(){
            this.fullScreen = true;
            return this;
        }

        /**
         * The intent is rebuilt from the builder's fields on each call, so calling it twice gives
         * two equivalent intents.
         */
        public Intent createIntent(){
            Intent intent = new Intent(context, FragmentContainerActivity.class);
            // makeRestartActivityTask returns a new intent for the same component with NEW_TASK
            // and CLEAR_TASK set, so the activity becomes the root of a fresh task. Only the
            // component carries over, which is why the extras are added afterwards.
            if (startOnTop)
                intent = Intent.makeRestartActivityTask(intent.getComponent());
            intent.putExtra(ARG_FULL_SCREEN, fullScreen);
            intent.putExtra(ARG_FRAGMENT_NAME, fragmentClass.getName());
            intent.putExtra(ARG_FRAGMENT_ARGUMENTS, fragmentArguments);
            // The fragment class name is used as both the fragment name and its tag.
            intent.putExtra(ARG_FRAGMENT_TAG, fragmentClass.getName());
            intent.putExtra(ARG_TITLE, activityTitle);
            intent.putExtra(ARG_HAS_ACTION_BAR, hasActionBar);
            // Only positive resource ids are stored, so the default -1 (or 0) leaves the extra
            // out.
            if (backgroundImgRes > 0)
                intent.putExtra(ARG_BACKGROUND_IMG, backgroundImgRes);
            if (noHistory){
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }
            return intent;
        }

        /**
         * Starts the activity from the builder's context. If that context is not an Activity,
         * Android requires FLAG_ACTIVITY_NEW_TASK, which only startOnTop adds here.
         */
        public void startActivity(){
            Intent intent = createIntent();
            context.startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Forwards permission results to the shared helper instead of handling them in this
        // activity.
        PermissionsRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
