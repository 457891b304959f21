/*
 * Shows the practice history entries whose date falls inside a time window taken from the fragment
 * arguments. onCreate reads the window's bounds and starts a loader. On success, the loader's
 * callback copies the list and keeps the items inside the inclusive window. It then fills a
 * recycler, or hides the list views when nothing matched. Each row shows a fixed title, a date and
 * a shot percentage, and a tap on a row opens a single-practice statistics fragment through the
 * grandparent fragment.
 */
package com.quavitor.player.statistics.listfragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.model.StatisticModel;
import com.quavitor.player.obj.PracticeHistoryItem;
import com.quavitor.player.obj.StatsData;
import com.quavitor.player.statistics.insidefragments.PracticesStatisticFragment;
import com.quavitor.player.statistics.statisticutils.StatisticsBundleFactory;
import com.quavitor.player.utils.QuaviTorCalculator;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.DataLoadOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatisticPracticesListFragment extends Fragment {


    /**
     * Uses the runtime class name, so log lines carry the concrete fragment's name.
     */
    private final String TAG = getClass().getName();

    /**
     * Inclusive bounds in epoch milliseconds. They must be assigned before the loader runs,
     * because the filter compares against them.
     */
    private long startEventTime;
    private long endEventTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        StatisticsBundleFactory.getEventType(arguments);
        this.startEventTime = StatisticsBundleFactory.getStartOfEventTime(arguments);
        // The start value is passed in when computing the end, so the start bound is read first.
        this.endEventTime = StatisticsBundleFactory.getEndOfEventTime(arguments, startEventTime);
        // Loading starts before the view exists; a result that arrives while there is no view is
        // discarded.
        loadPracticesList(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes in the resource are not
        // applied.
        return inflater.inflate(R.layout.statistic_practices_list_fragment, null);
    }

    private void loadPracticesList(Context context) {
        // Loader id 0 with null arguments; if a loader with that id already exists it is reused,
        // and its last result may be delivered again.
        getLoaderManager().initLoader(0, null,
                new DataLoadOperationCallBack<List<PracticeHistoryItem>>(context, new StatisticModel.GetPracticesListOperation()) {
                    @Override
                    public void onOperationSuccess(List<PracticeHistoryItem> practiceHistoryItems) {
                        Log.d(TAG, "PracticeHistory items has been loaded successfully");
                        final List<PracticeHistoryItem> historyItems = new ArrayList<>(practiceHistoryItems);
                        // Filtering works on this copy, not on the list the loader owns.
                        sortReceivedDataAndSetAdapter(historyItems);
                    }

                    @Override
                    public void onOperationFailed(Throwable throwable) {
                        // On failure only a log line is written; the view is left as inflated.
                        Log.e(TAG, "Can't load PracticeHistoryItems, finished with error : ", throwable);
                    }
                });
    }

    /**
     * Despite its name, this filters without sorting: items keep their loaded order. With start
     * 500 and end 900, items dated 500, 700 and 900 pass and 901 fails.
     */
    private void sortReceivedDataAndSetAdapter(List<PracticeHistoryItem> historyItems) {
        final List<PracticeHistoryItem> itemsInRange = new ArrayList<>();
        for (PracticeHistoryItem item : historyItems) {
            // Setting and reading back the Calendar gives the same millisecond value as itemDate,
            // so the bounds are checked on plain epoch milliseconds.
            Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(new Date(item.itemDate));
            final long practiceItemStartTime = calendar.getTimeInMillis();
            if (practiceItemStartTime >= startEventTime &&
                    practiceItemStartTime <= endEventTime) {
                itemsInRange.add(item);
            }
        }
        setRecyclerAdapter(itemsInRange);
    }

    private void setRecyclerAdapter(List<PracticeHistoryItem> itemsInRange) {
        // If no item falls in range, the title, recycler and separator are all hidden and no
        // adapter is attached.
        boolean visible = !itemsInRange.isEmpty();
        if (getView() != null) {
            ViewUtils.changeVisibility(getView(), R.id.statistic_practices_list_fragment_title, visible);
            ViewUtils.changeVisibility(getView(), R.id.statistic_practices_recycler, visible);
            ViewUtils.changeVisibility(getView(), R.id.separator, visible);
            if (visible) {
                // Here the count is written into the title view itself, which is one of the views
                // hidden when the list is empty.
                final String totalTextString = getString(R.string.statistics_practices_item_view_fragment_title_pattern, "" + itemsInRange.size());
                ViewUtils.setText(getView(), R.id.statistic_practices_list_fragment_title, totalTextString);
                final RecyclerView recyclerView = getView().findViewById(R.id.statistic_practices_recycler);
                // Below five rows the recycler height becomes WRAP_CONTENT; at five or more the
                // layout's height stands. The cast only holds when the recycler sits in a
                // LinearLayout.
                if (itemsInRange.size() < 5) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    recyclerView.setLayoutParams(layoutParams);
                }
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(new StatisticPracticesRecyclerAdapter(itemsInRange, this));
            }
        }
    }

    /**
     * Adapter over its own copy of the practice list; it keeps the fragment so a tap can check
     * attachment and navigate.
     */
    private static class StatisticPracticesRecyclerAdapter extends RecyclerView.Adapter<StatisticPracticesRecyclerAdapter.PracticesViewHolder> {

        private List<PracticeHistoryItem> practices;
        private StatisticPracticesListFragment fragment;

        StatisticPracticesRecyclerAdapter(List<PracticeHistoryItem> practiceItems, StatisticPracticesListFragment fragment) {
            this.practices = new ArrayList<>(practiceItems);
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public StatisticPracticesRecyclerAdapter.PracticesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            final RelativeLayout rootLayout = (RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.statistic_practices_list_fragment_item_view, null);
            return new PracticesViewHolder(rootLayout);
        }

        @Override
        public void onBindViewHolder(PracticesViewHolder holder, int position) {
            final PracticeHistoryItem historyItem = practices.get(position);
            final RelativeLayout itemContainer = holder.getRootContainer();
            // Recycled rows get a fresh position tag on every bind, and the click listener reads
            // that tag when tapped rather than capturing the position.
            itemContainer.setTag(position);
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    final PracticeHistoryItem practiceItem = practices.get(position);
                    // Opens the detail only if the fragment is attached, has an activity, a parent
                    // fragment and arguments; in any other state the tap is ignored.
                    if (fragment.isAdded() && fragment.getActivity() != null &&
                            fragment.getParentFragment() != null && fragment.getArguments() != null) {
                        // Passes the practice id, its date and false to the detail fragment's
                        // argument builder.
                        final Bundle arguments = PracticesStatisticFragment.setupAsSinglePracticeFragment(practiceItem.prid, practiceItem.itemDate, false);
                        final Fragment practicesStatisticFragment = Fragment.instantiate(fragment.getContext(), PracticesStatisticFragment.class.getName(), arguments);
                        FragmentSwitchHelper.showNextFragment(fragment.getParentFragment().getParentFragment(), practicesStatisticFragment);
                    }
                }
            });
            final TextView practiceName = holder.getPracticeName();
            // Every row gets the same title string from resources, not a per-practice name.
            practiceName.setText(practiceName.getContext().getString(R.string.statistics_practices_item_view_practice_title));
            holder.getPracticeDate().setText(getPracticeDateByStartTime(historyItem.itemDate));
            final StatsData.CommonStats stats = historyItem.totalStatsData.getStats();
            // The percentage comes from the total stats' field goals made and attempted via
            // calculateShotsPrc, with " %" appended to its string form.
            holder.getPracticePercentage().setText(String.valueOf(QuaviTorCalculator.calculateShotsPrc(stats.getFgValue(), stats.getFgaValue())).concat(" %"));
        }

        /**
         * Renders epoch milliseconds as a US-locale short month and two-digit day in the default
         * time zone, for example "Nov 09".
         */
        private String getPracticeDateByStartTime(long startTime) {
            final Calendar calendar = Calendar.getInstance(Locale.US);
            calendar.setTime(new Date(startTime));
            final SimpleDateFormat format = new SimpleDateFormat("MMM dd", Locale.US);
            return format.format(calendar.getTime());
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return practices == null ? 0 : practices.size();
        }

        /**
         * A non-static inner class, so each holder keeps a reference to its adapter; its private
         * getters are still reachable from the enclosing adapter.
         */
        class PracticesViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout rootContainer;
            private TextView practiceName;
            private TextView practiceDate;
            private TextView practicePercentage;

            PracticesViewHolder(RelativeLayout rootContainer) {
                super(rootContainer);
                this.rootContainer = rootContainer;
                practiceName = rootContainer.findViewById(R.id.statistic_practice_name);
                practiceDate = rootContainer.findViewById(R.id.statistic_practice_date);
                practicePercentage = rootContainer.findViewById(R.id.practice_percentage);
            }

            private RelativeLayout getRootContainer() {
                return rootContainer;
            }

            private TextView getPracticeName() {
                return practiceName;
            }

            private TextView getPracticeDate() {
                return practiceDate;
            }

            private TextView getPracticePercentage() {
                return practicePercentage;
            }
        }
    }
}
