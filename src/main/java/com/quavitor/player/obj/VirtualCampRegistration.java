/*
 * Carries the outcome of a camp registration request through Parcels: a message, a status text and
 * the camp it concerns. The nested VirtualCamp writes its fields in a fixed order, and its private
 * Parcel constructor reads them back in that same order. Absent dates travel as a -1 marker and
 * booleans as single bytes.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class VirtualCampRegistration implements Parcelable {
	private String message;
	private String registrationStatus;
	private VirtualCamp userVirtualCamp;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
		dest.writeString(registrationStatus);
		// writeParcelable records the camp's class name, so the constructor reads it back with
		// VirtualCamp's class loader. Flags are passed as 0 here, not as the caller's flags.
		dest.writeParcelable(userVirtualCamp, 0);
	}
	
	/**
	 * The field order here must match writeToParcel exactly.
	 */
	private VirtualCampRegistration(Parcel parcel) {
		message = parcel.readString();
		registrationStatus = parcel.readString();
		userVirtualCamp = parcel.readParcelable(VirtualCamp.class.getClassLoader());
	}

	public static final Creator<VirtualCampRegistration> CREATOR = new Creator<VirtualCampRegistration>() {
		@Override
		public VirtualCampRegistration createFromParcel(Parcel source) {
			return new VirtualCampRegistration(source);
		}

		@Override
		public VirtualCampRegistration[] newArray(int size) {
			return new VirtualCampRegistration[size];
		}
	};

	public String getMessage() {
		return message;
	}

	public String getRegistrationStatus() {
		return registrationStatus;
	}

	public VirtualCamp getUserVirtualCamp() {
		return userVirtualCamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static class VirtualCamp implements Parcelable {

		private String description;
		private Date dateEnd;
		private Date dateStart;
		private Date registrationDateStart;
		private String imagePath;
		private boolean isActive;
		private boolean isRegistered;
		private String name;
		private long teamId;
		private long virtualCampId;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(virtualCampId);
			dest.writeString(name);
			dest.writeString(description);
			dest.writeByte((byte) (isActive ? 1 : 0));
			// Each date is sent as milliseconds since the epoch, with -1 standing for null. For
			// example, a missing dateEnd writes -1 and reads back as null.
			dest.writeLong(dateStart != null ? dateStart.getTime() : -1L);
			dest.writeLong(dateEnd != null ? dateEnd.getTime() : -1L);
			dest.writeLong(registrationDateStart != null ? registrationDateStart.getTime() : -1L);
			dest.writeString(imagePath);
			dest.writeByte((byte) (isRegistered ? 1 : 0));
			dest.writeLong(teamId);
		}
		
		public static final Creator<VirtualCamp> CREATOR = new Creator<VirtualCamp>() {
			@Override
			public VirtualCamp createFromParcel(Parcel source) {
				return new VirtualCamp(source);
			}

			@Override
			public VirtualCamp[] newArray(int size) {
				return new VirtualCamp[size];
			}
		};
		
		/**
		 * The public no-argument constructor leaves every field at its default: dates null, flags
		 * false and ids 0.
		 */
		public VirtualCamp() {
		}
		
		/**
		 * Reads in writeToParcel's order. Any long equal to -1 becomes a null Date, and any
		 * nonzero byte counts as true.
		 */
		private VirtualCamp(Parcel parcel) {
			virtualCampId = parcel.readLong();
			name = parcel.readString();
			description = parcel.readString();
			isActive = parcel.readByte() != 0;
			long l = parcel.readLong();
			dateStart = l == -1 ? null : new Date(l);
			l = parcel.readLong();
			dateEnd = l == -1 ? null : new Date(l);
			l = parcel.readLong();
			registrationDateStart = l == -1 ? null : new Date(l);
			imagePath = parcel.readString();
			isRegistered = parcel.readByte() != 0;
			teamId = parcel.readLong();
		}

		public long getVirtualCampId() {
			return virtualCampId;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public boolean isActive() {
			return isActive;
		}

		public Date getDateStart() {
			return dateStart;
		}

		public Date getDateEnd() {
			return dateEnd;
		}

		public Date getRegistrationDateStart() {
			return registrationDateStart;
		}

		public String getImagePath() {
			return imagePath;
		}

		public boolean isRegistered() {
			return isRegistered;
		}
		
		public long getTeamId() {
			return teamId;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

	}

}
