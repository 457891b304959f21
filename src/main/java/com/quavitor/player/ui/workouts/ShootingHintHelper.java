/*
 * Builds and removes a full-window hint overlay and collects the screen rectangles of the controls
 * it highlights. Callers report each control's left, top, width and height. The helper turns these
 * into Rects, keeps them, and pushes all of them to its ShootingHintView whenever one changes or
 * the overlay is created, so positions may arrive before or after createUserHint.
 * closeUserHintAlert detaches the overlay, clears the inflated view so it can be built again, and
 * tells the single registered listener.
 */
package com.quavitor.player.ui.workouts;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavitor.player.R;
import com.quavitor.player.utils.MediaUtils;

public class ShootingHintHelper {

    /**
     * Set to true by createUserHint and cleared by closeUserHintAlert; the adapter reads it to
     * decide whether to show the new icon.
     */
    private boolean active;

    private View userHintView;
    private ShootingHintView hintCanvasView;

    private OnHintCloseListener onHintCloseListener;

    private Rect filtersRect;
    private Rect searchRect;
    private Rect featuredRect;
    private Rect newItemRect;
    private Rect starRect;

    public boolean isActive() {
        return active;
    }

    public void setOnHintCloseListener(OnHintCloseListener onHintCloseListener) {
        this.onHintCloseListener = onHintCloseListener;
    }

    public void createUserHint(final Activity activity) {
        // This guard stops a second call from stacking another overlay while one is attached.
        if (userHintView == null) {
            userHintView = View.inflate(activity, R.layout.shooting_hint_layout, null);
            Button closeBtn = (Button) userHintView.findViewById(R.id.close_btn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeUserHintAlert(activity);
                }
            });
            // Any touch on the overlay closes it, and returning true consumes the touch so it does
            // not reach the views underneath.
            userHintView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closeUserHintAlert(activity);
                    return true;
                }
            });
            FrameLayout userHintLayout = (FrameLayout) userHintView.findViewById(R.id.content_layout);
            hintCanvasView = new ShootingHintView(activity);
            userHintLayout.addView(hintCanvasView);

            // Pushes rectangles that were reported before the overlay existed.
            updateValues();

            active = true;

            // The bottom padding keeps the overlay's content above the on-screen navigation
            // buttons.
            int softButtonBarHeight = MediaUtils.getSoftButtonsBarHeight(activity);
            userHintView.setPadding(0, 0, 0, softButtonBarHeight);

            // Attaching to the decor root lays the overlay over the whole window, which matches
            // the screen coordinates the rectangles use.
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(userHintView, params);

            active = true;
        }
    }

    private void updateValues() {
        if (hintCanvasView != null) {
            // The search icon rectangle is what the view draws as its filter icon.
            hintCanvasView.setFilterIconRect(searchRect);
            hintCanvasView.setFeaturedWorkoutRect(featuredRect);
            hintCanvasView.setNewItemRect(newItemRect);
            hintCanvasView.setStarIconRect(starRect);
            hintCanvasView.setFiltersRect(filtersRect);
        }
    }

    public void setSearchIconValues(int left, int top, int width, int height) {
        // Width and height become right and bottom, e.g. left 40, top 100, width 24 and height 24
        // give Rect(40, 100, 64, 124).
        searchRect = new Rect(left, top, width + left, height + top);
        updateValues();
    }

    public void setFeaturedWorkoutValues(int left, int top, int width, int height) {
        featuredRect = new Rect(left, top, width + left, height + top);
        updateValues();
    }

    public void setNewItemValues(int left, int top, int width, int height) {
        newItemRect = new Rect(left, top, width + left, height + top);
        updateValues();
    }

    public void setStarIconValues(int left, int top, int width, int height) {
        starRect = new Rect(left, top, width + left, height + top);
        updateValues();
    }

    public void setFiltersLayoutValues(int left, int top, int width, int height) {
        filtersRect = new Rect(left, top, width + left, height + top);
        updateValues();
    }

    public void calculateStatusBarHeight(Window window) {
        Rect rectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible display frame is taken as the status bar height; it is passed on
        // only if the overlay view exists, so this call must follow createUserHint.
        int statusBarHeight = rectangle.top;

        if (hintCanvasView != null) {
            hintCanvasView.setStatusBarHeight(statusBarHeight);
        }
    }

    public void closeUserHintAlert(Activity activity) {
        if (userHintView != null) {
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            rootView.removeView(userHintView);
            // Nulling the view lets createUserHint build a fresh overlay later; the listener runs
            // before active is cleared.
            userHintView = null;
            if (onHintCloseListener != null) {
                onHintCloseListener.onClose();
            }
            active = false;
        }
    }

    public interface OnHintCloseListener {
        void onClose();
    }

}
