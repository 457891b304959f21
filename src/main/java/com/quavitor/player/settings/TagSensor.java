/*
 * Models one row of the tag sensor list: either a real sensor with id, owner and health data, or a
 * placeholder marking a team with no sensor of a given type. Gson maps the type field through the
 * @SerializedName values on the enum constants, whose keys match those names. The nested owner,
 * health and battery classes are plain holders; the fragment reads the owner only for a null check
 * and the battery only for its percentage.
 */
package com.quavitor.player.settings;

import com.google.gson.annotations.SerializedName;

import javax.annotation.Nullable;

public class TagSensor {

    /**
     * Each constant's key equals its serialized name, so Gson input, getKey and toString all use
     * the same text.
     */
    public static enum TagSensorType {
        @SerializedName("LOCATIONPLAYER")
        LOCATION_PLAYER_SENSOR("LOCATIONPLAYER"),
        @SerializedName("LOCATIONBALL")
        LOCATION_BALL_SENSOR("LOCATIONBALL");

        private String key;

        TagSensorType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Linear, case-sensitive scan for an exact key match; a null or unknown key returns null.
         * It is an instance method, so it is called on any constant, for example
         * LOCATION_BALL_SENSOR.createFromSequense("LOCATIONPLAYER") returns
         * LOCATION_PLAYER_SENSOR.
         */
        @Nullable
        public TagSensorType createFromSequense(String sequense) {
            for (TagSensorType type : values()) {
                if (type.getKey().equals(sequense)) return type;
            }
            return null;
        }

        /**
         * Returning the key means TagSensor.toString prints "LOCATIONPLAYER" rather than the
         * constant name.
         */
        @Override
        public String toString() {
            return getKey();
        }
    }

    /**
     * Sort key and row title; the id constructor leaves it null until setTeamName, and such rows
     * sort first.
     */
    private String teamName;
    /**
     * Parsed as an int for display and compared with scanned tag text.
     */
    private String id;
    @SerializedName(value = "type")
    private TagSensorType type;
    private boolean isInSession;
    /**
     * True only for placeholders from the three-argument constructor; it stays false otherwise.
     */
    private boolean isItEmptyObject = false;
    /**
     * A non-null owner marks the sensor as currently assigned when its row is tapped.
     */
    private TagSensorOwner assigned;
    /**
     * A non-null value is what the list treats as a synchronized sensor.
     */
    private TagSensorHealth sensorHealth;

    /**
     * Placeholder constructor: id, owner and health stay null.
     */
    public TagSensor(String teamName, TagSensorType type, boolean isItEmptyObject) {
        this.teamName = teamName;
        this.type = type;
        this.isItEmptyObject = isItEmptyObject;
    }

    /**
     * Sensor constructor: team name and health stay null until their setters run.
     */
    public TagSensor(String id, TagSensorType type, boolean isInSession, TagSensorOwner assigned) {
        this.id = id;
        this.type = type;
        this.isInSession = isInSession;
        this.assigned = assigned;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setSensorHealth(TagSensorHealth sensorHealth) {
        this.sensorHealth = sensorHealth;
    }

    public TagSensorHealth getSensorHealth() {
        return sensorHealth;
    }

    public String getId() {
        return id;
    }
    public TagSensorType getType() {
        return type;
    }

    public boolean isInSession() {
        return isInSession;
    }

    public TagSensorOwner getAssigned() {
        return assigned;
    }

    public boolean isItEmptyObject() {
        return isItEmptyObject;
    }

    @Override
    public String toString() {
        return "TagSensor{" +
                "teamName='" + teamName + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", assigned=" + assigned +
                ", sensorHealth=" + sensorHealth +
                ", isInSession=" + isInSession +
                ", isItEmptyObject=" + isItEmptyObject +
                '}';
    }

    /**
     * Owner of an assigned sensor; only its presence affects the list.
     */
    public static class TagSensorOwner {
        private long userId;
        private String firstName;
        private String lastName;
        private String imageUri;

        public TagSensorOwner(long userId, String firstName, String lastName, String imageUri) {
            this.userId = userId;
            this.firstName = firstName;
            this.lastName = lastName;
            this.imageUri = imageUri;
        }

        public long getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getImageUri() {
            return imageUri;
        }

        @Override
        public String toString() {
            return "TagSensorOwner{" +
                    "userId=" + userId +
                    ", firstName='" + firstName + '\'' +
                    ", lastName='" + lastName + '\'' +
                    ", imageUri='" + imageUri + '\'' +
                    '}';
        }
    }

    /**
     * Health report; its presence alone switches the row to the synchronized look.
     */
    public static class TagSensorHealth {
        private long sn;
        private String type;
        private TagSensorBattery lastBatteryLevel;

        public TagSensorHealth(long sn, String type, TagSensorBattery lastBatteryLevel) {
            this.sn = sn;
            this.type = type;
            this.lastBatteryLevel = lastBatteryLevel;
        }

        public long getSn() {
            return sn;
        }

        public String getType() {
            return type;
        }

        public TagSensorBattery getLastBatteryLevel() {
            return lastBatteryLevel;
        }

        @Override
        public String toString() {
            return "TagSensorHealth{" +
                    "sn=" + sn +
                    ", type='" + type + '\'' +
                    ", lastBatteryLevel=" + lastBatteryLevel +
                    '}';
        }

        /**
         * Battery reading; only pct is read by the list, filled into the battery pattern.
         */
        public static class TagSensorBattery {
            private String ind;
            private long at;
            private long mv;
            private long pct;

            public TagSensorBattery(String ind, long at, long mv, long pct) {
                this.ind = ind;
                this.at = at;
                this.mv = mv;
                this.pct = pct;
            }

            public String getInd() {
                return ind;
            }

            public long getAt() {
                return at;
            }

            public long getMv() {
                return mv;
            }

            public long getPct() {
                return pct;
            }

            @Override
            public String toString() {
                return "TagSensorBattery{" +
                        "ind='" + ind + '\'' +
                        ", at=" + at +
                        ", mv=" + mv +
                        ", pct=" + pct +
                        '}';
            }
        }
    }
}
