/*
 * Describes a challenge: its text and image, begin and end values, whether the player has joined,
 * progress figures and ready-made display messages. saveToCache copies every field into a column
 * of ChallengeTable and appends one insert operation to the caller's batch. writeToParcel and
 * fromParcel move the same 17 fields in the same order, so the two methods must change together.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;

public class Challenge implements Parcelable, CacheEntity {

    private String id;
    private String name;
    private String shortDescription;
    private String longDescription;
    private String imagePath;
    private long beginDate;
    private long endDate;
    /**
     * Boxed, so it can be null; the Parcel methods keep null, but isHasJoined unboxes it.
     */
    private Boolean hasJoined;
    /**
     * The three message strings are stored as given; nothing in this class derives them from
     * numPlayers, numDaysLeft or percentComplete.
     */
    private String numPlayersMessage;
    private String daysLeftMessage;
    private String percentCompleteMessage;
    private int numDaysLeft;
    private int percentComplete;
    private int numPlayers;
    private String challengeType;
    private String measure;
    private int measureValue;

    public static final Parcelable.Creator<Challenge> CREATOR = new Parcelable.Creator<Challenge>() {
        public Challenge createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public Challenge[] newArray(int size) {
            return new Challenge[size];
        }
    };

    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> ops) {
        ContentValues values = new ContentValues();
        values.put("SYSTEM_ID", id);
        values.put("NAME", name);
        values.put("SHORT_DESCRIPTION", shortDescription);
        values.put("LONG_DESCRIPTION", longDescription);
        values.put("IMAGE_PATH", imagePath);
        values.put("BEGIN_DATE", beginDate);
        values.put("END_DATE", endDate);
        // A null hasJoined is stored as a NULL column value rather than false.
        values.put("HAS_JOINED", hasJoined);
        values.put("NUM_PLAYERS_MESSAGE", numPlayersMessage);
        values.put("DAYS_LEFT_MESSAGE", daysLeftMessage);
        values.put("PERCENT_COMPLETE_MESSAGE", percentCompleteMessage);
        values.put("NUM_DAYS_LEFT", numDaysLeft);
        values.put("PERCENT_COMPLETE", percentComplete);
        values.put("NUM_PLAYERS", numPlayers);
        values.put("CHALLENGE_TYPE", challengeType);
        values.put("MEASURE", measure);
        values.put("MEASURE_VALUE", measureValue);
        ContentProviderOperation op = ContentProviderOperation
                .newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.ChallengeTable.class))
                .withValues(values)
                .build();
        ops.add(op);
        return op;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each write must match the read at the same position in fromParcel.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(shortDescription);
        parcel.writeString(longDescription);
        parcel.writeString(imagePath);
        parcel.writeLong(beginDate);
        parcel.writeLong(endDate);
        // writeValue tags the value with its type and accepts null, unlike a primitive write, so
        // an unknown join state survives the round trip.
        parcel.writeValue(hasJoined);
        parcel.writeString(numPlayersMessage);
        parcel.writeString(daysLeftMessage);
        parcel.writeString(percentCompleteMessage);
        parcel.writeInt(numDaysLeft);
        parcel.writeInt(percentComplete);
        parcel.writeInt(numPlayers);
        parcel.writeString(challengeType);
        parcel.writeString(measure);
        parcel.writeInt(measureValue);
    }

    /**
     * The Parcel has no version marker, so the field order and count here must mirror
     * writeToParcel exactly.
     */
    private static Challenge fromParcel(Parcel in) {
        Challenge newModel = new Challenge();
        newModel.id = in.readString();
        newModel.name = in.readString();
        newModel.shortDescription = in.readString();
        newModel.longDescription = in.readString();
        newModel.imagePath = in.readString();
        newModel.beginDate = in.readLong();
        newModel.endDate = in.readLong();
        // readValue returns an Object tagged by writeValue, hence the cast; the class loader is
        // used only to resolve the stored type.
        newModel.hasJoined = (Boolean) in.readValue(Boolean.class.getClassLoader());
        newModel.numPlayersMessage = in.readString();
        newModel.daysLeftMessage = in.readString();
        newModel.percentCompleteMessage = in.readString();
        newModel.numDaysLeft = in.readInt();
        newModel.percentComplete = in.readInt();
        newModel.numPlayers = in.readInt();
        newModel.challengeType = in.readString();
        newModel.measure = in.readString();
        newModel.measureValue = in.readInt();
        return newModel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(long beginDate) {
        this.beginDate = beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /**
     * Unboxes hasJoined, so this throws NullPointerException when the join state is null.
     */
    public boolean isHasJoined() {
        return hasJoined;
    }

    /**
     * Takes a primitive, so it always sets true or false and cannot restore a null state.
     */
    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }

    public String getNumPlayersMessage() {
        return numPlayersMessage;
    }

    public void setNumPlayersMessage(String numPlayersMessage) {
        this.numPlayersMessage = numPlayersMessage;
    }

    public String getDaysLeftMessage() {
        return daysLeftMessage;
    }

    public void setDaysLeftMessage(String daysLeftMessage) {
        this.daysLeftMessage = daysLeftMessage;
    }

    public String getPercentCompleteMessage() {
        return percentCompleteMessage;
    }

    public void setPercentCompleteMessage(String percentCompleteMessage) {
        this.percentCompleteMessage = percentCompleteMessage;
    }

    public int getNumDaysLeft() {
        return numDaysLeft;
    }

    public void setNumDaysLeft(int numDaysLeft) {
        this.numDaysLeft = numDaysLeft;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(int percentComplete) {
        this.percentComplete = percentComplete;
    }

    public int getNumPlayers() {
        return numPlayers;
    }

    public void setNumPlayers(int numPlayers) {
        this.numPlayers = numPlayers;
    }

    public String getChallengeType() {
        return challengeType;
    }

    public void setChallengeType(String challengeType) {
        this.challengeType = challengeType;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public int getMeasureValue() {
        return measureValue;
    }

    public void setMeasureValue(int measureValue) {
        this.measureValue = measureValue;
    }
}
