/*
 * Shows the tutorial pages in a ViewPager fed by TutorialFragmentsBuilder, with left and right
 * arrow buttons as an alternative to swiping. A page-change listener hides the left arrow on the
 * first page and the right arrow on the last page. The arrow handlers move one page and ignore
 * moves past either end. The adapter creates each page from its factory on demand through the
 * child fragment manager, so the pages are nested inside this fragment.
 */
package com.quavitor.player.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavitor.player.R;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.ui.PreConfiguredFragmentFactory;

import java.util.List;

public class TutorialPagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_tutorial, null);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager is used because the pages live inside this fragment, not
        // directly in the activity.
        final TutorialPagerFragmentAdapter adapter = new TutorialPagerFragmentAdapter(view.getContext(), getChildFragmentManager(), TutorialFragmentsBuilder.getTutorialFragmentsFactories());
        final ViewPager pager = (ViewPager) view.findViewById(R.id.tutorial_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With four pages, position 0 hides the left arrow and position 3 (count - 1)
                // hides the right one, while positions 1 and 2 show both. ViewPager does not call
                // this for the initial page after setAdapter, so arrow visibility on first display
                // comes from the layout.
                ViewUtils.changeVisibilityVisible(view, R.id.tutorial_left_arrow, position > 0);
                ViewUtils.changeVisibilityVisible(view, R.id.tutorial_right_arrow, position != adapter.getCount() - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        View leftArrow = view.findViewById(R.id.tutorial_left_arrow);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToMoveInLeft(pager, adapter.getCount());
            }
        });

        View rightArrow = view.findViewById(R.id.tutorial_right_arrow);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToMoveInRight(pager, adapter.getCount());
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps created pages in the fragment manager and calls getItem only for
     * positions with no existing fragment.
     */
    private class TutorialPagerFragmentAdapter extends FragmentPagerAdapter {

        private Context context;
        private List<PreConfiguredFragmentFactory> factories;

        TutorialPagerFragmentAdapter(Context context, FragmentManager fm, List<PreConfiguredFragmentFactory> factories) {
            super(fm);
            this.context = context;
            this.factories = factories;
        }

        @Override
        public Fragment getItem(int position) {
            return factories.get(position).createInstance(context);
        }

        @Override
        public int getCount() {
            // A null factory list yields an empty pager instead of throwing.
            return factories != null ? factories.size() : 0;
        }
    }

    private void tryToMoveInLeft(ViewPager pager, int count) {
        int current = pager.getCurrentItem();
        int left = current - 1;
        // Stops when the current index is out of range or already the first page. For example,
        // current 0 gives left -1, so nothing moves.
        if (current >= count || current == -1 || left < 0) {
            return;
        }
        pager.setCurrentItem(left);
    }

    private void tryToMoveInRight(ViewPager pager, int count) {
        int current = pager.getCurrentItem();
        int right = current + 1;
        // With count 4, current 3 gives right 4 and stops, so the finish page is never passed.
        if (current >= count || current == -1 || right >= count) {
            return;
        }
        pager.setCurrentItem(right);
    }
}
