/*
 * Work unit carried in an intent as a parcel and run with a context.
 */
package com.quavitor.player.background;

import android.content.Context;
import android.os.Parcelable;

public interface Task extends Parcelable {
    void execute(Context context);
}
