/*
 * Describes a team as Gson reads it from JSON, where annotated fields take the named keys and the
 * rest use their own names, plus a local flag telling whether the object counts as initialized.
 * Gson uses the no-arg constructor, which starts the flag at NOT_INITIALIZED until
 * setStateToInitialized is called, while the full constructor sets INITIALIZED at once. The image
 * path is stored raw and resolved into a URL only when read.
 */
package com.quavitor.player.model.objects;

import com.google.gson.annotations.SerializedName;

public class TeamInfo {

    @SerializedName("id")
    private long teamID;

    @SerializedName("coachId")
    private long coachID;

    @SerializedName("defaultFacilityId")
    private String defaultFacilityID;

    @SerializedName("teamNickname")
    private String teamNickName;

    private String teamName;
    private String city;
    private String state;
    private String zip;
    private String notificationsEnabled;
    private String level;
    private String lineType;
    private String imagePath;

    @SerializedName("description")
    private String projectDescription;

    /**
     * Creation time comes from the "tsCreated" key and is held as a long; nothing in this class
     * fixes its unit.
     */
    @SerializedName("tsCreated")
    private long creationTimeStamp;

    /**
     * Carries the setup state from the constructors and setStateToInitialized; each of the two
     * constructors sets it, so neither leaves it null.
     */
    private InitializationState initializationState;

    public TeamInfo() {
        initializationState = InitializationState.NOT_INITIALIZED;
    }

    public TeamInfo(long teamID, long coachID, String defaultFacilityID, String teamNickName,
                    String teamName, String city, String state, String zip, String notificationsEnabled,
                    String level, String lineType, String imagePath, String projectDescription,
                    long creationTimeStamp) {
        this.teamID = teamID;
        this.coachID = coachID;
        this.defaultFacilityID = defaultFacilityID;
        this.teamNickName = teamNickName;
        this.teamName = teamName;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.notificationsEnabled = notificationsEnabled;
        this.level = level;
        this.lineType = lineType;
        this.imagePath = imagePath;
        this.projectDescription = projectDescription;
        this.creationTimeStamp = creationTimeStamp;
        initializationState = InitializationState.INITIALIZED;
    }

    /**
     * Works one way only: nothing in this class sets the flag back to NOT_INITIALIZED.
     */
    public void setStateToInitialized() {
        this.initializationState = InitializationState.INITIALIZED;
    }

    /**
     * True only after the full constructor or a call to setStateToInitialized; an object built by
     * Gson reads false until then.
     */
    public boolean isInitialized() {
        return initializationState.equals(InitializationState.INITIALIZED);
    }

    public long getTeamID() {
        return teamID;
    }

    public long getCoachID() {
        return coachID;
    }

    public String getDefaultFacilityID() {
        return defaultFacilityID;
    }

    public String getTeamNickName() {
        return teamNickName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getNotificationsEnabled() {
        return notificationsEnabled;
    }

    public String getLevel() {
        return level;
    }

    public String getLineType() {
        return lineType;
    }

    public String getImagePath() {
        return ServerImagePathsResolver.resolve(imagePath);
    }

    public String getProjectDescription() {
        return projectDescription;
    }

    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    @Override
    public String toString() {
        // Prints the stored imagePath, not the resolved URL that getImagePath returns.
        return "TeamInfo{" +
                "teamID=" + teamID +
                ", coachID=" + coachID +
                ", defaultFacilityID='" + defaultFacilityID + '\'' +
                ", teamNickName='" + teamNickName + '\'' +
                ", teamName='" + teamName + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zip='" + zip + '\'' +
                ", notificationsEnabled='" + notificationsEnabled + '\'' +
                ", level='" + level + '\'' +
                ", lineType='" + lineType + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", projectDescription='" + projectDescription + '\'' +
                ", creationTimeStamp=" + creationTimeStamp +
                '}';
    }

    /**
     * Private, so callers reach the state only through isInitialized and setStateToInitialized.
     */
    private enum InitializationState {
        INITIALIZED,
        NOT_INITIALIZED
    }
}
