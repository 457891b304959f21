package com.quavitor.player.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quavitor.player.R;
import com.quavitor.player.ui.STAPIFragment;

/**
 * Password form shared by the signed-in user and child accounts: current, new and confirmation
 * fields plus a button. Subclasses validate the fields and send the request in changePassword.
 */
public abstract class ChangePasswordFragment extends STAPIFragment {

    protected EditText currentPasswordField;
    protected EditText newPasswordField;
    protected EditText confirmPasswordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentPasswordField = (EditText) view.findViewById(R.id.current_password_field);
        newPasswordField = (EditText) view.findViewById(R.id.new_password_field);
        confirmPasswordField = (EditText) view.findViewById(R.id.confirm_password_field);

        view.findViewById(R.id.change_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    /**
     * Called when the change button is clicked.
     */
    protected abstract void changePassword();
}
