/*
 * Holds one virtual camp as the current user sees it, carries it between components as a Parcel
 * and queues it for the local cache. Parcel reading and writing share one fixed field order.
 * saveToCache turns the same fields into a single insert operation and appends it to a batch that
 * the caller owns and must later apply.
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

public class UserVirtualCamp implements Parcelable, CacheEntity {
	
	private int virtualCampId;
	private String name;
	private String description;
	private boolean isActive;
	private long dateStart;
	private long dateEnd;
	private long registrationDateStart;
	private String imagePath;
	private boolean isRegistered;
	private int teamId;
	private boolean canRegister;
	
	/**
	 * The columns are filled straight from the fields, with booleans kept as booleans. Nothing is
	 * written here: the operation is only added to batch, so it runs when the caller applies the
	 * batch, in the order it was added, and it is also returned for the caller's use.
	 */
	@Override
	public ContentProviderOperation saveToCache(Context appContext,
			ArrayList<ContentProviderOperation> batch) {
		ContentValues cv = new ContentValues();
		cv.put("SYSTEM_ID", virtualCampId);
		cv.put("NAME", name);
		cv.put("DESCRIPTION", description);
		cv.put("IS_ACTIVE", isActive);
		cv.put("DATE_START", dateStart);
		cv.put("DATE_END", dateEnd);
		cv.put("REGISTRATION_DATE_START", registrationDateStart);
		cv.put("IMAGE_PATH", imagePath);
		cv.put("IS_REGISTERED", isRegistered);
		cv.put("CAN_REGISTER", canRegister);
		cv.put("TEAM_ID", teamId);
		ContentProviderOperation opt = ContentProviderOperation.newInsert(
				QuaviTorContract.contentUriNoNotify(QuaviTorContract.VirtualCampTable.class))
				.withValues(cv).build();
		batch.add(opt);
		return opt;
	}

	/**
	 * This is the only constructor, so within this class instances come from CREATOR. It reads in
	 * exactly the order writeToParcel writes. The two flags sent with writeValue come back as
	 * boxed Boolean, while canRegister travels as one byte where 1 means true.
	 */
	private UserVirtualCamp(Parcel parcel) {
		virtualCampId = parcel.readInt();
		name = parcel.readString();
		description = parcel.readString();
		isActive = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
		dateStart = parcel.readLong();
		dateEnd = parcel.readLong();
		registrationDateStart = parcel.readLong();
		imagePath = parcel.readString();
		isRegistered = (Boolean)parcel.readValue(Boolean.class.getClassLoader());
		teamId = parcel.readInt();
		canRegister = parcel.readByte() == 0x01;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(virtualCampId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeValue(isActive);
		dest.writeLong(dateStart);
		dest.writeLong(dateEnd);
		dest.writeLong(registrationDateStart);
		dest.writeString(imagePath);
		dest.writeValue(isRegistered);
		dest.writeInt(teamId);
		dest.writeByte((byte) (canRegister ? 0x01 : 0x00));
	}
	
	public static final Creator<UserVirtualCamp> CREATOR = new Creator<UserVirtualCamp>() {
		@Override
		public UserVirtualCamp createFromParcel(Parcel source) {
			return new UserVirtualCamp(source);
		}

		@Override
		public UserVirtualCamp[] newArray(int size) {
			return new UserVirtualCamp[size];
		}
	};

	public String getImagePath() {
		return imagePath;
	}

	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getCampId() {
		return virtualCampId;
	}

}
