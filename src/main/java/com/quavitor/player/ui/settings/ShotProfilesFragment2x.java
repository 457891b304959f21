/*
 * Shows the list of training shot profiles in a recycler and opens the training info screen for
 * the tapped one. A loader started in onCreate fetches the profiles. Each successful delivery
 * installs a new adapter built from the list with the factory below, whose rows show each
 * profile's value and description. onViewCreated only prepares the recycler, so it has no adapter
 * until a load succeeds, and failures are only reported.
 */
package com.quavitor.player.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.TrainInfoFragment2x;
import com.quavitor.player.model.ShootingModel;
import com.quavitor.player.obj.TrainShotProfile;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.CachedDataLoadCallback;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.RecyclerBasedFragmentHelper;
import com.quavitor.player.utils.ui.recycler.representation.Representation;
import com.quavitor.player.utils.ui.recycler.representation.RepresentationAdapter;
import com.quavitor.player.utils.ui.recycler.representation.RepresentationFactory;

import java.util.List;

public class ShotProfilesFragment2x extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader id 0 is the only loader this fragment uses.
        getLoaderManager().initLoader(0, null,
                new CachedDataLoadCallback<List<TrainShotProfile>>(
                        getContext(), new ShootingModel.TrainShotProfilesOperationSet()) {
                    @Override
                    public void onOperationSuccess(List<TrainShotProfile> data) {
                        // A new adapter replaces the old one on every delivery instead of being
                        // updated in place.
                        RecyclerBasedFragmentHelper.getRecycler(ShotProfilesFragment2x.this).setAdapter(
                                RepresentationAdapter.create(ShotProfilesFragment2x.this.getContext(), data, new TrainShotProfileRepresentationFactory()));
                    }

                    @Override
                    public void onDataRefreshFailed(Throwable failureCause) {
                        // A refresh failure is only reported, and the list already shown stays.
                        ExceptionsHandler.handleUserAwareExceptionNew(ShotProfilesFragment2x.this.getContext(), failureCause,
                                "can't refresh shot profiles");
                    }

                    @Override
                    public void onOperationFailed(Throwable failureCause) {
                        ExceptionsHandler.handleUserAwareExceptionNew(ShotProfilesFragment2x.this.getContext(), failureCause,
                                "can't load shot profiles");
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shot_profiles2x, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerBasedFragmentHelper.setupRecycler(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleHelper.ensureTitle(this, R.string.sectionTrainingProfile);
    }

    /**
     * Row view for one TrainShotProfile. It is built from the item layout, and display fills it
     * each time it is bound to a profile.
     */
    private class TrainShotProfileRepresentation extends Representation<TrainShotProfile> {

        private TrainShotProfileRepresentation(LayoutInflater inflater, ViewGroup container) {
            super(R.layout.item_train_shot_profile, inflater, container);
        }

        @Override
        protected void display(final TrainShotProfile data) {
            ViewUtils.setText(itemView, R.id.shootProfileName, data.getValue());
            ViewUtils.setText(itemView, R.id.shootProfileDesc, data.getDescription());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String shotProfileId = data.getKey();
                    // The title reuses the profile's value with each SHOT replaced by TRAINING;
                    // for example, JUMP SHOT becomes JUMP TRAINING. The match is case-sensitive,
                    // so values without SHOT pass through unchanged.
                    String trainTitle = data.getValue().replace("SHOT", "TRAINING");
                    // Fragment.instantiate builds the info fragment by class name, with the
                    // profile key and the title as its arguments.
                    FragmentSwitchHelper.showNextFragment(ShotProfilesFragment2x.this,
                            Fragment.instantiate(ShotProfilesFragment2x.this.getContext(),
                                    TrainInfoFragment2x.class.getName(),
                                    TrainInfoFragment2x.createArguments(shotProfileId, trainTitle)));
                }
            });
        }
    }


    /**
     * Supplies a new TrainShotProfileRepresentation each time the adapter asks for a row.
     */
    private class TrainShotProfileRepresentationFactory extends RepresentationFactory<TrainShotProfile> {

        @Override
        protected Representation<TrainShotProfile> createRepresentation(LayoutInflater inflaterForBuilder, ViewGroup container) {
            return new TrainShotProfileRepresentation(inflaterForBuilder, container);
        }
    }
}
