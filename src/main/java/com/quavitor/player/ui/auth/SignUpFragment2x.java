/*
 * Runs a sign-up screen in which a child SignUpDataFragment supplies validated form data. An adult
 * entry is registered through UserModel.SignUpUserOperation, run by a one-shot loader. A non-adult
 * entry clears the form and switches the screen into parent-account mode. That mode is a
 * PersistentValue saved in instance state and reapplied in onViewCreated. After a successful
 * sign-up, the mode decides between restarting RegistrationFlow and moving on to child
 * registration.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.model.SignUpData;
import com.quavitor.player.model.UserModel;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.Fragments;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.bundles.PersistentValue;

import java.util.Date;

public class SignUpFragment2x extends Fragment {
    private static final String TAG = SignUpFragment2x.class.getName();

    /**
     * Once set to true by switchToParentAccountMode, this class never sets the flag back to false.
     */
    private PersistentValue<Boolean> isParentAccountRegistrationMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from savedInstanceState under its key, with false passed as the default for a fresh
        // start.
        isParentAccountRegistrationMode =
                new PersistentValue<>(savedInstanceState, "KEY_PARENT_ACCOUNT_MODE", false, Boolean.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        isParentAccountRegistrationMode.save(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up2x, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The terms view is looked up through getView, which only returns the layout after
        // onCreateView, so this call belongs here.
        setupTOSView(this);

        view.findViewById(R.id.btn_sign_up)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSignUpClicked();
                    }
                });

        view.findViewById(R.id.btn_facebook_login)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FaceBookLoginFragment.start(SignUpFragment2x.this);
                    }
                });

        // The view changes of parent mode are not persisted, so after recreation they are applied
        // again from the restored flag.
        if (isParentAccountRegistrationMode.get())
            switchToParentAccountMode();
    }

    /**
     * Static and package-visible, so any fragment whose layout has a terms_of_service view can
     * reuse it. The holder's view must already exist. Only the link part gets a ClickableSpan, and
     * a tap shows the TOS fragment through the holder.
     */
    static void setupTOSView(Fragment holder) {
        TextView tosField = (TextView) holder.getView().findViewById(R.id.terms_of_service);
        tosField.setMovementMethod(new LinkMovementMethod());

        SpannableStringBuilder str = new SpannableStringBuilder();
        CharSequence tosText = holder.getText(R.string.tos_message);
        CharSequence tosLinkText = holder.getText(R.string.tos_link);

        str.append(tosText);
        int linkStartInd = str.length();

        str.append(tosLinkText);
        ClickableSpan tosLinkSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                FragmentSwitchHelper.showNextFragment(holder, Fragments.TOS_FRAGMENT_FACTORY.createInstance(holder.getContext()));
            }
        };
        str.setSpan(tosLinkSpan,
                linkStartInd,
                linkStartInd + tosLinkText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tosField.setText(str);
    }

    /**
     * getSignUpData throws DataValidationException on invalid input, and the empty catch then ends
     * the click with nothing more done here.
     */
    private void onSignUpClicked() {
        SignUpDataFragment signUpFragment = (SignUpDataFragment)
                getChildFragmentManager()
                        .findFragmentById(R.id.signUpFragment);
        try {
            final SignUpData signUpData = signUpFragment.getSignUpData();
            boolean isAdult = signUpData.anAdultUser();

            if (isAdult) {
                Mixpanel.user().set("user_name", signUpData.userName);
                Mixpanel.user().set("email", signUpData.email);
                Mixpanel.user().set("user_name", signUpData.userName);
                Mixpanel.user().set("first_name", signUpData.firstName);
                Mixpanel.user().set("last_name", signUpData.lastName);
                // dateOfBirth is held as a millisecond value and wrapped in a Date for Mixpanel.
                Mixpanel.user().set("date_of_birth", new Date(signUpData.dateOfBirth));
                Mixpanel.user().set("phone_number", signUpData.phone);

                LoadingIndicator.start(getView());
                // restartLoader is used, not initLoader, so each tap runs a new operation instead
                // of getting a result delivered for an earlier one.
                getLoaderManager().restartLoader(0, null, new OneShotOperationCallBack<Void>(this,
                        new UserModel.SignUpUserOperation(signUpData)) {
                    @Override
                    public void onOperationSuccess(Void result) {
                        // In normal mode the shared RegistrationFlow is restarted and this
                        // activity finishes. In parent mode this fragment is replaced by a child
                        // sign-up flow that ends in ChildRegisteredFragment.
                        if (!isParentAccountRegistrationMode.get()) {
                            Lookup.getInstance().lookup(RegistrationFlow.class).reStart();
                            SignUpFragment2x.this.getActivity().finish();
                        } else
                            FragmentSwitchHelper.replaceFragment(
                                    SignUpFragment2x.this,
                                    ChildSignUpFragment.create(ChildRegisteredFragment.class),
                                    true);
                    }

                    @Override
                    public void onOperationFailed(Throwable ex) {
                        // A photo-upload failure is reported with its cause and then treated as
                        // success, because the account itself was created. Any other failure is
                        // reported and the indicator stops, so the user can tap again.
                        if (ex instanceof UserModel.SignUpUserOperation.UserPhotoUploadException) {
                            ExceptionsHandler.handleUserAwareExceptionNew(SignUpFragment2x.this.getContext(), ex.getCause(), "Can't upload user photo");
                            onOperationSuccess(null);
                        } else {
                            ExceptionsHandler.handleUserAwareExceptionNew(SignUpFragment2x.this.getContext(), ex, "Can't sign up");
                            LoadingIndicator.stop(SignUpFragment2x.this.getView());
                        }
                    }
                });
            } else {
                // A non-adult entry creates no account: the form is cleared and the screen
                // switches mode, so the next tap registers a parent account.
                signUpFragment.cleanUp();
                switchToParentAccountMode();
            }
        } catch (SignUpData.DataValidationException ex) {
        }
    }

    /**
     * Sets the flag first so the mode survives recreation. It then hides the header, shows the age
     * notice, relabels the button, and scrolls to the top so the notice is visible.
     */
    private void switchToParentAccountMode() {
        isParentAccountRegistrationMode.set(true);

        ViewUtils.remove(getView(), R.id.authFlowHeader);
        ViewUtils.display(getView(), R.id.ageRestriction);
        ViewUtils.setText(getView(), R.id.btn_sign_up, R.string.lblCreateParentAccount);

        ScrollView scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
