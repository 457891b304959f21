/*
 * A dialog shown after a challenge registration. It shows the registration's message and the
 * challenge start date, fills the email and phone fields from the local users table through a
 * CursorLoader, and on OK sends the entered contact details through APICallManager. The
 * registration comes in through newInstance and is read in onCreate before onCreateDialog uses it.
 * Both the success and the failure callback of the update dismiss the dialog.
 */
package com.quavitor.player.ui.homecourt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.UpdateUserContactInfoRequest;
import com.quavitor.player.obj.ChallengeRegistration;
import com.quavitor.player.ui.APICallManager;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.Date;

public class ChallengeRegistrationResultDialogFragment extends DialogFragment implements APICallManager.APICallback {
    /**
     * Bundle key under which newInstance stores the parcelable registration and onCreate reads it
     * back.
     */
    private static final String ARG_REGISTRATION = "ARG_REGISTRATION";

    /**
     * API action code and loader id share the value 1 but live in separate spaces: one is matched
     * in the API callbacks, the other in the loader callbacks.
     */
    private static final int REQUEST_UPDATE_USER_CONTACT_INFO = 1;
    private static final int LOADER_USER_INFORMATION = 1;
    private APICallManager apiCallManager;
    private ChallengeRegistration challengeRegistration;
    private EditText phoneNumberField;
    private EditText emailField;

    /**
     * Writes into phoneNumberField and emailField, so the loader must start only after
     * onCreateDialog has found those fields.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_USER_INFORMATION) {
                // The projection order fixes the column indexes read in onLoadFinished: index 0 is
                // the phone, index 1 the email.
                final Uri uri = QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class);
                final String[] projection = {
                        "PHONE_NUMBER",
                        "EMAIL"
                };
                // The stored user id is matched against SYSTEM_ID, so at most the current user's
                // rows are selected.
                final String[] selectionArgs = {
                        String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())
                };
                return new CursorLoader(getActivity(), uri, projection, "SYSTEM_ID = ? ", selectionArgs, null);
            } else return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if(loader.getId() == LOADER_USER_INFORMATION){
                // Only the first row is used. An empty cursor makes moveToFirst false, and the
                // fields stay as they are.
                if(data.moveToFirst()){
                    phoneNumberField.setText(data.getString(0));
                    emailField.setText(data.getString(1));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    public static ChallengeRegistrationResultDialogFragment newInstance(ChallengeRegistration registration) {
        ChallengeRegistrationResultDialogFragment challengeRegistrationResultDialog = new ChallengeRegistrationResultDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_REGISTRATION, registration);
        challengeRegistrationResultDialog.setArguments(args);
        return challengeRegistrationResultDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments set by newInstance; the registration is needed later in
        // onCreateDialog.
        challengeRegistration = (ChallengeRegistration) getArguments().getParcelable(ARG_REGISTRATION);
        // The fragment itself receives the API results through onAPICallSucceeded and
        // onAPICallFailed.
        apiCallManager = new APICallManager(getActivity(), this);
    }

    private void loadUserInformation(){
        // initLoader reuses an existing loader with the same id, so a recreated dialog gets the
        // cached cursor instead of a new query.
        getLoaderManager().initLoader(LOADER_USER_INFORMATION, null, loaderCallback);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.challenge_register_dialog, null);
        emailField = (EditText) rootView.findViewById(R.id.email_field);
        phoneNumberField = (EditText) rootView.findViewById(R.id.phone_number_field);
        ((TextView) rootView.findViewById(R.id.challenge_long_desc)).setText(challengeRegistration.getMessage());
        ((TextView) rootView.findViewById(R.id.challenge_start_date)).setText(getString(R.string.challenge_start_date_text,
                FormatUtils.formatDate(new Date(challengeRegistration.getChallengeGlobal().getBeginDate()), "EEEE, MMMM dd")).toUpperCase());
        ((Button) rootView.findViewById(R.id.okay_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });
        // Started only after both fields are found, because the loader callback writes to them.
        loadUserInformation();
        return new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setCancelable(false)
                .create();
    }

    private void saveAndClose(){
        // Sends whatever the fields hold at the moment of the tap, empty text included; the dialog
        // stays open until an API callback arrives.
        apiCallManager.callAPIRequest(REQUEST_UPDATE_USER_CONTACT_INFO, UpdateUserContactInfoRequest.class,
                UpdateUserContactInfoRequest.createArguments(emailField.getText().toString(), phoneNumberField.getText().toString()));
    }

    @Override
    public void onAPICallSucceeded(int actionCode, Bundle params, Bundle response) {
        if(actionCode == REQUEST_UPDATE_USER_CONTACT_INFO){
            dismiss();
        }
    }

    @Override
    public void onAPICallFailed(int actionCode, String errorCode, Bundle options) {
        // Failure also dismisses, so the dialog closes whatever the result; the error code is not
        // shown.
        if(actionCode == REQUEST_UPDATE_USER_CONTACT_INFO){
            dismiss();
        }
    }
}
