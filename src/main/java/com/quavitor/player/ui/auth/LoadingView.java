/*
 * Callback pair a view implements to show and hide loading.
 */
package com.quavitor.player.ui.auth;

public interface LoadingView {
    void showLoading();
    void hideLoading();
}
