/*
 * Spinner-style adapter over a list of PositionType objects, showing each item's value text in one
 * layout for the closed view and another for the dropdown. Both paths share
 * createViewFromResource, which reuses a recycled view when one is given and otherwise inflates
 * the chosen layout. getPositionInList maps a type key back to its index in the list.
 */
package com.quavitor.player.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.obj.PositionType;

import java.util.List;

public class PositionTypeAdapter extends BaseAdapter {
	private List<PositionType> positionTypes;
	private Context context;
	private int resourceView;
    private int dropdownResource;
	
	public PositionTypeAdapter(Context context, int resourceView, int dropdownResource, List<PositionType> positionTypes) {		
		this.context = context;
		this.positionTypes = positionTypes;
        this.resourceView = resourceView;
        this.dropdownResource = dropdownResource;
	}
	
	public PositionTypeAdapter(Context context, List<PositionType> positionTypes) {
        this(context, R.layout.list_item, R.layout.list_item, positionTypes);
    }
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		return createViewFromResource(position, v, resourceView, parent);
	}
	
	@Override
	public View getDropDownView(int position, View v, ViewGroup parent) {
		return createViewFromResource(position, v, dropdownResource, parent);
	}
	
	private View createViewFromResource(int position, View convertView, int resource, ViewGroup parent) {
		View view;
		TextView text;
				
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(resource, parent, false);
        } else {
            view = convertView;
        }
		// The layout's root must itself be a TextView, since the whole row is cast and used as the
		// label.
		text = (TextView) view;
		
		PositionType pt = getItem(position);
		text.setText(pt.getValue());
		
		return view;
	}

	@Override
	public int getCount() {
		return positionTypes.size();
	}

	@Override
	public PositionType getItem(int position) {
		return positionTypes.get(position);
	}
	
	/**
	 * Returns the index of the first type whose key matches, or 0 when the key is null or not in
	 * the list, so an unknown key selects the first entry.
	 */
	public int getPositionInList(String positionTypeKey) {
		int position = 0;
		
		if (positionTypeKey == null) {
			return position;
		}
		
		for (PositionType pt : positionTypes) {
			if (pt.getKey().equals(positionTypeKey)) {
				return position;
			}
			
			position++;
		}
		
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
