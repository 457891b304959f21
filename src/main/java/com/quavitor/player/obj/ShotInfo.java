/*
 * Describes one planned shot in a drill: its order, court location, zone, measure and free-throw
 * flag. It travels in two ways: as a Parcel between components, and as a row insert that
 * saveToCache queues into a shared batch of ContentProviderOperations. The drill definition id
 * goes only the second way, because it is not parceled. The getters feed the cache row, and
 * getLocation also serves the ShotLocation interface.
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

public class ShotInfo implements Parcelable, ShotLocation, CacheEntity {

    /** transient as it's not used by model. it's passed in separately **/
    @SuppressWarnings("FieldCanBeLocal")
    private transient String drillDefinitionId;
    private int order;
    private int location;
    private String locationZone;
    private String measure;
    private int measureValue;
    private boolean isFreethrow;

    /**
     * Builds a row with all seven columns and wraps it in an insert against the shot table URI
     * that does not notify observers. The insert is appended to batchOps and also returned.
     * Nothing is stored until the caller applies the batch.
     */
    @Override
    public ContentProviderOperation saveToCache(Context context,
            ArrayList<ContentProviderOperation> batchOps) {
        ContentValues cv = new ContentValues();
        cv.put("DRILL_DEFINITION_ID", drillDefinitionId);
        cv.put("LOCATION", getLocation());
        cv.put("LOCATION_ZONE", getLocationZone());
        cv.put("IS_FREE_THROW", isFreethrow());
        cv.put("MEASURE", getMeasure());
        cv.put("MEASURE_VALUE", getMeasureValue());
        cv.put("ORDER_NO", getOrder());
        ContentProviderOperation op =
                ContentProviderOperation.newInsert(
                        QuaviTorContract.contentUriNoNotify(QuaviTorContract.ShotTable.class))
                        .withValues(cv)
                        .build();
        batchOps.add(op);
        return op;
    }

    public static final Creator<ShotInfo> CREATOR = new Creator<ShotInfo>() {
        @Override
        public ShotInfo createFromParcel(Parcel source) {
            return ShotInfo.fromParcel(source);
        }

        @Override
        public ShotInfo[] newArray(int size) {
            return new ShotInfo[size];
        }
    };

    public ShotInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes order, location, zone, measure, measure value and then the free-throw byte.
     * fromParcel reads the same sequence and must stay in step with it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(order);
        dest.writeInt(location);
        dest.writeString(locationZone);
        dest.writeString(measure);
        dest.writeInt(measureValue);
        dest.writeByte((byte) (isFreethrow ? 1 : 0));
    }

    private static ShotInfo fromParcel(Parcel source) {
        ShotInfo si = new ShotInfo();
        si.order = source.readInt();
        si.location = source.readInt();
        si.locationZone = source.readString();
        si.measure = source.readString();
        si.measureValue = source.readInt();
        // Any byte other than 1 yields false.
        si.isFreethrow = source.readByte() == 1;
        return si;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public String getLocationZone() {
        return locationZone;
    }

    public void setLocationZone(String locationZone) {
        this.locationZone = locationZone;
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

    public boolean isFreethrow() {
        return isFreethrow;
    }

    public void setFreethrow(boolean freethrow) {
        isFreethrow = freethrow;
    }

    /**
     * Call this before saveToCache. The id is transient and not parceled, so an instance rebuilt
     * from a Parcel holds null here.
     */
    public void setDrillDefinitionId(String drillDefinitionId) {
        this.drillDefinitionId = drillDefinitionId;
    }
}
