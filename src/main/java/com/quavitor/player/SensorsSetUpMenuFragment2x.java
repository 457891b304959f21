/*
 * Menu for a three-step sensor setup: wrist, net and train. A fresh start clears all three
 * completion flags in shared preferences, and each row opens its step in a
 * FragmentContainerActivity. On every resume the flags are read back to mark rows complete, unlock
 * steps in order, and, once all three are set, clear the registration flow's sensor-setup need and
 * finish the host activity.
 */
package com.quavitor.player;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavitor.player.ui.auth.RegistrationFlow;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.sensors.setup.wizard.WristSetupStep1Fragment;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.ViewUtils;

public class SensorsSetUpMenuFragment2x extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start resets the flags; after recreation they are kept so progress from
        // step screens survives.
        if (savedInstanceState == null) {
            STSharedPreferences sharedPreferences = STSharedPreferences.getInstance(getActivity());
            sharedPreferences.setWristSetupCompleted(false);
            sharedPreferences.setNetSetupCompleted(false);
            sharedPreferences.setTrainCompleted(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sensors_set_up_menu2x, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The net and train rows can be disabled by updateUIState, and a disabled view does not
        // deliver clicks, so steps open in order.
        view.findViewById(R.id.wrist_sensor_container).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentContainerActivity.Builder( getActivity(), WristSetupStep1Fragment.class)
                        .setActivityTitle(getString(R.string.wrist_btn_title)).startActivity();
            }
        } );

        view.findViewById(R.id.net_sensor_container).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentContainerActivity.Builder( getActivity(), NetSetupStep1Fragment2x.class)
                        .setActivityTitle(getString(R.string.net_btn_title)).startActivity();
            }
        } );

        view.findViewById(R.id.basket_sensor_container).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentContainerActivity.Builder( getActivity(), TrainInfoFragment2x.class)
                        .setActivityTitle(getString(R.string.activity_train_title)).startActivity();
            }
        } );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume follows a return from a step screen, so flags written there are shown here.
        updateUIState();
    }

    private void updateUIState() {
        STSharedPreferences sharedPreferences = STSharedPreferences.getInstance(getActivity());
        boolean isWristSetupCompleted = sharedPreferences.isWristSetupCompleted();
        boolean isNetSetupCompleted = sharedPreferences.isNetSetupCompleted();
        boolean isBasketSetupCompleted = sharedPreferences.isTrainCompleted();

        View rootView = getView();
        // getView() is null once the view is destroyed; nothing is updated then.
        if ( rootView != null ) {
            TextView wristSensorNote = (TextView) rootView.findViewById( R.id.wrist_sensor_note );
            setSelectionInTextView( wristSensorNote, isWristSetupCompleted);

            TextView netSensorNote = (TextView) rootView.findViewById( R.id.net_sensor_note );
            setSelectionInTextView( netSensorNote, isNetSetupCompleted);

            TextView basketNoteLabel = (TextView) rootView.findViewById( R.id.basket_note );
            setSelectionInTextView( basketNoteLabel, isBasketSetupCompleted);

            ViewUtils.changeVisibility( rootView, R.id.wrist_sensor_completed_icon, isWristSetupCompleted );
            ViewUtils.changeVisibility( rootView, R.id.net_sensor_completed_icon, isNetSetupCompleted );
            ViewUtils.changeVisibility( rootView, R.id.basket_completed_icon, isBasketSetupCompleted );

            rootView.findViewById( R.id.wrist_sensor_image).setSelected( isWristSetupCompleted );
            rootView.findViewById( R.id.net_sensor_image).setSelected( isNetSetupCompleted );
            rootView.findViewById( R.id.basket_image).setSelected(isBasketSetupCompleted);

            // Net unlocks after wrist, and train only after both wrist and net are complete.
            rootView.findViewById( R.id.net_sensor_container ).setEnabled( isWristSetupCompleted);
            rootView.findViewById( R.id.basket_sensor_container ).setEnabled( isNetSetupCompleted && isWristSetupCompleted);

            // With all three flags set, setup is marked as no longer needed and the host activity
            // closes, returning to whatever launched it.
            if ( isWristSetupCompleted && isNetSetupCompleted && isBasketSetupCompleted ) {
                // All steps are finished
                Lookup.getInstance().lookup(RegistrationFlow.class).setNeedSensorsSetup(false);
                getActivity().finish();
            }
        }
    }

    /**
     * A completed step gets selected state, bold text and the complete note; otherwise normal
     * style and the incomplete note.
     */
    private void setSelectionInTextView( TextView textView, boolean isSelected ) {
        textView.setSelected( isSelected );
        textView.setTypeface(textView.getTypeface(), isSelected ? Typeface.BOLD : Typeface.NORMAL );
        textView.setText( isSelected ? R.string.sensor_setup_fragment_complete_note :
                                        R.string.sensor_setup_fragment_incomplete_note );
    }
}
