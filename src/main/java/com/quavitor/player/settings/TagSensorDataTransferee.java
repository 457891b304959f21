/*
 * Carries one load result: the user's own sensors plus two lists of team names that lack a player
 * or ball location sensor. The fragment copies the sensors and turns each team name into a
 * placeholder TagSensor of the matching type.
 */
package com.quavitor.player.settings;

import java.util.List;

public class TagSensorDataTransferee {
    private List<TagSensor> userSensors;
    private List<String> teamNamesWithoutLocationPlayerSensor;
    private List<String> teamNamesWithoutLocationBallSensor;

    /**
     * Leaves all three lists null.
     */
    public TagSensorDataTransferee() {
    }

    /**
     * userSensors stays null here until setUserSensors fills it.
     */
    public TagSensorDataTransferee(List<String> teamNamesWithoutLocationPlayerSensor, List<String> teamNamesWithoutLocationBallSensor) {
        this(null, teamNamesWithoutLocationPlayerSensor, teamNamesWithoutLocationBallSensor);
    }

    public TagSensorDataTransferee(List<TagSensor> userSensors, List<String> teamNamesWithoutLocationPlayerSensor, List<String> teamNamesWithoutLocationBallSensor) {
        this.userSensors = userSensors;
        this.teamNamesWithoutLocationPlayerSensor = teamNamesWithoutLocationPlayerSensor;
        this.teamNamesWithoutLocationBallSensor = teamNamesWithoutLocationBallSensor;
    }

    /**
     * Lets the user's sensors be attached after the two team-name lists are set.
     */
    public void setUserSensors(List<TagSensor> userSensors) {
        this.userSensors = userSensors;
    }

    public List<TagSensor> getUserSensors() {
        return userSensors;
    }

    public List<String> getTeamNamesWithoutLocationPlayerSensor() {
        return teamNamesWithoutLocationPlayerSensor;
    }

    public List<String> getTeamNamesWithoutLocationBallSensor() {
        return teamNamesWithoutLocationBallSensor;
    }

    @Override
    public String toString() {
        return "TagSensorDataTransferee{" +
                "userSensors=" + userSensors +
                ", teamNamesWithoutLocationPlayerSensor=" + teamNamesWithoutLocationPlayerSensor +
                ", teamNamesWithoutLocationBallSensor=" + teamNamesWithoutLocationBallSensor +
                '}';
    }
}
