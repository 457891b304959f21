/*
 * Describes a workout definition, parcels it between components and turns it into cache
 * operations. toContentValuesObj maps fields to columns, and subclasses override it to add or
 * replace columns. saveToCache calls whichever version the object's class supplies, so subclass
 * columns flow into both queued operations. Parcel writing and the private Parcel constructor
 * share one field order, mixing fields declared here with those inherited from BaseDefinition.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;

public class WorkoutDefinition extends BaseDefinition implements Parcelable, CacheEntity {
	
	private long id;
	
	/**
	 * Kept apart from id: id goes to the SYSTEM_ID column and this string goes to SYSTEM_CODE.
	 */
	private String systemId;
	/**
	 * These fields are boxed so an absent value can be told apart from false or zero. A null value
	 * leaves its column out of the cache values.
	 */
	private Boolean isFeatured;
	private Integer drillCount;
	private String titleImagePath;
	
	protected ContentValues toContentValuesObj() {
		ContentValues cv = new ContentValues();
		cv.put("SYSTEM_ID", id);
		cv.put("NAME", name);
		cv.put("DESCRIPTION", description);
		cv.put("SYSTEM_CODE", systemId);
		cv.put("IMAGE_PATH", imagePath);
		cv.put("VIDEO_URL", videoUrl);
		cv.put("TITLE_IMAGE_PATH", titleImagePath);
		// Optional columns are added only when known, so a null is left out of the values rather
		// than stored as null, and neither the insert nor the update below sets that column.
		if(isFeatured != null)
			cv.put("IS_FEATURED", isFeatured);
		if(drillCount != null)
			cv.put("DRILLS_COUNT", drillCount);
		if(allowed != null)
			cv.put("IS_ALLOWED", allowed);
		cv.put("TS_CREATED", tsCreated);
		cv.put("DIFFICULTY", difficulty);
		return cv;
	}
	
	@Override
	public ContentProviderOperation saveToCache(Context appContext,
			ArrayList<ContentProviderOperation> batch) {
		// Queues an insert, then an update with the same values on rows whose SYSTEM_ID equals id,
		// so the update writes these values to any row already holding that id. Only the insert is
		// returned. Because toContentValuesObj is called here, subclass overrides shape both
		// operations.
		Uri uri = QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutDefinitionTable.class, 4); 
		ContentValues cv = toContentValuesObj();
		ContentProviderOperation opt = ContentProviderOperation.newInsert(uri).withValues(cv).build();
		batch.add(opt);
		batch.add(ContentProviderOperation.newUpdate(
				QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutDefinitionTable.class))
				.withSelection("SYSTEM_ID = ?", new String[]{String.valueOf(id)})
				.withValues(cv).build());
		return opt;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
	
	public boolean isAllowed() {
		return allowed;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public int getDrillsCount() {
		return drillCount;
	}
	
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
	public Long getTsCreated() {
		return tsCreated;
	}
	
	public String getDifficulty() {
		return difficulty;
	}
	
	//region ---- Setters
	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setIsFeatured(Boolean isFeatured) {
		this.isFeatured = isFeatured;
	}

	public void setDrillCount(Integer drillCount) {
		this.drillCount = drillCount;
	}

	public void setAllowed(Boolean allowed) {
		this.allowed = allowed;
	}

	public void setTsCreated(Long tsCreated) {
		this.tsCreated = tsCreated;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public void setTitleImagePath(String titleImagePath) {
		this.titleImagePath = titleImagePath;
	}
	//endregion

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Boxed fields go through writeValue, which tags each value with its type and handles
		// null. The constructor reads them back with readValue at the same positions.
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(systemId);
		dest.writeString(imagePath);
		dest.writeValue(isFeatured);
		dest.writeValue(drillCount);
		dest.writeValue(allowed);
		dest.writeString(videoUrl);
		dest.writeString(titleImagePath);
		dest.writeLong(tsCreated);
		dest.writeString(difficulty);
	}
	
	public static final Creator<WorkoutDefinition> CREATOR = new Creator<WorkoutDefinition>() {
		@Override
		public WorkoutDefinition createFromParcel(Parcel source) {
			return new WorkoutDefinition(source);
		}

		@Override
		public WorkoutDefinition[] newArray(int size) {
			return new WorkoutDefinition[size];
		}
	};
	
	public WorkoutDefinition() {
		
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes. Moving one field shifts every later
	 * read.
	 */
	private WorkoutDefinition(Parcel parcel) {
		id = parcel.readLong();
		name = parcel.readString();
		description = parcel.readString();
		systemId = parcel.readString();
		imagePath = parcel.readString();
		isFeatured = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
		drillCount = (Integer)parcel.readValue(Integer.class.getClassLoader());
		allowed = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
		videoUrl = parcel.readString();
		titleImagePath = parcel.readString();
		tsCreated = parcel.readLong();
		difficulty = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
