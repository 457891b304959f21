/*
 * Static helpers that look up a view by id under a parent view, a fragment's root or an activity,
 * and read or change it. They cast instead of checking types, so a wrong id or type fails where it
 * is used. Reading and writing text dispatches to TextField first, then TextView, so the string
 * and date helpers work on both kinds. Several entry points are thin aliases of the visibility
 * setters. No state is kept.
 */
package com.quavitor.player.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Date;

/**
 * Helpers that find a child of a parent view by id and change it. A child holding text is either a
 * TextView or a TextField (such as InputField).
 */
public class ViewUtils {

    /**
     * A view that holds text without being a TextView.
     */
    public interface TextField {
        CharSequence getText();

        void setText(CharSequence text);

        void setText(int resid);
    }

    /**
     * The unchecked cast means a wrong T throws ClassCastException at the caller's assignment, not
     * here. This only works while getView() returns the fragment's root, between onCreateView and
     * onDestroyView.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Fragment fragment, int id) {
        return (T) fragment.getView().findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(FragmentActivity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static View findViewByID(Fragment fragment, int id) {
        return getView(fragment, id);
    }

    /**
     * applyDimension returns a float and the cast truncates it, e.g. 3 dp at density 1.5 gives
     * 4.5, returned as 4.
     */
    public static int getPixels(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * VISIBLE or GONE.
     */
    public static void changeVisibility(View parent, int id, boolean visible) {
        // The id must exist under parent, since findViewById returns null otherwise.
        parent.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void switchVisibilityToGone(View parent, int id, boolean visible) {
        changeVisibility(parent, id, visible);
    }

    /**
     * VISIBLE or INVISIBLE, so the hidden view keeps its layout space.
     */
    public static void changeVisibilityVisible(View parent, int id, boolean visible) {
        parent.findViewById(id).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public static void changeVisibilityInvisible(View parent, int id, boolean visible) {
        changeVisibilityVisible(parent, id, visible);
    }

    public static void display(View parent, int id) {
        changeVisibility(parent, id, true);
    }

    public static void remove(View parent, int id) {
        changeVisibility(parent, id, false);
    }

    public static CharSequence getText(View parent, int id) {
        View view = parent.findViewById(id);
        // A view that is neither a TextField nor a TextView throws ClassCastException.
        return view instanceof TextField ? ((TextField) view).getText() : ((TextView) view).getText();
    }

    public static String getString(View parent, int id) {
        return StringUtils.textToString(getText(parent, id));
    }

    /**
     * Null for an empty field; the text is in DateAdapter's format.
     */
    public static Date getDate(View parent, int id) {
        return DateAdapter.dateFromText(getString(parent, id));
    }

    public static void setDate(View parent, int id, Date date) {
        // Formats with DateAdapter, the same class getDate reads with.
        setText(parent, id, DateAdapter.dateToText(date));
    }

    public static void setText(View parent, int id, CharSequence text) {
        View view = parent.findViewById(id);
        if (view instanceof TextField) {
            ((TextField) view).setText(text);
        } else {
            ((TextView) view).setText(text);
        }
    }

    public static void setText(View parent, int id, int textResID) {
        // Context.getText keeps any styling spans in the string resource.
        setText(parent, id, parent.getContext().getText(textResID));
    }

    public static void setText(View parent, int id, int formatResID, Object... formatArgs) {
        // formatArgs fill the resource's placeholders, e.g. "%1$d points" with 5 gives "5 points";
        // getString returns plain text, so styling is dropped.
        setText(parent, id, parent.getContext().getString(formatResID, formatArgs));
    }

    public static void setFont(View parent, int id, int fontResID) {
        // Unlike the text helpers, this needs a real TextView; a TextField that isn't one fails
        // here.
        TextView view = parent.findViewById(id);
        view.setTypeface(ResourcesCompat.getFont(parent.getContext(), fontResID));
    }

    public static void setImageResource(View parent, int id, int drawableResID) {
        ((ImageView) parent.findViewById(id)).setImageResource(drawableResID);
    }

    public static void setImageDrawable(View parent, int id, Drawable drawable) {
        ((ImageView) parent.findViewById(id)).setImageDrawable(drawable);
    }
}
