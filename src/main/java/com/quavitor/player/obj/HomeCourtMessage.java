/*
 * Base for the home court message kinds. It maps the shared message fields into one ContentValues
 * row and queues a single insert of that row into the home court message table. Subclasses choose
 * the LOCAL_MESSAGE_TYPE code. They may widen the row by overriding getContentValues, which
 * saveToCache calls, or add further operations by overriding saveToCache.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonObject;
import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;
import java.util.Date;

public abstract class HomeCourtMessage implements CacheEntity{
    protected String id;
    protected Date tsCreated;
    protected int messageId;
    protected int messageType;
    protected String imagePath;
    protected String message_secondary;
    protected String message;
    protected JsonObject fieldActions;
    protected String messageGroup;
    protected JsonObject messageData;

    protected ContentValues getContentValues(Context context) {
        ContentValues values = new ContentValues();
        values.put("SYSTEM_ID", id);
        // Stored as epoch milliseconds, or as null when no creation time was set.
        values.put("DATE_TS_CREATED", tsCreated!=null?tsCreated.getTime():null);
        values.put("MESSAGE_ID", messageId);
        values.put("MESSAGE_TYPE", messageType);
        values.put("IMAGE_PATH", imagePath);
        values.put("MESSAGE_SECONDARY", message_secondary);
        values.put("MESSAGE", message);
        // fieldActions must be non-null here; both are stored as JSON text, a missing messageData as null.
        values.put("FIELD_ACTIONS", fieldActions.toString());
        values.put("LOCAL_MESSAGE_TYPE", getLocalMessageType());
        values.put("MESSAGE_DATA_JSON", messageData!=null?messageData.toString():null);
        values.put("MESSAGE_GROUP", messageGroup);
        return values;
    }

    @Override
    public ContentProviderOperation saveToCache(Context c, ArrayList<ContentProviderOperation> operations) {
        // Goes through the overridable getContentValues, so subclass columns such as TEAM_ID land
        // in the same insert.
        ContentValues values = getContentValues(c);
        ContentProviderOperation op = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.HomeCourtMessageTable.class, 4))
                .withValues(values).build();
        operations.add(op);
        return op;
    }

    /**
     * Each concrete type returns its own constant: 1 activity, 2 alert, 3 team, 4 history.
     */
    protected abstract int getLocalMessageType();
}
