/*
 * Abstract base for the registration forms. It inflates one shared layout, binds the name,
 * username, email, password and date-of-birth fields, and validates them before calling the
 * subclass's createAccount. The date of birth comes from a date picker shown as a child fragment,
 * which reports back through onDateSelected. The date survives recreation through the
 * saved-instance bundle as epoch milliseconds. The terms line is rebuilt on each resume as styled
 * text whose two clickable runs open bundled HTML pages in a web view, and email is not checked
 * here, so each subclass decides on that.
 */
package com.quavitor.player.ui.auth.coppa;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.QuaviTorDatePickerFragment;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.WebViewFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.FormatUtils;

import java.util.Date;

public abstract class COPPARegistrationFragment extends STAPIFragment implements QuaviTorDatePickerFragment.ResultListener {
    /**
     * Bundle key for the chosen date of birth, stored as the long from Date.getTime.
     */
    private static final String EXTRA_DATE_OF_BIRTH = "EXTRA_DATE_OF_BIRTH";

    protected TextView firstNameField;
    protected TextView lastNameField;
    protected TextView userNameField;
    protected TextView emailField;
    protected TextView passwordField;
    protected TextView confirmPasswordField;
    protected TextView dateOfBirthField;
    private TextView tosLbl;

    protected Button createAccountBtn;

    /**
     * Null until the user picks a date or one is restored; isValidInputs rejects the form while it
     * is null.
     */
    protected Date dateOfBirth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is written only when a date was set, so checking containsKey keeps an unset date
        // null instead of turning getLong's default 0 into a Date.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_DATE_OF_BIRTH)) {
            dateOfBirth = new Date(savedInstanceState.getLong(EXTRA_DATE_OF_BIRTH));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // tosLbl is assigned in onViewCreated, which the fragment lifecycle runs before onResume,
        // so it is non-null here.
        tosLbl.setText(getSpannableTosText());
    }

    /**
     * Appends message, terms link, connector text and privacy link in that order. Each link range
     * is taken from the builder length just before that link is appended; for example, a 20-char
     * message and a 16-char link give the range 20 to 36.
     */
    private Spannable getSpannableTosText() {
        int spanStart;
        SpannableStringBuilder spannableStr = new SpannableStringBuilder();
        String message = getString(R.string.tos_message);
        String surfZoneLink = getString(R.string.tos_link);
        String privacyPolicyLink = getString(R.string.privacy_link);
        String tosAnd = getString(R.string.tos_and);

        spannableStr.append(message);
        spanStart = spannableStr.length();
        spannableStr.append(surfZoneLink);
        spannableStr.append(tosAnd);
        // The range ends at the link's own length, so the connector text appended just before
        // stays unstyled and is not clickable.
        spannableStr.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanStart + surfZoneLink.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new FragmentContainerActivity.Builder(getActivity(), WebViewFragment.class)
                        .setFragmentArguments(WebViewFragment.createArguments("file:///android_asset/content/tos.html"))
                        .setActivityTitle(getString(R.string.textTermsOfService))
                        .startActivity();
            }
        }, spanStart, spanStart + surfZoneLink.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.child_registration_terms_of_service_link_text_color)),
                spanStart, spanStart + surfZoneLink.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Restarts from the current end, which now includes the connector text, so the privacy
        // range begins after it.
        spanStart = spannableStr.length();
        spannableStr.append(privacyPolicyLink);
        spannableStr.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanStart + privacyPolicyLink.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new FragmentContainerActivity.Builder(getActivity(), WebViewFragment.class)
                        .setFragmentArguments(WebViewFragment.createArguments("file:///android_asset/content/privacy_policy.html"))
                        .setActivityTitle(getString(R.string.activity_privacy_poilicy_title))
                        .startActivity();
            }
        }, spanStart, spanStart + privacyPolicyLink.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.child_registration_terms_of_service_link_text_color)),
                spanStart, spanStart + privacyPolicyLink.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableStr;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written only when set; onCreate relies on the key being absent for an unset date.
        if(dateOfBirth != null) {
            outState.putLong(EXTRA_DATE_OF_BIRTH, dateOfBirth.getTime());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coppa_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstNameField = (TextView) view.findViewById(R.id.first_name_field);
        lastNameField = (TextView) view.findViewById(R.id.last_name_field);
        emailField = (TextView) view.findViewById(R.id.email_field);
        passwordField = (TextView) view.findViewById(R.id.password_field);
        confirmPasswordField = (TextView) view.findViewById(R.id.confirm_password_field);
        userNameField = (TextView) view.findViewById(R.id.username_field);
        dateOfBirthField = (TextView) view.findViewById(R.id.date_of_birth);
        dateOfBirthField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates the picker from a fresh Date and the current dateOfBirth, which may be
                // null, and shows it on the child fragment manager; its choice comes back through
                // onDateSelected.
                QuaviTorDatePickerFragment.newInstance(new Date(), dateOfBirth).show(getChildFragmentManager(), null);
            }
        });
        // Runs on every view creation, so a date restored in onCreate is shown again after
        // recreation.
        dateOfBirthField.setText(FormatUtils.formatDateDefault(dateOfBirth));
        tosLbl = (TextView) view.findViewById(R.id.tos_lbl);
        // Without a LinkMovementMethod the ClickableSpans in the terms text would not receive
        // taps.
        tosLbl.setMovementMethod(new LinkMovementMethod());
        createAccountBtn = (Button) view.findViewById(R.id.create_account_btn);
        createAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subclasses get createAccount only after every common check passes.
                if(isValidInputs()) {
                    createAccount();
                }
            }
        });

    }

    /**
     * Called only after isValidInputs returns true; the subclass reads the field values itself.
     */
    protected abstract void createAccount();

    /**
     * Checks run in a fixed order and stop at the first failure, showing just one error. For
     * example, an empty last name together with a short password reports only the last-name error.
     */
    protected boolean isValidInputs() {
        String firstNameLbl = firstNameField.getText().toString();
        String lastNameLbl = lastNameField.getText().toString();
        String userNameLbl = userNameField.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        if (TextUtils.isEmpty(firstNameLbl)) {
            showError(R.string.first_name_error);
            return false;
        } else if (TextUtils.isEmpty(lastNameLbl)) {
            showError(R.string.last_name_error);
            return false;
        } else if (TextUtils.isEmpty(userNameLbl)) {
            showError(R.string.username_error);
            return false;
        } else if (userNameLbl.length() < QuaviTorConstants.MIN_USERNAME_LENGTH) {
            showError(R.string.username_length_error);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            showError(R.string.password_error);
            return false;
        } else if (password.length() < QuaviTorConstants.MIN_PASSWORD_LENGTH) {
            showError(R.string.password_length_error);
            return false;
        } else if (!password.equals(confirmPassword)) {
            showError(R.string.confrim_password_error);
            return false;
        } else if(dateOfBirth == null) {
            showError(R.string.date_of_birth_error);
            return false;
        }
        return true;
    }


    @Override
    public void onDateSelected(Date date) {
        // Updates both the stored value and the label; onSaveInstanceState persists the stored
        // value and isValidInputs checks it.
        dateOfBirth = date;
        dateOfBirthField.setText(FormatUtils.formatDateDefault(date));
    }
}
