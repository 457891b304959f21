/*
 * Records one drill's results and moves them through Parcels: start and end times, counts, points,
 * the drill definition id and two lists of shot data. The definition id is held in a private
 * wrapper object; the parcel flattens it to a plain string and fromParcel rebuilds the wrapper.
 * The add methods create their lists on first use.
 */
package com.quavitor.player.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Drill implements Parcelable {

	private Date tsStart;

	private Date tsEnd;

	private int makeCount;

	private int attemptCount;

	private int points;

	private DrillDefinitionIdWrapper drillDefinition;

	private List<ShotResultSummary> shotLocationSummary;

	private List<ShotDetails> shotDetail;

	public static final Creator<Drill> CREATOR = new Creator<Drill>() {
		@Override
		public Drill createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Drill[] newArray(int size) {
			return new Drill[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(tsStart.getTime());
		dest.writeLong(tsEnd.getTime());
		dest.writeInt(makeCount);
		dest.writeInt(attemptCount);
		dest.writeInt(points);
		dest.writeString(drillDefinition.id);
		dest.writeTypedList(shotLocationSummary);
		dest.writeTypedList(shotDetail);
	}

	/**
	 * Reads fields in writeToParcel's order. An empty shot list is replaced by null, so after a
	 * round trip an empty list and an absent one look the same; the add methods recreate a list
	 * when one is needed.
	 */
	public static Drill fromParcel(Parcel in) {
		Drill model = new Drill();
		model.tsStart = new Date(in.readLong());
		model.tsEnd = new Date(in.readLong());
		model.makeCount = in.readInt();
		model.attemptCount = in.readInt();
		model.points = in.readInt();
		model.drillDefinition = new DrillDefinitionIdWrapper(in.readString());

		model.shotLocationSummary = new ArrayList<ShotResultSummary>();
		in.readTypedList(model.shotLocationSummary, ShotResultSummary.CREATOR);
		if (model.shotLocationSummary.isEmpty()) {
			model.shotLocationSummary = null;
		}

		model.shotDetail = new ArrayList<ShotDetails>();
		in.readTypedList(model.shotDetail, ShotDetails.CREATOR);
		if (model.shotDetail.isEmpty()) {
			model.shotDetail = null;
		}

		return model;
	}

	public Date getTsStart() {
		return tsStart;
	}

	public int getMakeCount() {
		return makeCount;
	}

	public int getAttemptCount() {
		return attemptCount;
	}

	/**
	 * Throws NullPointerException if no definition id was ever set, since drillDefinition starts
	 * as null.
	 */
	public String getDrillDefinitionId() {
		return drillDefinition.id;
	}

	/**
	 * Creates the list lazily, which also covers a list that fromParcel left as null because it
	 * read back empty.
	 */
	public void addShotDetail(ShotDetails shotDetails) {
		if (shotDetail == null) {
			shotDetail = new ArrayList<ShotDetails>();
		}
		shotDetail.add(shotDetails);
	}

	public void addShotLocationSummary(ShotResultSummary shotResultSummary) {
		if (shotLocationSummary == null) {
			shotLocationSummary = new ArrayList<ShotResultSummary>();
		}
		shotLocationSummary.add(shotResultSummary);
	}

	public void setTsStart(Date tsStart) {
		this.tsStart = tsStart;
	}

	public void setTsEnd(Date tsEnd) {
		this.tsEnd = tsEnd;
	}

	public void setMakeCount(int makeCount) {
		this.makeCount = makeCount;
	}

	public void setAttemptCount(int attemptCount) {
		this.attemptCount = attemptCount;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	/**
	 * A null id is ignored rather than clearing the wrapper, so once set, the definition id can be
	 * replaced but not removed.
	 */
	public void setDrillDefinitionId(String drillDefinitionId) {
		if (drillDefinitionId != null) {
			drillDefinition = new DrillDefinitionIdWrapper(drillDefinitionId);
		}
	}

	private static class DrillDefinitionIdWrapper {

		private String id;

		public DrillDefinitionIdWrapper(String id) {
			this.id = id;
		}
	}
}
