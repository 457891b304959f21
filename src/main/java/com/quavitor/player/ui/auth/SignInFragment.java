/*
 * Shows the sign-in form and runs the login as a loader-backed operation while the host activity
 * displays a loading state. The login button and the keyboard's done action both go through the
 * same validation and login. The forgot-password, forgot-username and Facebook controls hand off
 * to other screens. On success the registration flow is restarted and the host activity finished;
 * failures appear under the username field or go to the general exception handler.
 */
package com.quavitor.player.ui.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.InputField;
import com.quavitor.player.model.AuthModel;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.TaskFragment;

public class SignInFragment extends Fragment {

    /**
     * The host activity, cast in onAttach; each login attempt shows and hides loading through it.
     */
    private LoadingView loadingView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must implement LoadingView; attaching to any other context fails at once with
        // IllegalStateException.
        if (context instanceof LoadingView) {
            loadingView = (LoadingView) context;

        } else {
            throw new IllegalStateException("Root activity should implement loading view");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        InputField passwordField = view.findViewById(R.id.password_field);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId == 6) {
                    login();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after login starts.
                return false;
            }
        });

        view.findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitchHelper.showNextFragment(SignInFragment.this, TaskFragment.create(ForgotPasswordFragment.class));
            }
        });
        view.findViewById(R.id.forgot_username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitchHelper.showNextFragment(SignInFragment.this, new ForgotUsernameFragment());
            }
        });
        view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        view.findViewById(R.id.btn_facebook_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceBookLoginFragment.start(SignInFragment.this);
            }
        });
    }

    /**
     * Clears earlier errors, then checks the fields in order so only the first problem is shown:
     * an empty username takes precedence over an empty password.
     */
    private boolean validateInput() {
        InputField.hideErrors(getView());
        CharSequence login = ViewUtils.getText(getView(), R.id.username_field);
        CharSequence password = ViewUtils.getText(getView(), R.id.password_field);

        boolean resul = false;
        if (TextUtils.isEmpty(login)) {
            displayErrorMessage(R.string.username_error);
        } else if (TextUtils.isEmpty(password)) {
            InputField.displayError(getView(), R.id.password_field, R.string.password_error);
        } else {
            resul = true;
        }
        return resul;
    }

    private void login() {
        if (!validateInput()) {
            return;
        }

        loadingView.showLoading();

        // restartLoader with id 0 discards any earlier login loader, so a repeated tap starts a
        // fresh operation with the current field values.
        getLoaderManager().restartLoader(0, null, new OneShotOperationCallBack<Void>(SignInFragment.this,
                new AuthModel.LogInOperation(ViewUtils.getText(getView(), R.id.username_field).toString(),
                        ViewUtils.getText(getView(), R.id.password_field).toString())) {
            @Override
            public void onOperationSuccess(Void result) {
                loadingView.hideLoading();
                Mixpanel.track("User clicks Sign In");
                // Restarts the shared registration flow, then finishes the host activity.
                Lookup.getInstance().lookup(RegistrationFlow.class).reStart();
                getActivity().finish();
            }

            @Override
            public void onOperationFailed(Throwable throwable) {
                loadingView.hideLoading();
                // Wrong credentials get a field-level message; any other error goes to the general
                // handler with a "Can't login: " prefix.
                if (throwable instanceof AuthModel.LogInOperation.BadCredentialsException) {
                    displayErrorMessage(R.string.message_bad_credentials);
                } else {
                    ExceptionsHandler.handleUserAwareExceptionNew(getContext(), throwable, "Can't login: ");
                }
            }
        });
    }

    /**
     * Every message from this helper is shown on the username field, including bad-credentials
     * errors.
     */
    private void displayErrorMessage(int txtResId) {
        InputField.displayError(getView(), R.id.username_field, txtResId);
    }
}
