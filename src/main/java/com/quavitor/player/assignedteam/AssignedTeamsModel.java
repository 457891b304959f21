/*
 * Loads the teams that have no virtual camp id from the content provider as AssignedTeam objects.
 * The operation queries through the private helper, copies each cursor row into the list, wraps
 * read failures in ModelOperationException and closes the cursor on every path.
 */
package com.quavitor.player.assignedteam;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContentResolverCompat;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.util.ArrayList;
import java.util.List;

public class AssignedTeamsModel {

    /**
     * A null projection returns all columns; no selection arguments or sort order are given, so
     * rows arrive in the provider's order.
     */
    private static AssignedTeamsCursor getAssignedTeamCursor(Context context) {
        final Cursor query = ContentResolverCompat.query(context.getContentResolver(),
                ASSIGNED_TEAMS_STORAGE.ASSIGNED_TEAMS_URI, null,
                ASSIGNED_TEAMS_STORAGE.SELECTION, null, null, null);
        return new AssignedTeamsCursor(query);
    }

    public static class GetAssignedTeamsOperation implements ModelOperation<List<AssignedTeam>> {
        @Override
        public List<AssignedTeam> perform(Context context) throws ModelOperationException {
            List<AssignedTeam> assignedTeams = new ArrayList<>();
            AssignedTeamsCursor assignedTeamCursor = getAssignedTeamCursor(context);
            try {
                // The cursor starts before the first row, so an empty result yields an empty list.
                while (assignedTeamCursor.moveToNext()) {
                    assignedTeams.add(new AssignedTeam(assignedTeamCursor.getTeamId(), assignedTeamCursor.getTeamName()));
                }
            } catch (Exception e) {
                throw new ModelOperationException(e);
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                assignedTeamCursor.close();
            }
            return assignedTeams;
        }
    }

    private static final class ASSIGNED_TEAMS_STORAGE {
        private static final Uri ASSIGNED_TEAMS_URI = QuaviTorContract.contentUri(QuaviTorContract.AssignedTeamsFilterQueryModified.class);
        // Only teams without a virtual camp id
        private static final String SELECTION = "VIRTUAL_CAMP_ID is null ";
    }

}
