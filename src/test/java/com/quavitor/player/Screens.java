/*
 * Helpers that act on an activity's views as a user would: find, type, click, read, pull to
 * refresh and answer the camera permission screen. Most of them call Host.idle before reading and
 * after acting, so each step sees the screen after the app's queued work has had a chance to run.
 * view is the common base for click, type and error. find walks fragment managers recursively, and
 * clickRow scrolls a RecyclerView one position at a time until a row shows the text. answerCamera
 * plays Android's permission screen by asserting the started request and feeding a result back to
 * the activity.
 */
package com.quavitor.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quavitor.player.utils.ViewUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on a screen: find, type, click, read. */
public final class Screens {
    private Screens() {
    }

    /**
     * Idles first so views from pending fragment transactions can be found. A missing view fails
     * with the id's resource entry name, for example "btn_sign_up", instead of a later
     * NullPointerException. The cast to T is unchecked, so a wrong type surfaces as a
     * ClassCastException in the caller.
     */
    public static <T extends View> T view(Activity activity, int id) {
        Host.idle();
        T view = activity.findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    public static void click(Activity activity, int id) {
        View view = view(activity, id);
        // performClick runs the listener at once; the idle after it lets whatever the listener
        // posted run too.
        view.performClick();
        Host.idle();
    }

    public static void type(Activity activity, int id, String text) {
        View view = view(activity, id);
        // A ViewUtils.TextField gets the text through its own setText; any other view is cast to
        // TextView and throws if it isn't one.
        if (view instanceof ViewUtils.TextField) {
            ((ViewUtils.TextField) view).setText(text);
        } else {
            ((TextView) view).setText(text);
        }
        Host.idle();
    }

    /** The error text an input field shows, or null. */
    public static String error(Activity activity, int id) {
        View field = view(activity, id);
        TextView error = field.findViewById(R.id.error_message);
        // Null both when the field has no error_message view and when that view is GONE or
        // INVISIBLE.
        return error == null || error.getVisibility() != View.VISIBLE ? null : error.getText().toString();
    }

    /** The shown fragment of this type, at any depth, or null. */
    public static <T extends Fragment> T find(Activity activity, Class<T> type) {
        Host.idle();
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    /**
     * Depth first in manager order. A fragment is returned only if it is visible, but the children
     * of a hidden fragment are still searched before its siblings are.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Clicks the row of a RecyclerView that shows this text, scrolling to it first. */
    public static void clickRow(Activity activity, int recyclerId, String text) {
        androidx.recyclerview.widget.RecyclerView recycler = view(activity, recyclerId);
        // The item count is read again on every pass. Each position is scrolled into view because
        // RecyclerView binds holders only for rows on screen. An unbound row gives a null holder
        // and is skipped, and the first matching row is clicked.
        for (int position = 0; position < recycler.getAdapter().getItemCount(); position++) {
            recycler.scrollToPosition(position);
            Host.idle();
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            if (holder != null) {
                holder.itemView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            }
            if (!found.isEmpty()) {
                holder.itemView.performClick();
                Host.idle();
                return;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /**
     * A finger pulls the list down and lets go: the layout shows its spinner and calls its
     * refresh listener (as it does once its spinner has animated into place).
     */
    public static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // SwipeRefreshLayout has no getter for its listener, so the private field is read by
        // reflection; a renamed field throws NoSuchFieldException. If no listener was set, the
        // cast yields null and onRefresh throws NullPointerException.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is shown first, as the layout does before it calls the listener; calling
        // onRefresh directly skips the animation.
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        Host.idle();
    }

    /** The texts of the text views now shown in the activity's window, in layout order. */
    public static java.util.List<String> shownTexts(Activity activity) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, java.util.List<String> texts) {
        // isShown also checks ancestors, so a hidden branch is skipped whole. The walk is
        // pre-order: a title followed by a group of two labels gives [title, label1, label2].
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The user answers the app's request for the camera on Android's permission screen, which hands its result back. */
    public static void answerCamera(Activity activity, boolean allow) {
        // The permission request shows up as a started activity. Only CAMERA may have been asked
        // for.
        Intent screen = SettingsJobsTest.nextStarted();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, screen.getAction());
        String[] asked = screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked));
        if (allow) {
            // The grant goes on the application before the result is delivered, so a later
            // permission check agrees with the result array; when denied, nothing is granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        Host.idle();
    }
}
