/*
 * Pairs a child User with its UserSettings so both travel in one parcel and are cached together,
 * with the logged-in account recorded as the child's parent.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.model.User;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;

/**
 * Wrapper holding a child user together with that user's settings.
 */
public class ChildProfile implements Parcelable, CacheEntity {

	private User user;
	private UserSettings userSettings;

	public static final Parcelable.Creator<ChildProfile> CREATOR = new Parcelable.Creator<ChildProfile>() {
		@Override
		public ChildProfile createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public ChildProfile[] newArray(int size) {
			return new ChildProfile[size];
		}
	};

	@Override
	public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> ops) {
		user.setParentUserId(STSharedPreferences.getInstance(context).getUserID());
		ContentProviderOperation operation = user.saveToCache(context, ops);
		userSettings.saveToCache(context, ops);
		return operation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(user, flags);
		dest.writeParcelable(userSettings, flags);
	}

	private static ChildProfile fromParcel(Parcel in) {
		ChildProfile childProfile = new ChildProfile();
		childProfile.user = in.readParcelable(User.class.getClassLoader());
		childProfile.userSettings = in.readParcelable(UserSettings.class.getClassLoader());

		return childProfile;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public void setUserSettings(UserSettings userSettings) {
		this.userSettings = userSettings;
	}
}
