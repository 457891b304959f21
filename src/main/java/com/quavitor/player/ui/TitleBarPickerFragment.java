/*
 * Shows a clickable title-bar picker for a fixed, ordered set of items and reports the chosen
 * item's key to the parent fragment. The picker view is not part of this fragment's own layout:
 * the ExtraViewVisibilityCallBack builds it in the activity's filter_bar_container through
 * setupPicker and takes it down through removePicker. Clicking the picker toggles a child
 * TitleBarPickerDialog, and the dialog's onItemSelected stores the key, refreshes the label and
 * forwards the key to the parent through PickerSelectionListener. The selected key is written to
 * the saved state so it survives recreation.
 */
package com.quavitor.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.utils.NullChecker;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.ExtraViewVisibilityCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.bundles.Args;
import com.quavitor.player.utils.ui.bundles.BundleArgument;
import com.quavitor.player.utils.ui.bundles.PersistentValue;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class TitleBarPickerFragment extends Fragment implements TitleBarPickerDialog.TitleBarPickerDialogListener {

  /**
   * Implemented by the parent fragment to receive the key of each selected item; any other parent
   * only gets an error log.
   */
  public interface PickerSelectionListener {
    void onPickerItemSelected (Serializable id);
  }

  private static final BundleArgument<LinkedHashMap> ARG_ITEMS = new BundleArgument<>("KEY_ITEMS", LinkedHashMap.class);

  private static final String STATE_KEY_SELECTED_ITEM_ID = "STATE_KEY_SELECTED_ITEM_ID";

  /**
   * Current selection; null means nothing has been chosen yet, and setupPicker resolves that to
   * the first item.
   */
  private PersistentValue<Serializable> selectedItemID;
  private LinkedHashMap<Serializable, String> items;

  private ExtraViewVisibilityCallBack extraViewVisibilityCallBack;

    @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
      items = ARG_ITEMS.get(this);
      selectedItemID = new PersistentValue<Serializable>(savedInstanceState, STATE_KEY_SELECTED_ITEM_ID, null, Serializable.class);
      // Only a fresh start takes the initial selection from the arguments; after recreation the
      // value read from the saved state is kept.
      if (savedInstanceState == null)
        selectedItemID.set(Args.ID.<Serializable>get(this, null));

      // Ties the picker's lifetime to the callback: the callback builds the view through
      // setupPicker and hands it to removePicker when it is destroyed.
      extraViewVisibilityCallBack = new ExtraViewVisibilityCallBack(this) {
      @Override
      protected View onExtraViewSetup() {
        return setupPicker();
      }

      @Override
      protected void onDestroyExtraView(View view) {
        removePicker(view);
      }
    };
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_container, container, false);
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    selectedItemID.save(outState);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The null check covers calls that arrive before onCreate has built the callback.
    if (extraViewVisibilityCallBack != null)
      extraViewVisibilityCallBack.onVisibilityHintChange();
  }

  View setupPicker() {
    View view = null;
    // With no items nothing is inflated and null is returned.
    if (items.size() > 0) {
      Serializable identifier = selectedItemID.get();
      // Without a stored selection the first item is used and reported to the parent
      boolean notify = false;
      if (identifier == null) {
        identifier = getFirstItemID();
        notify = true;
      }
      ViewGroup container = getPickerViewGroup();
      // Inflates toolbar_picker straight into the activity's container, then finds the picker by
      // id inside that container.
      View.inflate(container.getContext(), R.layout.toolbar_picker, container);
      view = container.findViewById(R.id.picker);
      updatePicker(view, identifier);
      if (notify)
        notifyItemSelected(identifier);
    }

    return view;
  }

  private void updatePicker(View view, final Serializable identifier) {
    ViewUtils.setText(view, R.id.toolbarPickerText, items.get(identifier));
    // The listener captures this identifier, so onItemSelected calls updatePicker again to replace
    // it with the new selection. A click opens the dialog when no child dialog exists and closes
    // the existing one otherwise.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TitleBarPickerFragment fragment = TitleBarPickerFragment.this;
        TitleBarPickerDialog dialog = FragmentSwitchHelper.getChild(fragment, TitleBarPickerDialog.class);
        if (dialog == null)
          FragmentSwitchHelper.addChild(fragment, TitleBarPickerDialog.createFor(items, identifier), R.id.universalFragmentContainer);
        else
          FragmentSwitchHelper.removeChild(fragment, dialog, true);
      }
    });
  }

  void removePicker(View view) {
    getPickerViewGroup().removeView(view);
  }

  private ViewGroup getPickerViewGroup() {
    // The container is looked up in the activity, so this needs an attached activity.
    return (ViewGroup) getActivity().findViewById(R.id.filter_bar_container);
  }

  private Serializable getFirstItemID() {
    // LinkedHashMap keeps insertion order, so this is the first item added; it is only called when
    // the map is non-empty.
    return items.keySet().iterator().next();
  }

  private void notifyItemSelected (Serializable id) {
    Fragment parentFragment = getParentFragment();
    if (parentFragment instanceof PickerSelectionListener)
      ((PickerSelectionListener) parentFragment).onPickerItemSelected(id);
    else
      Log.e(TitleBarPickerFragment.class.getName(), "Can't find picker listener, parent: " + parentFragment);
  }

  public static TitleBarPickerFragment createFor(LinkedHashMap<Serializable, String> items, Serializable selectedID) {
    // Null keys are refused because a null identifier is what setupPicker treats as no selection.
    for (Serializable id : items.keySet())
      NullChecker.exceptionOnNull(id, "Null id's are not supported");
      TitleBarPickerFragment fragment = ARG_ITEMS.putTo(new TitleBarPickerFragment(), items);

    return Args.ID.putTo(fragment, selectedID);
  }

  public static TitleBarPickerFragment createFor(final Context context, int[] titlesResID) {
    LinkedHashMap<Serializable, String> items = new LinkedHashMap<>();
    // Each resource ID is both the key and the source of its label, e.g. {R.string.a, R.string.b}
    // gives two entries and selects R.string.a, so setupPicker does not notify on first setup; an
    // empty array passes null and leaves the map empty.
    for (int titleResID : titlesResID)
      items.put(titleResID, context.getString(titleResID));

      return createFor(items, titlesResID.length > 0 ? titlesResID[0] : null);
  }

  @Override
  public void onItemSelected(Serializable id) {
    // Persists the key first, then relabels the current picker view, then tells the parent.
    selectedItemID.set(id);
    updatePicker(extraViewVisibilityCallBack.getExtraView(), id);
    notifyItemSelected(id);
  }

}
