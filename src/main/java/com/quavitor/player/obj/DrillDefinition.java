/*
 * Describes a drill definition and caches it as a row of the drill definition table. Name,
 * description, image path, allowed flag, creation time, difficulty and video URL come from the
 * superclass. This class adds the id, the measure, the free-throw flag and the owner details.
 * saveToCache converts the fields through toContentValuesObj and queues an insert plus an update
 * keyed on the same id onto the caller's batch.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;

public class DrillDefinition extends BaseDefinition implements CacheEntity {

	private String id;

	/** The measurement used in this drill. */
	private String measure;

	/** The value of the measure for the drillObj. */
	private Integer measureValue;

	/** Whether or not this drillObj should only contain free throws. */
	private Boolean isFreeThrow;

	/** The id of the player who created this drillObj. */
	private Integer owner;

	/** The username of the player who owns this drill. */
	private String ownerUsername;

	private String youtubeVideoUrl;

	/**
	 * Nullable boxed values such as measureValue, isFreeThrow, owner and tsCreated are put even
	 * when null, which writes null into that column; only the allowed flag is skipped when null.
	 */
	protected ContentValues toContentValuesObj() {
		ContentValues values = new ContentValues();
		values.put("SYSTEM_ID", id);
		values.put("NAME", name);
		values.put("DESCRIPTION", description);
		values.put("MEASURE", measure);
		values.put("MEASURE_VALUE", measureValue);
		values.put("IS_FREE_THROW", isFreeThrow);
		values.put("IMAGE_PATH", imagePath);
		values.put("OWNER", owner);
		values.put("OWNER_USERNAME", ownerUsername);
		// The VIDEO_URL column takes youtubeVideoUrl, not the inherited videoUrl that getVideoUrl
		// returns.
		values.put("VIDEO_URL", youtubeVideoUrl);

		// ** Optional Values **
		if (null != allowed) {
			values.put("IS_ALLOWED", allowed);
		}
		values.put("TS_CREATED", tsCreated);
		values.put("DIFFICULTY", difficulty);
		return values;
	}

	@Override
	public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> batch) {
		// The insert URI is built with an extra argument that the update URI below does not pass.
		Uri uri = QuaviTorContract.contentUriNoNotify(QuaviTorContract.DrillDefinitionTable.class, 4);
		ContentValues val = toContentValuesObj();
		ContentProviderOperation operation = ContentProviderOperation.newInsert(uri).withValues(val).build();
		batch.add(operation);

		// Also update any existing row with the same id to the same values.
		batch.add(
				ContentProviderOperation.newUpdate(QuaviTorContract.contentUriNoNotify(QuaviTorContract.DrillDefinitionTable.class))
						.withSelection("SYSTEM_ID = ?", new String[] {id})
						.withValues(val)
						.build()
		);
		return operation;
	}

	/**
	 * A null allowed value reads as not allowed here, whereas getAllowed returns the raw value,
	 * null included.
	 */
	public boolean isAllowed() {
		return allowed != null && allowed;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	public Integer getMeasureValue() {
		return measureValue;
	}

	public void setMeasureValue(Integer measureValue) {
		this.measureValue = measureValue;
	}

	public Boolean getIsFreeThrow() {
		return isFreeThrow;
	}

	public void setIsFreeThrow(Boolean isFreeThrow) {
		this.isFreeThrow = isFreeThrow;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Integer getOwner() {
		return owner;
	}

	public void setOwner(Integer owner) {
		this.owner = owner;
	}

	public String getOwnerUsername() {
		return ownerUsername;
	}

	public void setOwnerUsername(String ownerUsername) {
		this.ownerUsername = ownerUsername;
	}

	public Boolean getAllowed() {
		return allowed;
	}

	public void setAllowed(Boolean allowed) {
		this.allowed = allowed;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getYoutubeVideoUrl() {
		return youtubeVideoUrl;
	}

	public void setYoutubeVideoUrl(String youtubeVideoUrl) {
		this.youtubeVideoUrl = youtubeVideoUrl;
	}

	public Long getTsCreated() {
		return tsCreated;
	}

	public void setTsCreated(Long tsCreated) {
		this.tsCreated = tsCreated;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public void setId(String id) {
		this.id = id;
	}
}
