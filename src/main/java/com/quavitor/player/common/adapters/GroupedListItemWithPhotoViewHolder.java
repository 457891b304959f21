/*
 * View holder for grouped rows that also show a photo, adding the photo icon and the photo's
 * progress bar to the header and base row views.
 */
package com.quavitor.player.common.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavitor.player.R;

public class GroupedListItemWithPhotoViewHolder extends GroupedListItemViewHolder {
	public ImageView icon;
	public ProgressBar progressView;
	
	public GroupedListItemWithPhotoViewHolder(View rootView) {
		super(rootView);
		
		this.icon = (ImageView) rootView.findViewById(R.id.icon);
		this.progressView = (ProgressBar) rootView.findViewById(R.id.photo_progress_view);
	}
}
