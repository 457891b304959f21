package com.quavitor.player.utils.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.quavitor.player.R;

/**
 * Hosts one task (a tab or a flow): it starts with a root fragment of the class given in its
 * arguments, and the screens FragmentSwitchHelper.showNextFragment pushes from inside it go onto
 * its own child back stack, which FragmentSwitchHelper.handleBack pops.
 */
public class TaskFragment extends Fragment {

    private static final String KEY_ROOT_FRAGMENT_CLASS = "root_fragment_class";

    public static TaskFragment create(Class<? extends Fragment> rootFragmentClass) {
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(getArguments(rootFragmentClass));
        return fragment;
    }

    /**
     * Arguments for a TaskFragment created by others (e.g. a FragmentTabHost).
     */
    public static Bundle getArguments(Class<? extends Fragment> rootFragmentClass) {
        Bundle args = new Bundle();
        args.putString(KEY_ROOT_FRAGMENT_CLASS, rootFragmentClass.getName());
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created task gets its screens back from the child fragment manager's saved state.
        if (savedInstanceState == null) {
            String rootClassName = getArguments().getString(KEY_ROOT_FRAGMENT_CLASS);
            FragmentSwitchHelper.addChild(this, Fragment.instantiate(getContext(), rootClassName), R.id.task_fragment_container);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout taskContainer = new FrameLayout(inflater.getContext());
        taskContainer.setId(R.id.task_fragment_container);
        taskContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return taskContainer;
    }

    /**
     * The screen the task shows now.
     */
    Fragment getCurrentFragment() {
        return getChildFragmentManager().findFragmentById(R.id.task_fragment_container);
    }
}
