/*
 * Shows one static tutorial page. onCreateView inflates its layout, and onViewCreated fills the
 * banner, title and message from three resource ids in the fragment's arguments. The fragment
 * keeps no state of its own, so the page is fully defined by the arguments its creator sets.
 */
package com.quavitor.player.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;

/**
 * One info page of the tutorial: a banner image, a title and a message, each given as a resource
 * id under the TutorialAverageFragmentKeys names.
 */
public class TutorialAverageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager, which adds the view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tutorial_average, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three keys must hold resource ids, and getArguments() is null when no arguments were
        // set.
        Bundle args = getArguments();
        ((ImageView) view.findViewById(R.id.banner_image)).setImageResource(args.getInt(TutorialAverageFragmentKeys.KEY_BANNER.getKey()));
        ((TextView) view.findViewById(R.id.title)).setText(args.getInt(TutorialAverageFragmentKeys.KEY_TITLE.getKey()));
        ((TextView) view.findViewById(R.id.message_text)).setText(args.getInt(TutorialAverageFragmentKeys.KEY_MESSAGE.getKey()));
    }
}
