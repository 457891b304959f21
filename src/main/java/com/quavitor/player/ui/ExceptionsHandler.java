package com.quavitor.player.ui;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.App;
import com.quavitor.player.network.Backend;
import com.quavitor.player.utils.ExceptionsHelper;
import com.quavitor.player.utils.MessageManager;
import com.quavitor.player.utils.log.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Helps user-aware handle exceptions.
 */
public class ExceptionsHandler {

    private static final String TAG = ExceptionsHandler.class.getName();

    /**
     * Time of the last IOException handled, shared by all callers. Its initial value of 0 means
     * the first network error is always shown.
     */
    private static long lastIOExceptionTimeStamp;

    /**
     * Silently logs error, and displays to the user error message corresponding to e.
     *
     * @deprecated use {@link #handleUserAwareExceptionNew(Context, Throwable, String)} instead.
     */
    @Deprecated
    public static boolean handleUserAwareException(Context context, Object e, String msg) {
        // Values that are not a Throwable are ignored and reported as false.
        if (!(e instanceof Throwable)) {
            return false;
        }
        handleUserAwareExceptionNew(context, (Throwable) e, msg);
        return true;
    }

    /**
     * Silently logs error, and displays to the user error message corresponding to throwable.
     */
    public static void handleUserAwareExceptionNew(@NonNull Context context, @NonNull Throwable throwable) {
        handleUserAwareExceptionNew(context, throwable, null);
    }


    /**
     * Silently logs error, and displays to the user error message corresponding to throwable.
     */
    public static void handleUserAwareExceptionNew(@NonNull Context context, @NonNull Throwable throwable, String msg) {
        Log.e(TAG, msg, throwable);
        // For example, msg "Sync" gives "Sync: " followed by the helper's text. A null msg gives
        // the helper's text alone.
        String error = (msg != null ? msg + ": " : "") + ExceptionsHelper.getErrorMessage(context, throwable);
        // An invalid grant logs the user out and replaces whatever message was built above.
        if (throwable instanceof Backend.InvalidGrantError) {
            App.get().logout();
            error = "You have been logged out. Please login again.";
        }
        boolean shouldDisplay = true;
        // An IOException within 7 seconds of the previous one is not shown. The timestamp below is
        // updated even when nothing is shown, so a steady stream extends the quiet period. Errors
        // at 0, 5 and 13 s show at 0 and 13 s; errors at 0, 5 and 11 s show only at 0 s.
        if (throwable instanceof IOException) {
            if (System.currentTimeMillis() - lastIOExceptionTimeStamp <= MIN_DELAY_BETWEEN_IO_ERROR_MESSAGE) {
                shouldDisplay = false;
            }
        }
        if (shouldDisplay) {
            displayErrorMessage(context, error);
        }
        if (throwable instanceof IOException) {
            lastIOExceptionTimeStamp = System.currentTimeMillis();
        }
        Log.v(TAG, "Error reported to user: ", throwable);
    }

    public static void displayErrorMessage(Context context, String displayMessage) {
        // AppCompatActivity contexts get MessageManager's in-screen message. Any other context,
        // including the application context, falls back to a long Toast.
        if (context instanceof AppCompatActivity) {
            MessageManager.showErrorMessage((AppCompatActivity) context, displayMessage);
        } else {
            Toast.makeText(context.getApplicationContext(), displayMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Silently logs error, and displays to the user error message corresponding to e.
     */
    public static boolean handleUserAwareException(Context context, Object e) {
        return handleUserAwareException(context, e, null);
    }

    private static class ErrorMessagePresenter {

        private static long lastErrorMessageTimeStamp;

        private static String lastErrorMessage;

        private static void displayErrorMessage(Context context, String displayMessage) {
            Toast.makeText(context.getApplicationContext(), displayMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 7000 ms.
     */
    private static final long MIN_DELAY_BETWEEN_IO_ERROR_MESSAGE = TimeUnit.SECONDS.toMillis(7);

    /**
     * Handles exceptions that are recoverable, but still unexpected and serious (should never happen).
     * Logs the message and reports the exception to Crashlytics.
     *
     * @param tag     tag for the custom log message.
     * @param message if not null, logged to Crashlytics as a custom message.
     * @param e       Cause.
     */
    public static void handleSeriousUnexpectedRecoverableTrouble(String tag, String message, Exception e) {
        // Always logged locally under this class's TAG. The tag parameter is used only for the
        // Crashlytics custom message. Priority 6 is android.util.Log.ERROR.
        Log.e(TAG, "detected serious trouble: " + message, e);
        if (message != null) {
            Crashlytics.log(6, tag, message);
        }
        Crashlytics.logException(e);
    }
}
