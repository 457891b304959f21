/*
 * Page-indicator adapter that shows one ImageFragment per image resource id, each built with the
 * same slide layout; the page count is the length of the images array.
 */
package com.quavitor.player.common.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quavitor.player.common.widgets.ImageFragment;

public class ImagesPageControlAdapter extends PageControlAdapter {
	
	private int[] images;
	private int slideLayoutResID;

	public ImagesPageControlAdapter(FragmentManager fm, int[] images, int slideLayoutResID) {
		super(fm);
		
		this.images = images;
		this.slideLayoutResID = slideLayoutResID;
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Position indexes the array directly, so it must lie within zero to length minus one.
		return ImageFragment.newInstance(images[position], slideLayoutResID);
	}
}
