/*
 * Posts a status message to Twitter from the background, with an optional image attached from a
 * file path. Each executeAsync overload builds the task and passes it to BackgroundTaskService;
 * the text-only overload leaves imagePath null. Both fields are parcelled in the same order,
 * message first and then path. Parcel string writes and reads carry a null through, so a text-only
 * task is still text-only after it has been unparcelled. executeTwitterTask makes one updateStatus
 * call and returns no result data.
 */
package com.quavitor.player.social.twitter.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitor.player.App;
import com.quavitor.player.background.BackgroundTaskService;
import com.quavitor.player.social.twitter.TwitterBackgroundTask;
import com.quavitor.player.social.twitter.TwitterHelper;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

public class TwitterUpdateStatusTask extends TwitterBackgroundTask {
    /**
     * Sent as the status text as given; it is not checked or trimmed here.
     */
    private String statusMessage;
    /**
     * A null value means no media; otherwise it is a local file path that is attached as given.
     */
    private String imagePath;

    public static void executeAsync(Context context, String statusMessage, String imagePath) {
        BackgroundTaskService.startTask(context, new TwitterUpdateStatusTask(statusMessage, imagePath));
    }

    public static void executeAsync(Context context, String statusMessage) {
        BackgroundTaskService.startTask(context, new TwitterUpdateStatusTask(statusMessage));
    }

    public TwitterUpdateStatusTask(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public TwitterUpdateStatusTask(String statusMessage, String imagePath) {
        this.statusMessage = statusMessage;
        this.imagePath = imagePath;
    }

    /**
     * The read order must match writeToParcel: message first, then image path.
     */
    protected TwitterUpdateStatusTask(Parcel in) {
        statusMessage = in.readString();
        imagePath = in.readString();
    }

    @Override
    protected Bundle executeTwitterTask(Context context) throws TwitterException {
        StatusUpdate statusUpdate = new StatusUpdate(statusMessage);
        // The only branch; when the path is null the update goes out with text alone.
        if (imagePath != null) {
            statusUpdate.setMedia(new File(imagePath));
        }

        // Blocking network call; a TwitterException passes out of executeTwitterTask to the caller
        // in TwitterBackgroundTask.
        App.getInstance().getTwitter().getTwitterInstance(context).updateStatus(statusUpdate);
        // A null bundle means this task reports no result values, unlike the token tasks.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(statusMessage);
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TwitterUpdateStatusTask> CREATOR = new Parcelable.Creator<TwitterUpdateStatusTask>() {
        @Override
        public TwitterUpdateStatusTask createFromParcel(Parcel source) {
            return new TwitterUpdateStatusTask(source);
        }

        @Override
        public TwitterUpdateStatusTask[] newArray(int size) {
            return new TwitterUpdateStatusTask[size];
        }
    };

    /**
     *  Returns type of current task
     */
    @Override
    protected int getType() {
        return TwitterHelper.EVENT_STATUS_UPDATE_REQUEST;
    }
}
