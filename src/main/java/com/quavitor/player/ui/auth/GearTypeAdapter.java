/*
 * Adapts a list of GearType entries for a spinner-style list and inserts a placeholder row at
 * position 0, ahead of the real items. getCount, getItem, isEnabled and getPosition all shift
 * indices by one, so adapter position p maps to list index p - 1. getView draws the placeholder as
 * empty text with a hint. getDropDownView reuses that view and swaps the hint for a fixed string
 * resource. A separate list of brand strings, built once in the constructor, serves lookups by
 * brand.
 */
package com.quavitor.player.ui.auth;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.obj.GearType;

import java.util.ArrayList;
import java.util.List;

public class GearTypeAdapter extends ArrayAdapter<GearType> {
    /**
     * Holds the brand of each gear in list order, so index i here matches list index i; it is
     * filled only in the constructor.
     */
    private ArrayList<String> brands;
    private String nothingSelectedText;

    public GearTypeAdapter(Context context, String nothingSelectedText, List<GearType> gearList) {
        super(context, R.layout.list_item, R.id.text, gearList);
        this.nothingSelectedText = nothingSelectedText;
        initBrandsList(gearList);
    }
    
    private void initBrandsList(List<GearType> gearList) {
        brands = new ArrayList<>(gearList.size());
        for (GearType currentGear : gearList) {
            brands.add(currentGear.getBrand());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item, parent, false);
        }
        
        // Position 0 is the placeholder; the text is cleared before the hint is set because a
        // recycled view may still show a brand.
        if(position == 0) {
            TextView textView = (TextView) convertView;
            textView.setText(null);
            textView.setHint(Html.fromHtml("<font color='#909090'>" + nothingSelectedText
                + "</font> "));
        } else {
            // getItem already subtracts one, so position 1 shows the first gear in the list.
            GearType gear = getItem(position);
            ((TextView) convertView).setText(gear.getBrand());
        }
        return convertView;
     }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = getView(position, convertView, parent);
        
        if(position == 0){
            TextView textView = (TextView) view;
            textView.setText(null);
            textView.setHint(R.string.select_gear_brand);
        }
        
        return view;
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public GearType getItem(int position) {
        // Position 0 yields null; position 3, for example, returns list element 2.
        return position == 0 ? null : super.getItem(position - 1);
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling row 0 stops the placeholder from being picked as a real choice.
        return position != 0;
    }

    /**
     * Finds index of provided brand in gear list and returns it's position in adapter.
     * 
     * @param brand Gear brand
     * @return Position of found gear brand. Or 0 in case brand not found.
     */
    public int getPosition(String brand) {
        int index = brands.indexOf(brand);
        // Pre-increment turns a list index into an adapter position: a brand at index 2 gives 3,
        // and a miss (-1) gives 0, the placeholder.
        return index >= 0 ? ++index : 0;
    }
}
