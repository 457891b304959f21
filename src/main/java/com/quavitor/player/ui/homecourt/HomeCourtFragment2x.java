/*
 * Hosts a message list in a child container and lets a sort filter choose between MY_HISTORY and
 * ALL_QUAVITOR. The FilterController is built in onCreate with the first homecourt_sort_values
 * entry as its default. It is shown on resume and hidden on pause. Each selection swaps the child
 * list for a new one of the chosen type.
 */
package com.quavitor.player.ui.homecourt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.model.BackendMessageType;
import com.quavitor.player.statistics.statisticutils.FilterController;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

public class HomeCourtFragment2x extends Fragment implements FilterController.FilterCallback {


    /**
     * Starts as MY_HISTORY, which matches the filter's default first entry.
     */
    private BackendMessageType currentMessageType = BackendMessageType.MY_HISTORY;
    private FilterController filterController;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        initFilter();

        setHasOptionsMenu( true );
        // The child is added only on a fresh start; after recreation the fragment manager restores
        // it, so it isn't added twice.
        if ( savedInstanceState == null ) {
            FragmentSwitchHelper.addChild( this, getContentFragment(), R.id.task_fragment_container );
        }
    }

    private void initFilter() {
        String[] defaultFilterSettings = getResources().getStringArray( R.array.homecourt_sort_values );
        filterController = new FilterController( defaultFilterSettings[0], R.array.homecourt_sort_values, R.id.homecourt_dialog_container, this);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.homecourt_fragment2x, container, false );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with hideFilter in onPause, so the filter is visible only while this fragment is
        // resumed.
        filterController.showFilter( this );
    }

    @Override
    public void onPause() {
        super.onPause();

        filterController.hideFilter( this );
    }

    private MessagesListFragment getContentFragment() {
        // Builds a new list fragment each time from the current message type.
        return MessagesListFragment.createFor( currentMessageType );
    }

    @Override
    public void onValueSelected( String value ) {
        String[] defaultFilterSettings = getResources().getStringArray( R.array.homecourt_sort_values );
        // Any value other than the first entry selects ALL_QUAVITOR. Each selection replaces
        // the child list with a new one.
        currentMessageType = value.equals( defaultFilterSettings[0] ) ? BackendMessageType.MY_HISTORY : BackendMessageType.ALL_QUAVITOR;
        FragmentSwitchHelper.replaceChild( this, R.id.task_fragment_container, getContentFragment() );
    }
}
