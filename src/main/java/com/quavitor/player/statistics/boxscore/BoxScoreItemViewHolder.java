/*
 * Caches the views of one box-score row so that a RecyclerView adapter can fill them on each bind
 * without searching the row's view tree again. The constructor resolves one divider view and
 * fourteen text views by resource ID once. The getters hand those same views out, and no field is
 * reassigned after construction, so a recycled holder keeps pointing at its own row's views.
 */
package com.quavitor.player.statistics.boxscore;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;

/**
 * View holder class for {@linkplain GameBoxScore2x} details data
 */

class BoxScoreItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * The adapter only ever changes this view's visibility, which is why a plain View is enough
     * here.
     */
    private View dividerView;
    /**
     * Text views for the jersey number, the player name and each statistic column; the adapter
     * overwrites their text on every bind, so nothing from a previous binding is kept on purpose.
     */
    private AppCompatTextView jerseyNumberTextView;
    private AppCompatTextView playerTextView;
    private AppCompatTextView pointsTextView;
    private AppCompatTextView fieldGoalTextView;
    private AppCompatTextView fieldGoalAttemptTextView;
    private AppCompatTextView fieldGoalPercentTextView;
    private AppCompatTextView threeFieldGoalTextView;
    private AppCompatTextView threeFieldGoalAttemptTextView;
    private AppCompatTextView threeFieldGoalPercentTextView;
    private AppCompatTextView reboundTextView;
    private AppCompatTextView assistTextView;
    private AppCompatTextView steelTextView;
    private AppCompatTextView turnOversTextView;
    private AppCompatTextView distanceTextView;

    /**
     * itemView must be inflated from a layout that contains all fifteen IDs looked up below;
     * findViewById returns null for an ID it cannot find, and the matching getter would then hand
     * that null to the adapter.
     */
    BoxScoreItemViewHolder(View itemView) {
        super(itemView);
        dividerView = itemView.findViewById(R.id.box_score_item_view_divider);
        jerseyNumberTextView = itemView.findViewById(R.id.jersey_number_text_view);
        playerTextView = itemView.findViewById(R.id.player_text_view);
        pointsTextView = itemView.findViewById(R.id.points_text_view);
        fieldGoalTextView = itemView.findViewById(R.id.field_goal_text_view);
        fieldGoalAttemptTextView = itemView.findViewById(R.id.field_goal_attempt_text_view);
        fieldGoalPercentTextView = itemView.findViewById(R.id.field_goal_percent_text_view);
        threeFieldGoalTextView = itemView.findViewById(R.id.three_field_goal_text_view);
        threeFieldGoalAttemptTextView = itemView.findViewById(R.id.three_field_goal_attempt_text_view);
        threeFieldGoalPercentTextView = itemView.findViewById(R.id.three_field_goal_percent_text_view);
        reboundTextView = itemView.findViewById(R.id.rebound_text_view);
        assistTextView = itemView.findViewById(R.id.assist_text_view);
        steelTextView = itemView.findViewById(R.id.steel_text_view);
        turnOversTextView = itemView.findViewById(R.id.turn_over_text_view);
        distanceTextView = itemView.findViewById(R.id.distance_text_view);
    }

    /**
     * Each getter returns the view cached in the constructor, and callers set text or visibility
     * on it directly.
     */
    View getDividerView() {
        return dividerView;
    }

    AppCompatTextView getJerseyNumberTextView() {
        return jerseyNumberTextView;
    }

    AppCompatTextView getSteelTextView() {
        return steelTextView;
    }

    AppCompatTextView getAssistTextView() {
        return assistTextView;
    }

    AppCompatTextView getPointsTextView() {
        return pointsTextView;
    }

    AppCompatTextView getPlayerTextView() {
        return playerTextView;
    }

    AppCompatTextView getReboundTextView() {
        return reboundTextView;
    }

    AppCompatTextView getDistanceTextView() {
        return distanceTextView;
    }

    AppCompatTextView getFieldGoalTextView() {
        return fieldGoalTextView;
    }

    AppCompatTextView getTurnOversTextView() {
        return turnOversTextView;
    }

    AppCompatTextView getThreeFieldGoalTextView() {
        return threeFieldGoalTextView;
    }

    AppCompatTextView getFieldGoalAttemptTextView() {
        return fieldGoalAttemptTextView;
    }

    AppCompatTextView getFieldGoalPercentTextView() {
        return fieldGoalPercentTextView;
    }

    AppCompatTextView getThreeFieldGoalAttemptTextView() {
        return threeFieldGoalAttemptTextView;
    }

    AppCompatTextView getThreeFieldGoalPercentTextView() {
        return threeFieldGoalPercentTextView;
    }
}
