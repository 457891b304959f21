/*
 * Shows the shooting results of one workout, keyed by the string that createFor stores under
 * Args.ID. onCreate starts a loader for those results; on success the two-point, three-point and
 * free-throw gauges and labels are filled, and the shot list goes to both the zone map and the
 * shot chart. onViewCreated starts the loading indicator, keeps the chart views in fields and
 * wires a radio group that switches between the two charts, with the zone map shown first. The
 * court drawing follows the line type of the first managed team, loaded from SessionRepository.
 * Methods that touch views return early when the fragment has no view.
 */
package com.quavitor.player.ui.homecourt;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.ArcView;
import com.quavitor.player.R;
import com.quavitor.player.common.data.repository.SessionRepository;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.common.widgets.ZoneMapView;
import com.quavitor.player.model.AdHockWorkoutResults;
import com.quavitor.player.model.AdHockWorkouts;
import com.quavitor.player.model.objects.TeamInfo;
import com.quavitor.player.obj.ManagedTeam;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.ShotChartCourtSettingsFactory;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.ZoneMapCourtSettingsFactory;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.bundles.Args;

import java.util.List;

public class AdHockWorkoutFragment2x extends Fragment
{

    /**
     * Set in onViewCreated and used later by displayLoadedShots and setLineType, so those must not
     * run before the view exists.
     */
    private ZoneMapView zoneMapView;
    private ShotChartView shotChartView;
    /**
     * Court image drawn under the shot chart; only setLineType changes it.
     */
    private ImageView shotChartBackgroundView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loader id 0 is the only loader here. The request key is the string stored by createFor,
        // and the result comes back on one of the two callbacks below.
        getLoaderManager().initLoader( 0, null,
                new DataLoadOperationCallBack<AdHockWorkoutResults>(getContext(),
                                new AdHockWorkouts.GetAdHockWorkoutResults((String) Args.ID.get( this )) )
                {
                    @Override
                    public void onOperationSuccess(AdHockWorkoutResults adHockWorkoutResults)
                    {
                        // Both callbacks stop the indicator that onViewCreated started, so it goes
                        // away whether the load succeeds or fails.
                        LoadingIndicator.stop( getView() );
                        display(adHockWorkoutResults);
                    }

                    @Override
                    public void onOperationFailed(Throwable throwable)
                    {
                        LoadingIndicator.stop( getView() );
                        ExceptionsHandler.handleUserAwareExceptionNew(AdHockWorkoutFragment2x.this.getContext(), throwable, "can't load AdHockWorkout results");
                    }
                } );
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Re-applied on every resume rather than once, so the subtitle is restored when the
        // fragment comes back to the front.
        TitleHelper.ensureTitle( this, R.string.workout_results_subtitle );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate( R.layout.fragment_adhock_workout2x, container, false);
    }

    private void display( AdHockWorkoutResults adHockWorkoutResults) {
        View view = getView();

        // Results can arrive when no view exists; they are then dropped instead of touching views
        // that aren't there.
        if ( view == null ) {
            return;
        }

        int fgMakes = adHockWorkoutResults.fgMakes;
        int fgAttempts = adHockWorkoutResults.fgAttempts;

        ViewUtils.setText( view, R.id.shots_made, String.valueOf( fgMakes ));
        ViewUtils.setText( view, R.id.attempts, String.valueOf( fgAttempts ));

        // The code treats fgMakes and fgAttempts as totals that include three-pointers, so
        // two-point figures are the totals minus the three-point ones. Example: 10 of 25 overall
        // with 4 of 12 threes gives 6 of 13 two-pointers and an arc fraction of 6/13, about 0.46.
        int fgMakes2 = adHockWorkoutResults.fgMakes;
        int fgAttempts2 = adHockWorkoutResults.fgAttempts;
        int fgMakes3 = adHockWorkoutResults.fg3Makes;
        int fgAttempts3 = adHockWorkoutResults.fg3Attempts;
        int ftMakes = adHockWorkoutResults.ftMakes;
        int ftAttempts = adHockWorkoutResults.ftAttempts;

        int fg2tMakes = fgMakes2 - fgMakes3;
        int fg2tAttempts = fgAttempts2 - fgAttempts3;

        ArcView arcView2 = (ArcView)view.findViewById( R.id.progress_bar_2pt );
        // Each gauge gets makes divided by attempts as a float fraction, while the label shows the
        // raw pair through the div_num string.
        arcView2.setPercentage( (float)fg2tMakes/(float)fg2tAttempts );
        ViewUtils.setText( view, R.id.value_2pt, getString( R.string.div_num, fg2tMakes, fg2tAttempts ));

        ArcView arcView3 = (ArcView)view.findViewById( R.id.progress_bar_3pt );
        arcView3.setPercentage( (float)fgMakes3/(float)fgAttempts3 );
        ViewUtils.setText( view, R.id.value_3pt, getString( R.string.div_num, (fgMakes3), (fgAttempts3) ));

        ArcView arcViewFt = (ArcView)view.findViewById( R.id.progress_bar_ft );
        arcViewFt.setPercentage( (float)ftMakes/(float)ftAttempts );
        ViewUtils.setText( view, R.id.value_ft, getString( R.string.div_num, (ftMakes), (ftAttempts) ));

        // The counters are set first; the shot list is then handed to both chart views.
        displayLoadedShots( adHockWorkoutResults.shots );
    }

    private void displayLoadedShots( List<ShotChartView.Shot> shots ) {
        View view = getView();

        if ( view == null ) {
            return;
        }

        // Both views receive the same list. The chart size is set before the shots are given to
        // the chart.
        zoneMapView.displayShotsData( shots );
        shotChartView.setChartSize( 14760 );
        shotChartView.setShots( shots );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The indicator stays up until the loader succeeds or fails and stops it.
        LoadingIndicator.start( view );

        // These fields must be set before initLineType runs, because its callback writes to
        // zoneMapView and shotChartBackgroundView.
        zoneMapView = (ZoneMapView) view.findViewById(R.id.statistic_practices_zone_map);
        shotChartView = (ShotChartView)view.findViewById( R.id.statistic_practices_shot_count_map );
        shotChartBackgroundView = (ImageView)view.findViewById( R.id.shot_chart_image_view );

        // The zone map is the starting mode; later the radio group listener picks the mode.
        showZoneChart();

        setCheckedListenerOnModeSwitcher( view );
        initLineType();
    }

    private void initLineType()
    {
        SessionRepository instance = SessionRepository.getInstance();
        List< ManagedTeam > managedTeams = instance.getManagedTeams();
        // Only the first managed team counts. With a null or empty team list no request is made,
        // and the default court look stays.
        if (managedTeams != null && managedTeams.size() > 0) {
            // The team id is turned into a string by concatenating it with an empty string.
            instance.loadTeamById( "" + managedTeams.get( 0 ).getTeamId(), new SessionRepository.Callback()
            {
                @Override
                public void onSuccess( TeamInfo teamInfo )
                {
                    setLineType( teamInfo.getLineType() );
                }

                // On failure nothing changes, so the court keeps its current settings.
                @Override
                public void onFailure( String error )
                {

                }
            } );
        }
    }

    private void setLineType( String lineType )
    {
        // Each factory may return null for a line type it doesn't know; the view it serves is then
        // left as it was.
        ZoneMapView.CourtSettings courtSettings = new ZoneMapCourtSettingsFactory().getCourtSettings( lineType );
        if ( courtSettings != null ) {
            zoneMapView.setCourtSettings( courtSettings );
        }

        ShotChartView.CourtSettings courtSettings1 = new ShotChartCourtSettingsFactory().getCourtSettings( lineType );
        if ( courtSettings1 != null ) {
            shotChartBackgroundView.setImageResource( courtSettings1.getCourtDrawableId() );
        }
    }

    /**
     * The url becomes the fragment's Args.ID value, which onCreate reads as the key for the
     * results request.
     */
    public static AdHockWorkoutFragment2x createFor( String url )
    {
        AdHockWorkoutFragment2x fragment = new AdHockWorkoutFragment2x();
        Args.ID.putTo( fragment, url );
        return fragment;
    }

    private void setCheckedListenerOnModeSwitcher( View view )
    {
        RadioGroup radioGroup = (RadioGroup)view.findViewById( R.id.chart_mode_switcher );
        radioGroup.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId )
            {
                // Every child is reset to normal weight and the checked one is then made bold, so
                // only the selected mode is bold. Each child is cast to RadioButton.
                for ( int i = 0; i < group.getChildCount(); ++i ) {
                    RadioButton b = (RadioButton)group.getChildAt( i );
                    b.setTypeface( Typeface.create( b.getTypeface(), Typeface.NORMAL ));
                }

                RadioButton checkedButton = (RadioButton)group.findViewById( checkedId );
                checkedButton.setTypeface( Typeface.create( checkedButton.getTypeface(), Typeface.BOLD ));

                // Any checked id other than the shot chart button shows the zone map.
                if ( checkedId == R.id.shot_chart_radio_button ) {
                    showShotChart();
                } else {
                    showZoneChart();
                }
            }
        } );
    }

    private void showZoneChart() {
        showShotChartHideZoneMap( false );
    }

    private void showShotChart() {
        showShotChartHideZoneMap( true );
    }

    private void showShotChartHideZoneMap( boolean showChart ) {
        View view = getView();
        if ( view == null ) {
            return;
        }

        // The shot chart goes one way and the zone map and its color legend go the other, so only
        // one mode is visible at a time.
        ViewUtils.changeVisibilityVisible( view, R.id.shot_chart_view, showChart );
        ViewUtils.changeVisibilityVisible( view, R.id.map_color_indicator, !showChart );
        ViewUtils.changeVisibilityVisible( view, R.id.statistic_practices_zone_map, !showChart );
    }

}
