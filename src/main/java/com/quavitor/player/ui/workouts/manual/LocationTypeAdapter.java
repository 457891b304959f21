/*
 * Array adapter of location types using a default spinner row layout, which can also look up an
 * item's position by its key string.
 */
package com.quavitor.player.ui.workouts.manual;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.quavitor.player.R;
import com.quavitor.player.obj.LocationType;

import java.util.List;

public class LocationTypeAdapter extends ArrayAdapter<LocationType> {
    /**
     * The same list handed to the super constructor, kept for the key search.
     */
    private List<LocationType> locations;

    public LocationTypeAdapter(
            Context context,
            int resource,
            int textViewResourceId,
            List<LocationType> objects) {
        super(context, resource, textViewResourceId, objects);
        this.locations = objects;
    }

    public LocationTypeAdapter(Context context, List<LocationType> objects) {
        this(context, R.layout.location_spinner_item, R.id.text, objects);
    }

    /**
     * Scans in list order and returns the adapter position of the first type whose key equals
     * locationKey, or -1 if none does; a null key matches nothing and gives -1.
     */
    public int getPosition(String locationKey){
        for (LocationType locationType : locations) {
            if(locationType.getKey().equals(locationKey))
                return this.getPosition(locationType);
        }

        return -1;
    }
}
