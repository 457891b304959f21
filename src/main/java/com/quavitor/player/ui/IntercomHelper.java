/*
 * Copies one user's profile fields from the users table of the app's content provider into the
 * caller's map, under keys such as userName, name and email. The row is matched on SYSTEM_ID equal
 * to daoId. With a null cursor or no matching row, the map is left unchanged.
 */
package com.quavitor.player.ui;

import android.content.Context;
import android.database.Cursor;

import com.quavitor.player.db.QuaviTorContract;

import java.util.Map;

public class IntercomHelper {

    public static void addUserDataToMap(Context context, Map<String, Object> map, long daoId) {
        // The id is passed as a selection argument bound to the placeholder, not joined into the
        // where text.
        Cursor cursor = context.getContentResolver().query(QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class), null, "SYSTEM_ID = ?",
                new String[]{String.valueOf(daoId)}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String username = cursor.getString(cursor.getColumnIndex("USER_NAME"));
                String firstName = cursor.getString(cursor.getColumnIndex("FIRST_NAME"));
                String lastName = cursor.getString(cursor.getColumnIndex("LAST_NAME"));
                String email = cursor.getString(cursor.getColumnIndex("EMAIL"));
                String gender = cursor.getString(cursor.getColumnIndex("GENDER"));
                String number = cursor.getString(cursor.getColumnIndex("PHONE_NUMBER"));
                String street = cursor.getString(cursor.getColumnIndex("STREET"));
                String city = cursor.getString(cursor.getColumnIndex("CITY"));
                String state = cursor.getString(cursor.getColumnIndex("STATE"));
                map.put("userName", username);
                // First name Ann with a null last name gives "Ann"; first name Ann with last name
                // Lee gives "Ann Lee".
                map.put("name", lastName != null ? firstName + " " + lastName : firstName);
                map.put("email", email);
                map.put("gender", gender);
                map.put("phone", number);
                map.put("street", street);
                map.put("city", city);
                map.put("state", state);
            }
            // Closed whether or not a row matched, but only when the query returned a cursor.
            cursor.close();
        }
    }

}
