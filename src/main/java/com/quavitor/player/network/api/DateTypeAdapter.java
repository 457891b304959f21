package com.quavitor.player.network.api;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates go to the backend as epoch milliseconds. Read back, a number is epoch milliseconds and a
 * string is a yyyy-MM-dd day taken in this adapter's time zone (the device's unless given).
 */
public class DateTypeAdapter extends TypeAdapter<Date> {
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    private final TimeZone timeZone;

    public DateTypeAdapter() {
        this(TimeZone.getDefault());
    }

    public DateTypeAdapter(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.getTime());
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.NUMBER) {
            return new Date(in.nextLong());
        }
        String text = in.nextString();
        SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.US);
        format.setTimeZone(timeZone);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new JsonParseException(text, e);
        }
    }
}
