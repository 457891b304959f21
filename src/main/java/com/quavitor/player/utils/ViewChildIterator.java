package com.quavitor.player.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks a view tree depth first, the root included, handing each view to a Handler.
 */
public class ViewChildIterator {

    public interface Handler {
        void onNextChild(View child);
    }

    public static void iterate(View root, Handler handler) {
        handler.onNextChild(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                iterate(group.getChildAt(i), handler);
            }
        }
    }
}
