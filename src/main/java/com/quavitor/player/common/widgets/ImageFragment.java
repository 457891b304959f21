/*
 * Shows one drawable in an ImageView inflated from a layout the caller chooses. newInstance stores
 * both resource ids in the arguments bundle, which survives recreation, and onCreateView reads
 * them back; the layout's root must be an ImageView or the cast fails.
 */
package com.quavitor.player.common.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class ImageFragment extends Fragment {
    private static final String NAMESPACE = ImageFragment.class.getName();
    /**
     * Keys are prefixed with the class name so they cannot clash with other entries in a Bundle.
     */
    private static final String IMAGE_RESOURCE_ID = ImageFragment.NAMESPACE.concat("IMAGE_RESOURCE_ID");
    private static final String IMAGE_VIEW_LAYOUT = ImageFragment.NAMESPACE.concat("IMAGE_VIEW_LAYOUT");

    public static ImageFragment newInstance(int imageResourceId, int imageViewLayoutId) {
        ImageFragment imageFragment = new ImageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(IMAGE_RESOURCE_ID, imageResourceId);
        arguments.putInt(IMAGE_VIEW_LAYOUT, imageViewLayoutId);
        imageFragment.setArguments(arguments);
        return imageFragment;
    }

    /**
     * Required by the framework to recreate the fragment; arguments are restored separately.
     */
    public ImageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView imageView = (ImageView) inflater.inflate(getArguments().getInt(IMAGE_VIEW_LAYOUT), container, false);
        imageView.setImageResource(getArguments().getInt(IMAGE_RESOURCE_ID));
        return imageView;
    }
}
