/*
 * Extends the basic row holder with the photo icon and its loading progress bar;
 * UsersCursorAdapter hands both to the image downloader when binding a row.
 */
package com.quavitor.player.common.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavitor.player.R;

public class ListItemWithPhotoViewHolder extends ListItemViewHolder {
	public ImageView icon;
	public ProgressBar loadingProgress;
	
	public ListItemWithPhotoViewHolder(View rootView) {
		super(rootView);
		
		icon = (ImageView) rootView.findViewById(R.id.icon);
        this.loadingProgress = (ProgressBar) rootView.findViewById(R.id.photo_progress_view);
	}
}
