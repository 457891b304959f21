/*
 * Shows the result of a virtual-camp registration in a dialog: its message, the camp start date,
 * and email and phone fields filled from the local users row whose SYSTEM_ID is the current user
 * id. The registration object comes from the arguments set by newInstance and is read in onCreate,
 * before onCreateDialog uses it. Pressing the button sends whatever the two fields hold to the
 * server as the user's contact info. The dialog is dismissed when that request either succeeds or
 * fails.
 */
package com.quavitor.player.ui.homecourt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.UpdateUserContactInfoRequest;
import com.quavitor.player.obj.VirtualCampRegistration;
import com.quavitor.player.ui.APICallManager;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.STSharedPreferences;

public class VCRegistrationResultDialogFragment extends DialogFragment
    implements APICallManager.APICallback {
  /**
   * Bundle key used by newInstance to store the registration parcelable and by onCreate to read it
   * back.
   */
  private static final String ARG_VIRTUAL_CAMP_REGISTRATION =
      "ARG_VIRTUAL_CAMP_REGISTRATION";
  private static final int LOADER_USER_INFORMATION = 1;
  /**
   * Loader id and request code share the value 1, but they are kept apart because loaders and API
   * calls are dispatched separately.
   */
  private static final int REQUEST_UPDATE_USER_CONTACT_INFO = 1;

  private VirtualCampRegistration virtualCampRegistration;
  private APICallManager apiCallManager;
  private LoaderManager.LoaderCallbacks<Cursor> loaderCallback =
      new LoaderManager.LoaderCallbacks<Cursor>() {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
          if (id == LOADER_USER_INFORMATION) {
            return new CursorLoader(
                getActivity(),
                QuaviTorContract.contentUri(QuaviTorContract.UsersTable.class),
                new String[] {
                  "PHONE_NUMBER",
                  "EMAIL"
                },
                "SYSTEM_ID = ? ",
                new String[] {
                  String.valueOf(
                      STSharedPreferences.getInstance(getActivity()).getUserID())
                },
                null);
          }
          return null;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
          if (loader.getId() == LOADER_USER_INFORMATION) {
            // If no users row matches, moveToFirst is false and the fields stay empty. Columns 0
            // and 1 follow the projection order, phone then email.
            if (data.moveToFirst()) {
              phoneNumberField.setText(data.getString(0));
              emailField.setText(data.getString(1));
            }
          }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {}
      };
  private EditText emailField;
  private EditText phoneNumberField;

  /**
   * Passing the registration through fragment arguments, not a field, lets the framework restore
   * it when it recreates the fragment.
   */
  public static VCRegistrationResultDialogFragment newInstance(
      VirtualCampRegistration virtualCampRegistration) {
    VCRegistrationResultDialogFragment fragment = new VCRegistrationResultDialogFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_VIRTUAL_CAMP_REGISTRATION, virtualCampRegistration);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    virtualCampRegistration =
        getArguments().getParcelable(ARG_VIRTUAL_CAMP_REGISTRATION);
    // This fragment is the callback, so request results arrive in onAPICallSucceeded and
    // onAPICallFailed below.
    apiCallManager = new APICallManager(getActivity(), this);
  }

  private void loadUserInformation() {
    getLoaderManager().initLoader(LOADER_USER_INFORMATION, null, loaderCallback);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    View view =
        LayoutInflater.from(getActivity())
            .inflate(R.layout.virtualcamp_register_dialog, null);
    emailField = (EditText) view.findViewById(R.id.email_field);
    phoneNumberField = (EditText) view.findViewById(R.id.phone_number_field);

    TextView successMessage = (TextView) view.findViewById(R.id.message_text);
    successMessage.setText(virtualCampRegistration.getMessage());

    TextView camStartDate = (TextView) view.findViewById(R.id.camp_start_date);
    // The date is formatted with the weekday, month and day pattern, put into the string resource,
    // and the whole result is upper-cased.
    camStartDate.setText(
        getString(
                R.string.virtual_camp_start_date_text,
                FormatUtils.formatDate(
                    virtualCampRegistration.getUserVirtualCamp().getDateStart(),
                    "EEEE, MMMM dd"))
            .toUpperCase());
    Button okayBtn = (Button) view.findViewById(R.id.okay_btn);
    okayBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            saveAndClose();
          }
        });
    // The loader starts only after emailField and phoneNumberField are assigned, because
    // onLoadFinished writes into them.
    loadUserInformation();
    AlertDialog dialog =
        new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).create();
    return dialog;
  }

  private void saveAndClose() {
    // The dialog stays open until the request returns. Both fields are sent as they stand, even if
    // unchanged or empty.
    apiCallManager.callAPIRequest(
        REQUEST_UPDATE_USER_CONTACT_INFO,
        UpdateUserContactInfoRequest.class,
        UpdateUserContactInfoRequest.createArguments(
            emailField.getText().toString(), phoneNumberField.getText().toString()));
  }

  @Override
  public void onAPICallSucceeded(int requestCode, Bundle requestBundle, Bundle result) {
    if (requestCode == REQUEST_UPDATE_USER_CONTACT_INFO) {
      dismiss();
    }
  }

  @Override
  public void onAPICallFailed(int requestCode, String failMessage, Bundle requestBundle) {
    if (requestCode == REQUEST_UPDATE_USER_CONTACT_INFO) {
      // A failed update closes the dialog too, and failMessage is not shown to the user.
      dismiss();
    }
  }
}
