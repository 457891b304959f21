/*
 * Carries one player's result line (makes, attempts, percentage and rank), with the player's short
 * profile nested inside, across Parcel boundaries. Each class writes its fields in one order and
 * rebuilds itself through a private fromParcel that reads the same order, with CREATOR as the
 * entry point.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class VCPlayerResults implements Parcelable {
	public PlayerInfoShort user;
	public int makeCount;
	public int attemptCount;
	public float percentage;
	public int rank;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The nested user is read with readParcelable, which uses the class name written by
	 * writeParcelable and PlayerInfoShort's class loader to find its CREATOR.
	 */
	private static VCPlayerResults fromParcel(Parcel parcel) {
		VCPlayerResults p = new VCPlayerResults();
		p.user = parcel.readParcelable(PlayerInfoShort.class.getClassLoader());
		p.makeCount = parcel.readInt();
		p.attemptCount = parcel.readInt();
		p.percentage = parcel.readFloat();
		p.rank = parcel.readInt();
		return p;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// user must come first to match fromParcel. A null user is written as a null marker and
		// read back as null.
		dest.writeParcelable(user, flags);
		dest.writeInt(makeCount);
		dest.writeInt(attemptCount);
		dest.writeFloat(percentage);
		dest.writeInt(rank);
	}

	public static final Creator<VCPlayerResults> CREATOR = new Creator<VCPlayerResults>() {
		@Override
		public VCPlayerResults createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public VCPlayerResults[] newArray(int size) {
			return new VCPlayerResults[size];
		}
	};

	public static class PlayerInfoShort implements Parcelable {
		public long id;
		public String userName;
		public String firstName;
		public String lastName;
		public int jerseyNumber;
		public String imageProfilePath;

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Mirrors writeToParcel field for field: the id as a long, the three name strings, the
		 * jersey number as an int, then the image path.
		 */
		private static PlayerInfoShort fromParcel(Parcel parcel) {
			PlayerInfoShort p = new PlayerInfoShort();
			p.id = parcel.readLong();
			p.userName = parcel.readString();
			p.firstName = parcel.readString();
			p.lastName = parcel.readString();
			p.jerseyNumber = parcel.readInt();
			p.imageProfilePath = parcel.readString();
			return p;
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
		
		public static final Creator<PlayerInfoShort> CREATOR = new Creator<PlayerInfoShort>() {
			@Override
			public PlayerInfoShort createFromParcel(Parcel source) {
				return fromParcel(source);
			}

			@Override
			public PlayerInfoShort[] newArray(int size) {
				return new PlayerInfoShort[size];
			}
		};
	}
}
