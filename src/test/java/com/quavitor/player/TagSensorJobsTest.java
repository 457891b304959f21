/*
 * Robolectric tests of the team tag sensor list in Settings and of assigning a tag by scanning its
 * QR code. openTagSensors seeds the fake backend with a team holding a player tag and a ball tag,
 * signs in and opens the tag section. openScanner taps the unassigned row, answers the camera
 * prompt, starts ScannerActivity and fires surfaceCreated on its preview. qrFrame builds an NV21
 * frame that deliverFrame pushes through the camera's preview callback, and returnResult hands the
 * scanner's result back to MainActivity. Row lookups search the recycler's attached children by
 * text.
 */
package com.quavitor.player;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.settings.ScannerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The team tag sensors in Settings, and a tag scanned to assign it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagSensorJobsTest extends AppTest {
    @Test
    public void teamTagSensorsAndTheScanner() throws Exception {
        MainActivity main = openTagSensors("sam41", "410001");
        String battery = main.getString(R.string.settings_individual_sensor_battery_pattern, 80);
        // The 80% battery text belongs to the player tag and must not show before the scan assigns
        // it.
        assertFalse(shows(main, battery));

        ScannerActivity scanner = openScanner(main);
        // The encoded text equals the player tag's id, so the scan picks out that tag.
        deliverFrame(scanner, qrFrame(scanner, "410001"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("410001", shadowOf(scanner).getResultIntent().getStringExtra("ARG_SCAN_TEXT"));
        // Results are not routed between these activities on their own, so they are handed back by
        // hand before the list is checked.
        returnResult(main, scanner);
        // Assignment counts as done only once a row shows both the tag id and its 80% battery.
        assertTrue(Host.waitFor(() -> shows(main, "410001") && shows(main, battery)));
        host.screenshot(main);

        // The tag reports a new battery level; the list shows it after a pull to refresh.
        backend.setTagSensorBattery("410001", 35);
        // The changed battery reaches the list only through a new fetch, which the pull starts.
        Screens.pullToRefresh(main.findViewById(R.id.tag_sensor_refresh_layout));
        assertTrue(Host.waitFor(() -> shows(main, main.getString(R.string.settings_individual_sensor_battery_pattern, 35))));
    }

    @Test
    public void refusedCameraOrAFrameWithNoCodeAssignsNothing() throws Exception {
        MainActivity main = openTagSensors("sam41n", "420001");
        // The user refuses the camera: no scanner opens.
        tapRow(main, main.getString(R.string.settings_tag_sensor_subtitle_not_assigned));
        // With the camera refused, no activity may be queued; openScanner then taps again and
        // allows it.
        Screens.answerCamera(main, false);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ScannerActivity scanner = openScanner(main);
        // A null text gives a white frame with no code, so the scanner has nothing to decode.
        byte[] blank = qrFrame(scanner, null);
        deliverFrame(scanner, blank);
        // Finding no code, the scanner stays open; only the back press below ends it, as canceled
        // and with no data.
        assertFalse(scanner.isFinishing());
        scanner.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        assertNull(shadowOf(scanner).getResultIntent());
        returnResult(main, scanner);
        settle();
        // After the canceled result the row must still read as not assigned, and no row may show
        // the tag id.
        assertTrue(shows(main, main.getString(R.string.settings_tag_sensor_subtitle_not_assigned)));
        assertFalse(shows(main, "420001"));
    }

    /** A player of a team with a player tag and a ball tag opens Settings' tag sensors. */
    private MainActivity openTagSensors(String userName, String playerTag) {
        backend.addPlayer(userName, "secret", "Sam", "Tagg", userName + "@mail.test");
        long team = backend.createTeam("Hawks " + userName, userName);
        backend.addTagSensor(team, playerTag, "LOCATIONPLAYER", 80);
        // The ball tag's id comes from the player tag, e.g. "410001" becomes "410002".
        backend.addTagSensor(team, playerTag.replace("0001", "0002"), "LOCATIONBALL", 55);
        MainActivity main = openTabs(userName, "secret");
        SettingsJobsTest.openSettings(main);
        Screens.clickRow(main, R.id.contentRecycler, main.getString(R.string.sectionTagAndBall));
        // Waiting for the unassigned subtitle makes sure the list has loaded before a caller taps
        // or checks rows.
        assertTrue(Host.waitFor(() -> shows(main, main.getString(R.string.settings_tag_sensor_subtitle_not_assigned))));
        return main;
    }

    /** Taps the player tag row and allows the camera: the scanner opens, and Android creates its preview surface. */
    private ScannerActivity openScanner(MainActivity main) {
        tapRow(main, main.getString(R.string.settings_tag_sensor_subtitle_not_assigned));
        Screens.answerCamera(main, true);
        Intent scan = SettingsJobsTest.nextStarted();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        ScannerActivity scanner = (ScannerActivity) host.startOnly(scan);
        // The preview must be the first child of the content view; any other layout fails this
        // cast.
        SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that changes the holder's list during
        // surfaceCreated cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    /** The camera the scanner opened hands it a preview frame. */
    private static void deliverFrame(ScannerActivity scanner, byte[] frame) throws Exception {
        // The camera is read by reflection from the private field "camera"; renaming that field
        // breaks both helpers that read it.
        java.lang.reflect.Field field = ScannerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        // Frames reach the scanner only through its preview callback, so the preview must be
        // running here.
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(frame);
        // Idling runs the main looper, so work posted after decoding (such as finishing) happens
        // before the caller asserts.
        Host.idle();
    }

    /** An NV21 preview frame of the camera's preview size: a QR code of this text on white, or white only. */
    private static byte[] qrFrame(ScannerActivity scanner, String text) throws Exception {
        java.lang.reflect.Field field = ScannerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera.Size size = ((Camera) field.get(scanner)).getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane plus interleaved chroma at half that size: a 640x480
        // preview needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Chroma at 128 is neutral, so the frame stays grey-scale and only luma carries the code.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            // The code covers three quarters of the shorter side: 480 * 3 / 4 = 360 for a 640x480
            // preview.
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            // Centering: left = (640 - 360) / 2 = 140 and top = (480 - 360) / 2 = 60.
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Only luma bytes are set, row by row, turning each dark module black on
                        // the white field.
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    /** Android hands the scanner's result to the screen that started it. */
    private static void returnResult(MainActivity main, ScannerActivity scanner) {
        // The scanner's own start intent, result code and result data are passed, as the system
        // would pass them.
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Host.idle();
    }

    /**
     * May return null while the tag screen is not shown; row treats that as no match.
     */
    private static RecyclerView tags(MainActivity main) {
        return main.findViewById(R.id.tags_sensor_recycler_view);
    }

    private static boolean shows(MainActivity main, String text) {
        return row(main, text) != null;
    }

    private static void tapRow(MainActivity main, String text) {
        row(main, text).performClick();
        // Idling lets the click's posted work, such as the camera prompt, run before the caller
        // goes on.
        Host.idle();
    }

    /**
     * Returns the recycler's direct child holding a view with this text, or null; only attached
     * children are searched, so a row scrolled off screen counts as not shown.
     */
    private static View row(MainActivity main, String text) {
        RecyclerView recycler = tags(main);
        for (int i = 0; recycler != null && i < recycler.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            recycler.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }
}
