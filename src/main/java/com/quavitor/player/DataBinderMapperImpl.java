/*
 * Maps layout resource ids and layout tag strings to binding classes for six layouts, and maps
 * binding variable ids to their names. getDataBinder turns a resource id into a local constant
 * through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag before building the matching
 * binding. getLayoutId goes the other way, from a tag string to a resource id. The static tables
 * are filled once when each class loads and are only read after that.
 */
package com.quavitor.player;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTPRACTICESDETAILS = 1;

  private static final int LAYOUT_GAMESHISTORYLISTITEM = 2;

  private static final int LAYOUT_PRACTICESAVERAGESHEADERINCLUDE = 3;

  private static final int LAYOUT_PRACTICESBLOCKPROGRESSBARS = 4;

  private static final int LAYOUT_PRACTICESHISTORYLISTITEM = 5;

  private static final int LAYOUT_PRACTICESWORKOUTHISTORYLISTITEM = 6;

  /**
   * Maps a resource layout id to a local constant. The constants start at 1 because a lookup miss
   * returns 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.quavitor.player.R.layout.fragment_practices_details, LAYOUT_FRAGMENTPRACTICESDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.quavitor.player.R.layout.games_history_list_item, LAYOUT_GAMESHISTORYLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.quavitor.player.R.layout.practices_averages_header_include, LAYOUT_PRACTICESAVERAGESHEADERINCLUDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.quavitor.player.R.layout.practices_block_progressbars, LAYOUT_PRACTICESBLOCKPROGRESSBARS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.quavitor.player.R.layout.practices_history_list_item, LAYOUT_PRACTICESHISTORYLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.quavitor.player.R.layout.practices_workout_history_list_item, LAYOUT_PRACTICESWORKOUTHISTORYLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout missing from the table yields 0, skips the block and reaches the null return at the
    // end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a listed layout, a null tag is an error rather than a miss.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its one tag ending in _0. For example, games_history_list_item maps
      // to 2 and needs the tag layout/games_history_list_item_0; any other tag throws
      // IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTPRACTICESDETAILS: {
          if ("layout/fragment_practices_details_0".equals(tag)) {
            return new com.quavitor.player.databinding.FragmentPracticesDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_practices_details is invalid. Received: " + tag);
        }
        case  LAYOUT_GAMESHISTORYLISTITEM: {
          if ("layout/games_history_list_item_0".equals(tag)) {
            return new com.quavitor.player.databinding.GamesHistoryListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for games_history_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PRACTICESAVERAGESHEADERINCLUDE: {
          if ("layout/practices_averages_header_include_0".equals(tag)) {
            return new com.quavitor.player.databinding.PracticesAveragesHeaderIncludeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for practices_averages_header_include is invalid. Received: " + tag);
        }
        case  LAYOUT_PRACTICESBLOCKPROGRESSBARS: {
          if ("layout/practices_block_progressbars_0".equals(tag)) {
            return new com.quavitor.player.databinding.PracticesBlockProgressbarsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for practices_block_progressbars is invalid. Received: " + tag);
        }
        case  LAYOUT_PRACTICESHISTORYLISTITEM: {
          if ("layout/practices_history_list_item_0".equals(tag)) {
            return new com.quavitor.player.databinding.PracticesHistoryListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for practices_history_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PRACTICESWORKOUTHISTORYLISTITEM: {
          if ("layout/practices_workout_history_list_item_0".equals(tag)) {
            return new com.quavitor.player.databinding.PracticesWorkoutHistoryListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for practices_workout_history_list_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Multi-root variant. A null or empty array gives null, and a listed layout whose first view has
   * no tag throws. Every other path returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined; the other array entries are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both return 0. A known tag returns its R.layout id, the reverse of the
    // tag checks in getDataBinder.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Unboxing is needed because the map stores Integer, and a missing key gives null rather than
    // 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 2, because SparseArray.get gives null on a miss. These
    // ids and names match the constants in BR.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds exactly one mapper, the library's base adapters mapper, and each call builds
    // a new one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "first");
      sKeys.put(2, "item");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys must stay identical to the tag strings compared in getDataBinder, or getLayoutId and
     * getDataBinder will disagree about which layouts exist.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/fragment_practices_details_0", com.quavitor.player.R.layout.fragment_practices_details);
      sKeys.put("layout/games_history_list_item_0", com.quavitor.player.R.layout.games_history_list_item);
      sKeys.put("layout/practices_averages_header_include_0", com.quavitor.player.R.layout.practices_averages_header_include);
      sKeys.put("layout/practices_block_progressbars_0", com.quavitor.player.R.layout.practices_block_progressbars);
      sKeys.put("layout/practices_history_list_item_0", com.quavitor.player.R.layout.practices_history_list_item);
      sKeys.put("layout/practices_workout_history_list_item_0", com.quavitor.player.R.layout.practices_workout_history_list_item);
    }
  }
}
