/*
 * Holds one page of a global challenge leaderboard and moves it between Android components as a
 * Parcel. A page is a total count, the page's limit and offset, a leaderboard timestamp and an
 * array of ranked players. Each of the three classes writes its fields in a fixed order. Each
 * reads them back in that same order through a private fromParcel factory that its CREATOR calls.
 * The outer class nests Player entries, and each Player nests one User.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class GlobalChallengeLeaderboard implements Parcelable {

    /**
     * Profile fields of one ranked player. The parcel layout is a long id, three strings, an int
     * jersey number, then the image path string. fromParcel must read in exactly that sequence, or
     * every later field comes back shifted.
     */
    public static class User implements Parcelable {
        public long id;
        public String userName;
        public String firstName;
        public String lastName;
        public int jerseyNumber;
        public String imageProfilePath;

        public User() {}

        private static User fromParcel(Parcel in) {
            User user = new User();
            user.id = in.readLong();
            user.userName = in.readString();
            user.firstName = in.readString();
            user.lastName = in.readString();
            user.jerseyNumber = in.readInt();
            user.imageProfilePath = in.readString();
            return user;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(userName);
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeInt(jerseyNumber);
            dest.writeString(imageProfilePath);
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            public User createFromParcel(Parcel source) {
                return User.fromParcel(source);
            }
            public User[] newArray(int size) {
                return new User[size];
            }
        };
        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * One row of the leaderboard: the player's User, the ranking value kept as text, and the make,
     * attempt and rank counts.
     */
    public static class Player implements Parcelable {
        public User user;
        public String rankMeasureValue;
        public int makeCount;
        public int attemptCount;
        public int rank;
        public Player() {}

        private static Player fromParcel(Parcel in) {
            Player player = new Player();
            // The nested User was written with writeParcelable, which records its class name, so
            // this loader must be able to find User. A null user round-trips as null.
            player.user = in.readParcelable(User.class.getClassLoader());
            player.rankMeasureValue = in.readString();
            player.makeCount = in.readInt();
            player.attemptCount = in.readInt();
            player.rank = in.readInt();
            return player;
        }

        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(user, flags);
            dest.writeString(rankMeasureValue);
            dest.writeInt(makeCount);
            dest.writeInt(attemptCount);
            dest.writeInt(rank);

        }
        public static final Creator<Player> CREATOR = new Creator<Player>() {
            public Player createFromParcel(Parcel source) {
                return Player.fromParcel(source);
            }
            public Player[] newArray(int size) {
                return new Player[size];
            }
        };
    }
    /**
     * The paging fields are stored as delivered, with no rule kept between them. For example,
     * offset 20 with limit 10 and total 45 is simply held and returned by the getters.
     */
    private int total;
    private int limit;
    private int offset;
    private long timestampLeaderboard;
    private Player[] players;

    public GlobalChallengeLeaderboard () {}

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public long getTimestampLeaderboard() {
        return timestampLeaderboard;
    }

    public Player[] getPlayers() {
        return players;
    }

    /**
     * Reads the four scalars in the order writeToParcel wrote them, then the player array. When a
     * null array was written, readParcelableArray yields null and players stays null rather than
     * empty.
     */
    private static GlobalChallengeLeaderboard fromParcel(Parcel in) {
        GlobalChallengeLeaderboard leaderboard = new GlobalChallengeLeaderboard();
        leaderboard.total = in.readInt();
        leaderboard.limit = in.readInt();
        leaderboard.offset = in.readInt();
        leaderboard.timestampLeaderboard = in.readLong();
        // readParcelableArray returns a Parcelable[], so copy it into a Player[]
        Parcelable[] parcelables = in.readParcelableArray(Player[].class.getClassLoader());
        if (parcelables != null) {
            // Every element must be a Player or copyOf throws ArrayStoreException. A length-3
            // input gives a length-3 Player[].
            leaderboard.players = Arrays.copyOf(parcelables, parcelables.length, Player[].class);
        }
        return leaderboard;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(limit);
        dest.writeInt(offset);
        dest.writeLong(timestampLeaderboard);
        // writeParcelableArray records each element's class name before its data, which is why
        // fromParcel passes a class loader. Leaderboard uses the typed-array form instead.
        dest.writeParcelableArray(players, flags);

    }
    public static final Creator<GlobalChallengeLeaderboard> CREATOR = new Creator<GlobalChallengeLeaderboard>() {
        public GlobalChallengeLeaderboard createFromParcel(Parcel source) {
            return GlobalChallengeLeaderboard.fromParcel(source);
        }
        public GlobalChallengeLeaderboard[] newArray(int size) {
            return new GlobalChallengeLeaderboard[size];
        }
    };
}
