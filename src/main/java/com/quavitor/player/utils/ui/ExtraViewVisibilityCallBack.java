/*
 * Keeps an extra view only while the fragment's UI is shown: on display the subclass builds it,
 * and on hide the subclass tears it down and the reference is dropped.
 */
package com.quavitor.player.utils.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public abstract class ExtraViewVisibilityCallBack extends FragmentUIVisibilityCallback {

    private View extraView;

    public ExtraViewVisibilityCallBack(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    protected void onHide() {
        View extraView = this.extraView;
        if (extraView != null) {
            onDestroyExtraView(extraView);

            this.extraView = null;
        }
    }

    protected abstract View onExtraViewSetup();

    protected abstract void onDestroyExtraView(View extraView);

    @Override
    protected void onDisplay() {
        extraView = onExtraViewSetup();
    }

    /**
     * Null before the first onDisplay and again after each onHide.
     */
    public View getExtraView() {
        return extraView;
    }
}
