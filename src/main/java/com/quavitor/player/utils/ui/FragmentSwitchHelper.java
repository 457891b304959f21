package com.quavitor.player.utils.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Fragment transactions used by the screens. A "next" fragment replaces the screen in the nearest
 * TaskFragment (or, without one, the given fragment in its own container) and goes onto that back
 * stack; each back stack entry is named by the tag of the screen it replaced, so throwOut can
 * return to a screen by its class. Tags are the fragment class names.
 */
public class FragmentSwitchHelper {

    /**
     * A fragment that wants the back key before the default handling.
     */
    public interface BackListener {
        /**
         * @return true when the key was consumed.
         */
        boolean handleBackKey();
    }

    public static String getFragmentTag(Class<? extends Fragment> fragmentClass) {
        return fragmentClass.getName();
    }

    public static String getFragmentTag(Fragment fragment) {
        return getFragmentTag(fragment.getClass());
    }

    public static void showNextFragment(Fragment fragment, Fragment nextFragment) {
        Fragment current = getTaskScreen(fragment);
        current.getParentFragmentManager().beginTransaction()
                .replace(current.getId(), nextFragment, getFragmentTag(nextFragment))
                .addToBackStack(getFragmentTag(current))
                .commit();
    }

    /**
     * The screen shown in the nearest TaskFragment at or above the fragment; without a
     * TaskFragment, the fragment itself.
     */
    private static Fragment getTaskScreen(Fragment fragment) {
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (f instanceof TaskFragment) {
                return ((TaskFragment) f).getCurrentFragment();
            }
        }
        return fragment;
    }

    /**
     * Replaces the fragment in its container without a back stack entry.
     */
    public static void replaceFragment(Fragment fragment, Fragment newFragment, boolean allowStateLoss) {
        commit(fragment.getParentFragmentManager().beginTransaction()
                .replace(fragment.getId(), newFragment, getFragmentTag(newFragment)), allowStateLoss);
    }

    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().add(containerId, fragment, getFragmentTag(fragment)).commit();
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment, boolean allowStateLoss) {
        commit(fragmentManager.beginTransaction().remove(fragment), allowStateLoss);
    }

    public static void showDialogFragment(Fragment parent, DialogFragment dialog) {
        dialog.show(parent.getChildFragmentManager(), getFragmentTag(dialog));
    }

    public static void addChild(FragmentActivity activity, Fragment child, int containerId) {
        showFragment(activity.getSupportFragmentManager(), child, containerId);
    }

    public static void addChild(Fragment parent, Fragment child, int containerId) {
        showFragment(parent.getChildFragmentManager(), child, containerId);
    }

    public static void replaceChild(Fragment parent, int containerId, Fragment child) {
        parent.getChildFragmentManager().beginTransaction().replace(containerId, child, getFragmentTag(child)).commit();
    }

    public static void removeChild(Fragment parent, Fragment child, boolean allowStateLoss) {
        removeFragment(parent.getChildFragmentManager(), child, allowStateLoss);
    }

    public static <T extends Fragment> T getChild(Fragment parent, Class<T> childClass) {
        return childClass.cast(parent.getChildFragmentManager().findFragmentByTag(getFragmentTag(childClass)));
    }

    /**
     * Pops the back stack of the fragment's manager down to the screen of the given class, which
     * shows again.
     */
    public static void throwOut(Fragment fragment, Class<? extends Fragment> targetClass) {
        fragment.getParentFragmentManager().popBackStack(getFragmentTag(targetClass), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * One back step that bypasses any BackListener: pops the fragment's back stack, or finishes
     * the activity when that stack is empty.
     */
    public static void forceBackStep(Fragment fragment) {
        FragmentManager fragmentManager = fragment.getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            fragment.requireActivity().finish();
        }
    }

    /**
     * Loader callbacks must not change fragments directly, so the back press is posted.
     */
    public static void goBackFromLoaderCallBack(View view, final FragmentActivity activity) {
        view.post(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        });
    }

    /**
     * The shown children get the key first (innermost first), then the fragment if it is a
     * BackListener, then the fragment's own child back stack is popped.
     *
     * @return true when the key was consumed.
     */
    public static boolean handleBack(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        FragmentManager childManager = fragment.getChildFragmentManager();
        for (Fragment child : childManager.getFragments()) {
            if (child.isResumed() && !child.isHidden() && handleBack(child)) {
                return true;
            }
        }
        if (fragment instanceof BackListener && ((BackListener) fragment).handleBackKey()) {
            return true;
        }
        if (childManager.getBackStackEntryCount() > 0) {
            childManager.popBackStack();
            return true;
        }
        return false;
    }

    private static void commit(FragmentTransaction transaction, boolean allowStateLoss) {
        if (allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }
}
