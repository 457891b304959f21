package com.quavitor.player.objects;

/**
 * An error body as the backend sends it (parsed by Gson), or an error the networking code builds
 * itself from an error name and its description.
 */
public class ErrorMessage {
    public String error;
    public String error_description;
    public String message;
    public int status;

    public ErrorMessage(String error, String error_description) {
        this.error = error;
        this.error_description = error_description;
    }
}
