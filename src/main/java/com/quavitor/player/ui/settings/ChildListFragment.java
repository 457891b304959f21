/*
 * Shows the child profiles in a recycler list, with an optional trailing row for adding a child.
 * The list is loaded by a cached data loader started in onCreate. onViewCreated inflates and
 * prepares the recycler and starts the loading indicator. The loader's success callback stops the
 * indicator and installs a newly built adapter. Tapping a child row or the add row pushes the next
 * screen onto the parent fragment through FragmentSwitchHelper. Whether the add row appears
 * depends on the XML attribute read in onInflate.
 */
package com.quavitor.player.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.model.User;
import com.quavitor.player.model.UserModel;
import com.quavitor.player.network.image.ImageDownloadHelper;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.auth.ChildSignUpSettingsFragment;
import com.quavitor.player.ui.profile.EditProfileFragment2x;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.CachedDataLoadCallback;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.RecyclerBasedFragmentHelper;
import com.quavitor.player.utils.ui.recycler.representation.Representation;
import com.quavitor.player.utils.ui.recycler.representation.RepresentationAdapter;
import com.quavitor.player.utils.ui.recycler.representation.RepresentationFactory;
import com.quavitor.player.utils.ui.recycler.representation.SelfRepresentingItem;

import java.util.List;

public class ChildListFragment extends Fragment {

    /**
     * Creates one ChildProfileItem view holder for each User handed to the data set builder.
     */
    private final RepresentationFactory<User> childItemRepresentationFactory = new RepresentationFactory<User>() {
        @Override
        protected Representation<User> createRepresentation(LayoutInflater layoutInflater, ViewGroup parent) {
            return new ChildProfileItem(layoutInflater, parent);
        }
    };

    /**
     * Static trailing row that reuses the settings section layout; its click opens the child
     * sign-up screen through the parent fragment, not this one.
     */
    private final SelfRepresentingItem addChildProfileItem = new SelfRepresentingItem() {
        @Override
        public void updateView(View view) {
            ViewUtils.setText(view, R.id.sectionName, R.string.textAddChild);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitchHelper.showNextFragment(getParentFragment(), new ChildSignUpSettingsFragment());
                }
            });
        }

        @Override
        public int getLayoutResID() {
            return R.layout.item_settings_section;
        }
    };

    /**
     * Stays true unless onInflate reads false from the layout XML, so a fragment created in code
     * always shows the add row.
     */
    private boolean displayAddChildOption = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Id 0 is the only loader used here; initLoader reuses an existing loader with that id
        // rather than starting a new load.
        getLoaderManager().initLoader(0, null,
                new CachedDataLoadCallback<List<User>>(
                        getContext(), new UserModel.GetChildProfilesOperationSet(), true
                )
        {
            @Override
            public void onOperationSuccess(List<User> data) {
                LoadingIndicator.stop(ChildListFragment.this);
                // The whole adapter is rebuilt on every successful load: children first, in the
                // order received, then the add row if enabled.
                RepresentationAdapter.DataSetBuilder itemsBuilder = new RepresentationAdapter.DataSetBuilder();
                itemsBuilder.addAll(data, childItemRepresentationFactory);
                if (displayAddChildOption) {
                    itemsBuilder.add(addChildProfileItem);
                }

                // Replaces any adapter the recycler already held, so repeated deliveries do not
                // stack rows.
                RecyclerBasedFragmentHelper.setAdapter(ChildListFragment.this.getView(), itemsBuilder.createAdapter(ChildListFragment.this.getContext()));
            }

            @Override
            public void onDataRefreshFailed(Throwable e) {
                // Only reports the error, without touching the loading indicator.
                ExceptionsHandler.handleUserAwareExceptionNew(ChildListFragment.this.getContext(), e, "can't refresh child profiles data");
            }

            @Override
            public void onOperationFailed(Throwable throwable) {
                LoadingIndicator.stop(ChildListFragment.this);
                ExceptionsHandler.handleUserAwareExceptionNew(ChildListFragment.this.getContext(), throwable, "can't load child profiles data");
            }
        });
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        // Index 0 of the obtained array is the first attribute in the ChildListFragment styleable;
        // if that attribute is absent, the default true keeps the add row.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ChildListFragment);
        displayAddChildOption = styledAttributes.getBoolean(0, true);
        // The TypedArray must be recycled after reading; it is not used past this point.
        styledAttributes.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title comes back after returning from a screen pushed on top.
        TitleHelper.ensureTitle(this, R.string.txtParentAccount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_based, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prepares the recycler inside the inflated layout, which the success callback later fills
        // through setAdapter on getView().
        RecyclerBasedFragmentHelper.setupRecycler(view);
        LoadingIndicator.start(this);
    }

    /**
     * Row for one child showing login, full name and profile photo; a tap opens
     * EditProfileFragment2x for that child's id on the parent fragment.
     */
    private class ChildProfileItem extends Representation<User> {

        private ChildProfileItem(LayoutInflater layoutInflater, ViewGroup parent) {
            super(R.layout.item_child_account_small, layoutInflater, parent);
        }

        @Override
        protected void display(final User data) {
            ViewUtils.setText(itemView, R.id.userName, data.getLogin());
            // getFullName() returns an object, not a String, so toString() gives the displayed
            // text.
            ViewUtils.setText(itemView, R.id.fullName, data.getFullName().toString());
            ImageDownloadHelper.loadProfilePhoto(ChildListFragment.this, data, (ImageView) itemView.findViewById(R.id.profilePhoto));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentSwitchHelper.showNextFragment(getParentFragment(), EditProfileFragment2x.createFor(data.getId()));
                }
            });
        }
    }
}
