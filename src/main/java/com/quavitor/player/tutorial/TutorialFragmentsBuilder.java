/*
 * Builds the ordered page list for the tutorial pager. Three content pages share
 * TutorialAverageFragment, and each gets a bundle of banner, title and message resource ids. The
 * finish page, with an empty bundle, comes last. List order is page order, so the last index is
 * always the finish page.
 */
package com.quavitor.player.tutorial;

import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.utils.ui.PreConfiguredFragmentFactory;

import java.util.ArrayList;
import java.util.List;

public class TutorialFragmentsBuilder {

    public static List<PreConfiguredFragmentFactory> getTutorialFragmentsFactories() {
        // A capacity of 4 matches the four pages added below; adding more pages only grows the
        // list.
        List<PreConfiguredFragmentFactory> resultList = new ArrayList<>(4);
        resultList.add(new PreConfiguredFragmentFactory(TutorialAverageFragment.class, buildArgumentsForAverageFragment(R.drawable.tutorial_image_homecourt, R.string.homecourt, R.string.tutorial_message_homecourt)));
        resultList.add(new PreConfiguredFragmentFactory(TutorialAverageFragment.class, buildArgumentsForAverageFragment(R.drawable.tutorial_image_shoot, R.string.shoot, R.string.tutorial_message_shoot)));
        resultList.add(new PreConfiguredFragmentFactory(TutorialAverageFragment.class, buildArgumentsForAverageFragment(R.drawable.tutorial_image_stats, R.string.stats, R.string.tutorial_message_stats)));
        resultList.add(new PreConfiguredFragmentFactory(TutorialFinishFragment.class, new Bundle()));
        return resultList;
    }

    /**
     * Packs the three drawable and string resource ids as int extras under the
     * TutorialAverageFragmentKeys key strings.
     */
    private static Bundle buildArgumentsForAverageFragment(int bannerResId, int titleResId, int messageResId) {
        Bundle bundle = new Bundle();
        bundle.putInt(TutorialAverageFragmentKeys.KEY_BANNER.getKey(), bannerResId);
        bundle.putInt(TutorialAverageFragmentKeys.KEY_TITLE.getKey(), titleResId);
        bundle.putInt(TutorialAverageFragmentKeys.KEY_MESSAGE.getKey(), messageResId);
        return bundle;
    }
}
