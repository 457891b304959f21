/*
 * Package-private checked exception that carries only a message and reports that workout
 * definitions could not be loaded.
 */
package com.quavitor.player.network.api.requests;

class WorkoutDefinitionsLoadException extends Exception {

    public WorkoutDefinitionsLoadException(String message) {
        super(message);
    }
}
