/*
 * Extends a drill definition with its set of position codes and its shot locations, and queues all
 * of them for the local cache in one batch. saveToCache lets the parent queue its own row first.
 * It then queues a delete and then inserts for the position rows, and a delete and then per-shot
 * saves for the shots, so each save replaces the drill's child rows instead of adding to them.
 * Operations are only appended to the caller's list; nothing is applied here.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DrillDefinitionDetails extends DrillDefinition {

    /**
     * A HashSet, so a code added twice is stored once, and iteration order is not the order in
     * which codes were added.
     */
    private Set<String> positions = new HashSet<>();
    private ShotInfo[] shotLocations;

    @Override
    protected ContentValues toContentValuesObj() {
        // Keeps every parent column and only adds the IS_FULLY_LOADED flag, set to true for rows
        // written from this class.
        ContentValues cv = super.toContentValuesObj();

        cv.put("IS_FULLY_LOADED", true);
        return cv;
    }

    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> operations) {
        String idSelection = "DRILL_DEFINITION_ID = ?";

        ContentProviderOperation cpo = super.saveToCache(context, operations);

        // The delete sits before the inserts in the list, so when the batch runs in order the
        // drill's old position rows are gone before the new ones land.
        operations.add(ContentProviderOperation.newDelete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.DrillDefinitionPositionsTable.class))
                .withSelection(idSelection, new String[]{getId()})
                .build());
        if (positions != null && positions.size()>0) {
            for (ContentValues cv : getDrillPositionsContentValues()) {
                operations.add(ContentProviderOperation.newInsert(
                        QuaviTorContract.contentUriNoNotify(QuaviTorContract.DrillDefinitionPositionsTable.class))
                        .withValues(cv)
                        .build());
            }
        }
        operations.add(ContentProviderOperation.newDelete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.ShotTable.class))
                .withSelection("DRILL_DEFINITION_ID = ?", new String[]{getId()})
                .build());
        if (shotLocations != null && shotLocations.length > 0) {
            for (ShotInfo shotInfo : shotLocations) {
                // Each shot is stamped with this drill's id before it queues its own operations,
                // so a shot passed in without an id still links to this drill.
                shotInfo.setDrillDefinitionId(getId());
                shotInfo.saveToCache(context, operations);
            }
        }
        return cpo;
    }

    private ContentValues[] getDrillPositionsContentValues() {
        // Returns null on an empty set; saveToCache checks the size first, so it never iterates a
        // null result.
        if (positions == null || positions.size() == 0) return null;

        ContentValues[] cv = new ContentValues[positions.size()];
        int position = 0;
        for (String code : positions) {
            ContentValues cv1 = new ContentValues();
            cv1.put("DRILL_DEFINITION_ID", getId());
            cv1.put("POSITION_CODE", code);
            cv[position] = cv1;
            position++;
        }
        return cv;
    }

    public ShotInfo[] getShotLocations() {
        return shotLocations;
    }

    public void setShotLocations(ShotInfo[] shotLocations) {
        this.shotLocations = shotLocations;
    }

    public String[] getPositions() {
        return positions.toArray(new String[positions.size()]);
    }

    public void setPositions(String[] positions) {
        this.positions = new HashSet<>(Arrays.asList(positions));
    }

    public void addPosition(String positionCode) {
        positions.add(positionCode);
    }
}
