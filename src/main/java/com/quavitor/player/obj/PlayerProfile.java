/*
 * Bundles a user, their biometrics, their gear and two team lists into one object that can be
 * passed through a Parcel and written to the local cache. saveToCache does not run anything
 * itself: it appends content provider operations to the caller's list, and the caller applies that
 * list as a batch. The team lists sit in a nested holder so both can be parcelled as one nullable
 * value. writeToParcel and fromParcel must keep the same field order: user, biometrics, gear,
 * teams.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.User;

import java.util.ArrayList;
import java.util.List;

public class PlayerProfile implements Parcelable, CacheEntity {

    private User user;
    private PlayerBiometrics playerBiometrics;
    private PlayerGear playerGear;
    private PlayerTeams playerTeams;

    /**
     * Not written by writeToParcel, so a profile rebuilt from a Parcel always starts with this
     * back at true.
     */
    private transient boolean saveUserToCache = true;

    @SuppressWarnings("UnusedDeclaration")
    public void setSaveUserToCache(boolean saveUserToCache) {
        this.saveUserToCache = saveUserToCache;
    }

    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> ops) {
        // The user's own operations go first, and are skipped when there is no user or the caller
        // has turned user saving off.
        if(user != null && saveUserToCache) {
            user.saveToCache(context, ops);
        }

        if(playerGear != null) {
            playerGear.saveToCache(context, ops);
        }

        if(playerBiometrics != null) {
            playerBiometrics.saveToCache(context, ops);
        }

        // Replaces the cached unmanaged teams: one delete of this user's IS_MANAGED = 0 rows, then
        // one save per team. The delete must sit before the saves in ops so the new rows are not
        // removed. A non-null empty list still clears the cached rows, while a null list leaves
        // them alone. Without a user there is no ID to scope the delete, so nothing is queued.
        List<UnmanagedTeam> unManagedTeams = getUnManagedTeams();
        if(unManagedTeams != null && user != null) {
            ContentProviderOperation delete = ContentProviderOperation.newDelete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PlayerTeamTable.class))
                    .withSelection("USER_ID = ? and IS_MANAGED = 0 ",
                            new String[]{String.valueOf(user.getId())}).build();
            ops.add(delete);
            for(UnmanagedTeam unManagedTeam: unManagedTeams) {
                unManagedTeam.saveToCache(context, ops);
            }
        }

        // Same replacement for managed teams. This delete is filtered on IS_MANAGED = 1, so it
        // never touches the unmanaged rows queued just above.
        List<ManagedTeam> managedTeam = getManagedTeams();
        if(managedTeam != null && user != null) {
            ContentProviderOperation delete = ContentProviderOperation.newDelete(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PlayerTeamTable.class))
                    .withSelection("USER_ID = ? and IS_MANAGED = 1 ",
                            new String[]{String.valueOf(user.getId())}).build();
            ops.add(delete);
            for(ManagedTeam managedTeam1: managedTeam) {
                managedTeam1.saveToCache(context, ops);
            }
        }

        // The result is always null; all output goes into ops.
        return null;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Any of the four parts may come back null,
     * because writeParcelable accepts null.
     */
    public static PlayerProfile fromParcel(Parcel dest) {
        PlayerProfile playerProfile = new PlayerProfile();
        playerProfile.user = dest.readParcelable(User.class.getClassLoader());
        playerProfile.playerBiometrics = dest.readParcelable(PlayerBiometrics.class.getClassLoader());
        playerProfile.playerGear = dest.readParcelable(PlayerGear.class.getClassLoader());
        playerProfile.playerTeams = dest.readParcelable(PlayerTeams.class.getClassLoader());
        return playerProfile;
    }

    public static final Creator<PlayerProfile> CREATOR = new Creator<PlayerProfile>() {
        @Override
        public PlayerProfile createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public PlayerProfile[] newArray(int size) {
            return new PlayerProfile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when no team holder exists, which callers must tell apart from an empty list.
     */
    public List<UnmanagedTeam> getUnManagedTeams() {
        return playerTeams != null? playerTeams.teamUnmanaged: null;
    }

    public List<ManagedTeam> getManagedTeams() {
        return playerTeams != null? playerTeams.teamManaged: null;
    }

    /**
     * A null argument is ignored, so this setter cannot clear a list. The holder is created only
     * when a first list arrives.
     */
    public void setUnmanagedTeams(List<UnmanagedTeam> unmanagedTeams) {
        if(unmanagedTeams == null) {
            return;
        }
        if(playerTeams == null) {
            playerTeams = new PlayerTeams();
        }
        playerTeams.teamUnmanaged = unmanagedTeams;
    }

    public void setManagedTeams(List<ManagedTeam> managedTeams) {
        if(managedTeams == null) {
            return;
        }
        if(playerTeams == null) {
            playerTeams = new PlayerTeams();
        }
        playerTeams.teamManaged = managedTeams;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeParcelable(playerBiometrics, flags);
        dest.writeParcelable(playerGear, flags);
        dest.writeParcelable(playerTeams, flags);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PlayerBiometrics getPlayerBiometrics() {
        return playerBiometrics;
    }

    public void setPlayerBiometrics(PlayerBiometrics playerBiometrics) {
        this.playerBiometrics = playerBiometrics;
    }

    public PlayerGear getPlayerGear() {
        return playerGear;
    }

    public void setPlayerGear(PlayerGear playerGear) {
        this.playerGear = playerGear;
    }

    /**
     * Private class created for nesting the team lists.
     */
    private static class PlayerTeams implements Parcelable {
        public List<UnmanagedTeam> teamUnmanaged;
        public List<ManagedTeam> teamManaged;

        /**
         * A leading int of 1 or 0 records whether each list was present, so a null list comes back
         * as null rather than as an empty list.
         */
        private static PlayerTeams fromParcel(Parcel dest) {
            PlayerTeams playerTeams = new PlayerTeams();
            if(dest.readInt() == 1) {
                playerTeams.teamUnmanaged = new ArrayList<UnmanagedTeam>();
                dest.readTypedList(playerTeams.teamUnmanaged, UnmanagedTeam.CREATOR);
            }

            if(dest.readInt() == 1) {
                playerTeams.teamManaged = new ArrayList<ManagedTeam>();
                dest.readTypedList(playerTeams.teamManaged, ManagedTeam.CREATOR);
            }

            return playerTeams;
        }

        public static final Creator<PlayerTeams> CREATOR = new Creator<PlayerTeams>() {
            @Override
            public PlayerTeams createFromParcel(Parcel source) {
                return fromParcel(source);
            }

            @Override
            public PlayerTeams[] newArray(int size) {
                return new PlayerTeams[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each presence flag must come before its list, matching the two readInt checks in
            // fromParcel.
            dest.writeInt(this.teamUnmanaged != null? 1: 0);
            if(this.teamUnmanaged != null) {
                dest.writeTypedList(this.teamUnmanaged);
            }

            dest.writeInt(this.teamManaged != null? 1: 0);
            if(this.teamManaged != null) {
                dest.writeTypedList(this.teamManaged);
            }
        }

    }
}
