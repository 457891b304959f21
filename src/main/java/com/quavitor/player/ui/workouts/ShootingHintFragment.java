package com.quavitor.player.ui.workouts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quavitor.player.R;

/**
 * Full-screen hint layer added over the activity content. The framework action bar is hidden while
 * the layer is shown.
 */
public class ShootingHintFragment extends Fragment {

    public static final String TAG = ShootingHintFragment.class.getSimpleName();

    private FragmentActivity activity;

    public static ShootingHintFragment newInstance() {
        return new ShootingHintFragment();
    }

    /**
     * Use this method to show the fragment. hide() relies on the activity stored here, or by onCreate
     * when the framework recreates the fragment.
     * commitAllowingStateLoss lets it show after state is saved, and in that case the layer is not
     * restored.
     */
    public void show(FragmentActivity activity) {
        this.activity = activity;
        if(activity.getActionBar() != null){
            activity.getActionBar().hide();
        }

        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, this, TAG)
                .commitAllowingStateLoss();
    }

    /**
     * The action bar is shown again after the fragment's removal is committed.
     */
    private void hide(FragmentManager fm) {
        fm.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
        if(activity.getActionBar() != null){
            activity.getActionBar().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so they don't reach the views underneath.
                return true;
            }
        });

        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide(activity.getSupportFragmentManager());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shooting_hint_layout, container, false);
    }

}
