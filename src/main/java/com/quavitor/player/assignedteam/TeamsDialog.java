/*
 * Shows a full-screen dialog anchored to the top that lists the assigned teams under an extra "all
 * teams" row, and hands the tapped team to the fragment that opened it. newInstance stores the
 * selected team id and the target fragment, and onCreate starts a loader whose result fills the
 * RecyclerView with an adapter that marks that id. A tapped row goes to the target, which must
 * implement Assigned, and the dialog then closes; dismiss first asks an attached target to reset
 * its filter arrow.
 */
package com.quavitor.player.assignedteam;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.shoot.Assigned;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.log.Log;

import java.util.ArrayList;
import java.util.List;

public class TeamsDialog extends DialogFragment {

    /**
     * Argument key for the id of the team shown as selected; passing -1 selects the "all teams"
     * row.
     */
    public static final String SELECTED_TEAM_ID = "selectedTeamId";
    private RecyclerView recyclerView;
    /**
     * Set only in onCreateDialog, so onViewCreated adds the toolbar-height spacer only when the
     * fragment is shown as a dialog.
     */
    private boolean isCreatedWithCustomDialogParams = false;

    public TeamsDialog() {
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TeamsDialog);
    }

    /**
     * assignedTeamId must be non-null, since putLong takes a primitive long and unboxing null
     * throws.
     */
    public static TeamsDialog newInstance(Long assignedTeamId, Fragment targetFragment) {
        TeamsDialog f = new TeamsDialog();
        f.setTargetFragment(targetFragment, 0);
        Bundle args = new Bundle();
        args.putLong(SELECTED_TEAM_ID, assignedTeamId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLoaderManager().restartLoader(0, null,
                new OneShotOperationCallBack<List<AssignedTeam>>(this,
                        new AssignedTeamsModel.GetAssignedTeamsOperation()) {
                    @Override
                    public void onOperationSuccess(List<AssignedTeam> assignedTeams) {
                        // The result can arrive before onViewCreated assigns recyclerView; it is
                        // then dropped and the list stays empty.
                        if (recyclerView != null) {
                            // The selected id defaults to 0 when the argument is absent, which
                            // selects no row unless a team has id 0.
                            recyclerView.setAdapter(new TeamsRecyclerAdapter(assignedTeams,
                                    getArguments().getLong(SELECTED_TEAM_ID, 0L),
                                    new TeamsRecyclerAdapter.TitlesActionListener() {
                                        @Override
                                        public void onItemClick(AssignedTeam assignedTeam) {
                                            // Ignores taps once the dialog or its target is
                                            // detached; the cast requires the target to implement
                                            // Assigned.
                                            if (isAdded() && isTargetFragmentAvailable()) {
                                                ((Assigned) getTargetFragment()).onItemInsideDialogClicked(assignedTeam);
                                                dismiss();
                                            }
                                        }
                                    }));
                        }
                    }

                    @Override
                    public void onOperationFailed(Throwable t) {
                        ExceptionsHandler.handleUserAwareExceptionNew(getContext(), t, "Can't load teams...");
                    }
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        // wlp is the window's own attribute object, so the top gravity set on it is pushed to the
        // window by setAttributes below.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.setAttributes(wlp);
        isCreatedWithCustomDialogParams = true;
        return dialog;
    }

    private boolean isTargetFragmentAvailable() {
        return getTargetFragment() != null && getTargetFragment().isAdded();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root are ignored and the
        // full-size window decides its size.
        return inflater.inflate(R.layout.teams_dialog_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (isCreatedWithCustomDialogParams) {
            setHeightIntoActionBarSubstitute(view);
        }
        recyclerView = view.findViewById(R.id.teams_dialog_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    private void setHeightIntoActionBarSubstitute(View view) {
        FrameLayout actionBarSubstitute = view.findViewById(R.id.actionBarSubstitute);
        actionBarSubstitute.setVisibility(View.VISIBLE);
        // Requires the host activity to contain a view with id toolbar; before that view is laid
        // out its height is 0, giving an empty spacer.
        final int actionBarHeight = getActivity().findViewById(R.id.toolbar).getHeight();
        actionBarSubstitute.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // One transaction drops any fragment already under the same tag and puts the dialog on the
        // back stack, so repeated calls leave one dialog and Back closes it.
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        super.show(transaction, tag);
    }

    @Override
    public void dismiss() {
        // Row taps and root-view taps both go through here, so the target's filter arrow returns
        // to its start state whenever the target is still attached.
        if (isTargetFragmentAvailable()) {
            ((Assigned) getTargetFragment()).moveFilterArrowToStartState();
        }
        super.dismiss();
    }

    /**
     * Shows one TextView per team from a private copy of the list headed by an "all teams" entry
     * with id -1, marking the row whose id equals selectedTeamId.
     */
    private static class TeamsRecyclerAdapter extends RecyclerView.Adapter<TeamsRecyclerAdapter.TeamViewHolder> {

        private final String TAG = this.getClass().getSimpleName();
        private List<AssignedTeam> assignedTeams;

        private interface TitlesActionListener {
            void onItemClick(AssignedTeam assignedTeam);
        }

        static class TeamViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            private TeamViewHolder(TextView v) {
                super(v);
                titleView = v;
            }

            private TextView getTitleView() {
                return titleView;
            }
        }

        private TitlesActionListener actionListener;
        /**
         * Must be non-null, because binding calls equals on it for every row.
         */
        private Long selectedTeamId;

        public TeamsRecyclerAdapter(List<AssignedTeam> assignedTeams, Long selectedTeamId,
                                    TitlesActionListener actionListener) {
            this.assignedTeams = new ArrayList<>(assignedTeams);
            // Adapter positions are therefore one ahead of the loaded list: the first loaded team
            // sits at position 1.
            this.assignedTeams.add(0, new AssignedTeam(-1L, "all teams"));
            this.actionListener = actionListener;
            this.selectedTeamId = selectedTeamId;
        }

        @Override
        public TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            TextView view = (TextView) inflater.inflate(R.layout.teams_dialog_item_view, null);
            // Layout params are set explicitly because the item was inflated without a parent; the
            // width is the parent's width at creation time.
            view.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));
            return new TeamViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TeamViewHolder holder, int position) {
            Log.d(TAG, "teams adapter bind position: " + position);
            TextView textViewTitle = holder.getTitleView();
            AssignedTeam assignedTeam = assignedTeams.get(position);
            Long teamId = assignedTeam.getTeamId();
            String teamName = assignedTeam.getTeamName();
            // Long.equals compares values, so the row whose id equals the selected one is
            // highlighted and every other row is reset, which recycled holders need.
            textViewTitle.setSelected(selectedTeamId.equals(teamId));
            textViewTitle.setText(teamName);
            Log.d(TAG, "teams adapter setText into position : " + position + ", with text : " + teamName);
            // A fresh listener is attached on each bind, so a recycled view always reports the
            // team at its current position.
            textViewTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v;
                    // The team bound to this row is passed on, so rows with duplicate names
                    // each resolve to their own team.
                    String title = textView.getText().toString();
                    AssignedTeam clickedTeam = assignedTeam;
                    actionListener.onItemClick(clickedTeam);
                }
            });

        }

        @Override
        public int getItemCount() {
            return assignedTeams == null ? 0 : assignedTeams.size();
        }
    }
}
