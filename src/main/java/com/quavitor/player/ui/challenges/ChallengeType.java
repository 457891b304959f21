package com.quavitor.player.ui.challenges;

/**
 * Constant names must match the challenge measure strings exactly.
 */
public enum ChallengeType {
    ATTEMPT,
    MAKE,
    COURTTIME,
    NUMWORKOUTS,
    WORKOUTSET,
    DRILLSET;

    public static ChallengeType fromString(String name){
        try {
            // valueOf is case-sensitive, so "attempt" also maps to ATTEMPT.
            return ChallengeType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ATTEMPT; //return ATTEMPT by default if the measure field does not match any enum types
        }
    }

}
