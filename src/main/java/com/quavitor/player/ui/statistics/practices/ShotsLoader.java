/*
 * Loads, on a background thread, the shots that one player took for a team over a time range. The
 * result is either a list of ShotChartView.Shot or the exception that ended the load, so callers
 * must check its type. loadInBackground authorizes the request, runs it with an OkHttp client and
 * streams the JSON stats array, keeping only entries whose pid matches userID. A 400 or 401 reply
 * triggers a token refresh request, and on 401 the loader also schedules its own reload after 15
 * seconds.
 */
package com.quavitor.player.ui.statistics.practices;

import android.content.Context;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import com.quavitor.player.App;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.network.BackendAuthorization;
import com.quavitor.player.network.BackendNetworking;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.api.requests.HistoryRequest;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.objects.ErrorMessage;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Not in use
 */
class ShotsLoader extends AsyncTaskLoader<Object> {

    private static final String TAG = ShotsLoader.class.getName();
    /**
     * Bound to the looper of the thread that builds the loader, so the delayed reload after a 401
     * runs on that thread.
     */
    private final Handler handler = new Handler();
    private final long userID;
    /**
     * Whole days in the requested range, used only in log messages; toDays truncates, so 36 hours
     * (129,600,000 ms) counts as 1 day.
     */
    private final int daysNumber;
    private Request.Builder reqBuilder;

    ShotsLoader(Context context, long teamId, long from, long to, long userID, boolean isPractice) {
        super(context);
        this.userID = userID;

        long duration = to - from;
        daysNumber = (int) TimeUnit.MILLISECONDS.toDays(duration);
        App app = App.get();
        // Practice and game shots use different paths under one team root, for example server +
        // team/v1/api/ + stats/practices/range/shots.
        String room = isPractice ? "stats/practices/range/shots" : "stats/games/range/shots";

        HttpUrl url = HttpUrl.parse(app.getServer() + TeamRootProvider.getTeamRoot() + room);

        HttpUrl.Builder urlBuilder = url.newBuilder();
        urlBuilder.addQueryParameter("teamId", Long.toString(teamId));
        urlBuilder.addQueryParameter("from", Long.toString(from));
        urlBuilder.addQueryParameter("to", Long.toString(to));

        throw new RuntimeException("not supporeted any more");
    }

    @Override
    protected void onStartLoading() {
        Log.d(TAG, "app requesting stats for: " + getDurationLogString());
        forceLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    private String getDurationLogString() {
        return daysNumber + " days";
    }

    @Override
    public Object loadInBackground() {

        try {
            Lookup.getInstance().lookup(BackendAuthorization.class).authorize(getClass(), reqBuilder);
        } catch (UserNotAuthorizedException e) {
            return e;
        }

        Request request = reqBuilder.build();

        Log.d(TAG, "Going to start stats loading for:" + getDurationLogString());

        // A client derived from the shared one, with a 15 second connect timeout and a 30 second
        // read timeout for this call only.
        OkHttpClient client = BackendNetworking.CLIENT.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        try {
            Response response = client.newCall(request).execute();
            try {
                int code = response.code();
                Log.d(TAG, "Got " + code + " status code while loading stats for: " + getDurationLogString());
                // Both codes fire the refresh request and return an exception without reading the
                // body; only 401 schedules a reload.
                if (code == 400 || code == 401) {
                    String msg = "Starting auth fallback request. "
                            + (code == 400 ? "Logout should happen now" : "Loader should be restarted in 15s");
                    Log.d(TAG, msg);
                    App.get().queue().add(new RefreshAccessTokenFallBackRequest(getContext()));
                    if (code == 400) {
                        // On 400 the user is expected to be logged out, so the loader is not restarted
                        return new RuntimeException("Can't load shots");
                    }
                    // Otherwise restart the loader once the token had time to refresh
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "requesting stats data reload for: " + getDurationLogString());
                            // onContentChanged reloads at once if the loader is started, or marks
                            // the content as changed for its next start.
                            onContentChanged();
                        }
                    }, 15000L);
                    return new IOException("Need to re-authenticate, please wait");
                }
                // The body must be an object whose first key is stats and which holds an array of
                // shot objects; any other first key ends the load with an IOException.
                JsonReader reader = new JsonReader(new BufferedReader(response.body().charStream()));
                reader.beginObject();

                String name = reader.nextName();

                if (!"stats".equals(name)) {
                    throw new IOException("Can't find \"stats\" json element");
                }
                reader.beginArray();

                List<ShotChartView.Shot> shots = new ArrayList<>();

                while (reader.hasNext()) {
                    reader.beginObject();

                    float x = 0;
                    float y = 0;
                    boolean made = false;
                    int z = 0;
                    // Once a pid other than userID is seen, the rest of that shot's fields are
                    // skipped and the shot is dropped, along with any fields read before pid. A
                    // shot with no pid at all is kept.
                    boolean shouldSkip = false;

                    while (reader.hasNext()) {
                        String n = reader.nextName();
                        if (shouldSkip) {
                            reader.skipValue();
                            continue;
                        }
                        if ("hsx".equals(n)) {
                            x = reader.nextInt();
                        } else if ("hsy".equals(n)) {
                            y = reader.nextInt();
                        } else if ("z".equals(n)) {
                            z = reader.nextInt();
                        } else if ("st".equals(n)) {
                            // A shot counts as made only when st is exactly MAKE.
                            made = "MAKE".equals(reader.nextString());
                        } else if (n.equals("pid")) {
                            long pid = reader.nextLong();
                            if (userID != pid) {
                                shouldSkip = true;
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    if (!shouldSkip) {
                        // Coordinates are divided by ten in float and rounded: hsx 257 becomes
                        // 25.7, then 26.
                        shots.add(new ShotChartView.Shot(Math.round(x / 10), Math.round(y / 10), made, z));
                    }

                    reader.endObject();
                }
                Log.d(TAG, "Finished stats loading for:" + getDurationLogString());
                return shots;
            } finally {
                // Closing in finally releases the response whether parsing succeeds or throws.
                response.close();
            }
        } catch (MalformedJsonException e) {
            Log.e(TAG, "Can't parse server response while loading stats for: " + getDurationLogString(), e);
            try {
                Response response = client.newCall(request).execute();
                try {
                    String msg = response.toString();
                    Log.e(TAG, "server response:" + msg);
                } finally {
                    response.close();
                }
            } catch (IOException e1) {
                // ignore
            }
            return e;
        } catch (IOException e) {
            Log.e(TAG, "Can't load stats data for: " + getDurationLogString(), e);
            return e;
        }
    }

    /**
     * Fire-and-forget history request used to trigger an access token refresh.
     */
    static class RefreshAccessTokenFallBackRequest extends HistoryRequest {

        /**
         * Built from the stored user name, with a listener that drops the reply and an error
         * listener that only logs.
         */
        RefreshAccessTokenFallBackRequest(Context context) {

            super(context,
                    App.get(),
                    STSharedPreferences.getInstance(context).getUserName(),
                    2, 0,
                    new EmptyRequestListener(),
                    new EmptyErrorListener(HistoryRequest.class.getName()));
        }

        /**
         * Logs the request name given at construction, here HistoryRequest's class name, and
         * otherwise drops the error.
         */
        static class EmptyErrorListener implements HttpRequest.ErrorListener {

            private final String requestName;

            public EmptyErrorListener(String requestName) {
                this.requestName = requestName;
            }

            @Override
            public void onErrorResponse(ErrorMessage response) {
                Log.e(TAG, "Got error for request: " + requestName);
            }
        }

        static class EmptyRequestListener implements com.android.volley.Response.Listener<JsonObject> {
            @Override
            public void onResponse(JsonObject response) {
                // we don't care about the response
            }
        }
    }

    /**
     * Supplies the fixed path segment placed between the server address and the shots path; its
     * constructor only forwards to HttpRequest.
     */
    static class TeamRootProvider extends HttpRequest {

        public TeamRootProvider(HttpRequest request) {
            super(request);
        }

        static String getTeamRoot() {
            return "team/v1/api/";
        }
    }
}
