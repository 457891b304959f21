/*
 * Draws each shot as a green (made) or red (missed) circle scaled to the view's width, once both a
 * shot list and a court size are known. Shots arrive through setShots, often built by
 * Shot.convertShotsJSON. The court size comes from setChartSize, called directly or by getSize,
 * which requests the facility, then its courts, and passes the chosen court's width on. Each
 * setter invalidates the view, so the two may arrive in either order, and nothing is drawn until
 * both are set.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.team.facilities.Courts;
import com.quavitor.player.network.team.facilities.Facilities;
import com.quavitor.player.objects.ErrorMessage;
import com.quavitor.player.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShotChartView extends View {
    /**
     * Court width in the same tenths-scaled units as Shot x and y; 0 means unknown and suppresses
     * drawing.
     */
    private float courtH;
    private Paint red = new Paint();
    private Paint green;
    private List<Shot> shots;

    /**
     * One shot at court position x,y, with its zone z and a timestamp that only toString uses.
     */
    public static class Shot {
        public final long timeStamp;
        int x;
        int y;
        public final boolean make;
        public final int z;


        /**
         * The timestamp is set to 0 for shots built from coordinates alone.
         */
        public Shot(int x, int y, boolean isMake, int zone) {
            this(0, x, y, isMake, zone);
        }

        public Shot(long _timeStamp, int _x, int _y, boolean _make, int _zone) {
            timeStamp = _timeStamp;
            x = _x;
            y = _y;
            make = _make;
            z = _zone;
        }

        @Override
        public String toString() {
            return FormatUtils.formatDate(new Date(timeStamp), "MM/dd/yyyy hh:mm a");
        }

        /**
         * Keeps only the stats entries whose pid matches. Coordinates are divided by 10 and
         * rounded, so hsx 1235 becomes x 124. A shot counts as made only when st is exactly
         * "MAKE". A missing stats array or field makes the Gson calls throw.
         */
        public static List<Shot> convertShotsJSON(JsonObject summary, long pid) {
            List<Shot> shots = new ArrayList<>();
            JsonArray stats = summary.get("stats").getAsJsonArray();
            for(JsonElement shot : stats) {
                JsonObject shotObj = shot.getAsJsonObject();
                if (pid != shotObj.get("pid").getAsLong()) continue;
                shots.add(new Shot(Math.round(shotObj.get("hsx").getAsInt()/10f),
                        Math.round(shotObj.get("hsy").getAsInt()/10f),
                        "MAKE".equals(shotObj.get("st").getAsString()),
                        shotObj.get("z").getAsInt()
                ));
            }
            return shots;
        }

        /**
         * Counts the made shots; an empty list gives 0.
         */
        public static int getTotalMakes(List<Shot> shots) {
            int total = 0;
            for(Shot shot : shots) {
                if (shot.make) ++total;
            }
            return total;
        }

    }


    public static class CourtSettings {
        private int courtDrawableId;

        public CourtSettings(int courtDrawableId) {
            this.courtDrawableId = courtDrawableId;
        }

        public int getCourtDrawableId() {
            return courtDrawableId;
        }
    }

    public ShotChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The paints are built once here and reused on every draw.
     */
    public ShotChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        red.setColor(ContextCompat.getColor(context, R.color.shot_chart_red));
        green = new Paint();
        green.setColor(ContextCompat.getColor(context, R.color.shot_chart_green));
        setWillNotDraw(false);  //otherwise onDraw will not be invoked
    }

    /**
     * Chains two requests: the first facility in the response supplies the id for the courts
     * request, whose chosen court sets the chart size. Courts errors go straight to errorListener.
     * Facility errors are passed on only when their message is non-null and does not contain "No
     * facilities found"; otherwise they are dropped.
     */
    public void getSize(final long facilityId, final HttpRequest.ErrorListener errorListener) {
        App.get().queue().add(new Facilities(App.get(), facilityId, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                JsonArray facilitiesArray = response.getAsJsonArray("facilities");
                // Only the first facility is used; an empty array throws.
                JsonObject facilityObj = facilitiesArray.get(0).getAsJsonObject();
                String facID = facilityObj.get("id").getAsString();
                App.get().queue().add(new Courts(App.get(), facID, new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject obj) {
                        JsonArray courtsArray = obj.getAsJsonArray("courts");
                        // Starts with the first court and switches to the first later court
                        // flagged primary. The first court's own flag is never read, so it is kept
                        // when no later court is primary.
                        JsonObject primaryCourt = courtsArray.get(0).getAsJsonObject();
                        for(int i = 1; i < courtsArray.size(); i++) {
                            JsonObject court = courtsArray.get(i).getAsJsonObject();
                            if (court.get("primary").getAsBoolean()) {
                                primaryCourt = courtsArray.get(i).getAsJsonObject();
                                break;
                            }
                        }
                        // Width is xse minus xnw; for example, 9400 minus 0 gives 9400, which
                        // setChartSize turns into courtH 940.
                        setChartSize(primaryCourt.get("xse").getAsInt() - primaryCourt.get("xnw").getAsInt());
                    }
                }, errorListener));
            }
        }, new HttpRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMessage error) {
                if (error.message != null && !error.message.contains("No facilities found")) {
                    errorListener.onErrorResponse(error);
                }
            }
        }));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (shots != null && courtH > 0) {
            int w = canvas.getWidth();
            // k turns court units into pixels: a width of 1080 over courtH 940 gives a k of about
            // 1.149.
            float k = w / courtH;
            //shots are mirrored horizontally around the centre and shifted down by a fixed offset
            for (Shot shot : shots) {
                // With w 1080 and k 1.149, a shot at x 100 lands at 540 - 114.9 = 425.1. The y
                // value is offset by 160.02 court units before scaling. The radius is w/45, which
                // is 24 px at a width of 1080.
                canvas.drawCircle(- shot.x * k + w / 2f, shot.y * k + 160.02f * k,
                        w/45f, shot.make ? green : red);
            }
         }
    }

    public void setShots(List<Shot> data) {
        shots = data;
        invalidate();
    }

    public void setChartSize(int size) {
        // Dividing by 10 matches the tenths used for Shot x and y; a size of 0 or less leaves the
        // chart blank.
        courtH = (float)size / 10;
        invalidate();
    }
}
