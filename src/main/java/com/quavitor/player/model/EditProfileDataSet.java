/*
 * Groups a user, that user's PlayerBiometrics and a string-to-string map of position types into
 * one object with final fields. The LinkedHashMap keeps its entries in insertion order.
 */
package com.quavitor.player.model;

import com.quavitor.player.obj.PlayerBiometrics;

import java.util.LinkedHashMap;

public class EditProfileDataSet {
    public final User user;
    public final PlayerBiometrics biometrics;
    public final LinkedHashMap<String, String> positionTypes;

    EditProfileDataSet(User user, PlayerBiometrics biometrics, LinkedHashMap<String, String> positionTypes) {
        this.user = user;
        this.biometrics = biometrics;
        this.positionTypes = positionTypes;
    }
}
