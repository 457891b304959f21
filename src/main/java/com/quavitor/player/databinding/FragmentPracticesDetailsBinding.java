/*
 * Holds typed references to the views of the fragment_practices_details layout and to one bindable
 * PracticeHistoryItem. The static inflate and bind methods create an instance from that layout,
 * either by inflating it or by attaching to a view that already exists. The concrete subclass
 * supplies setFirst and the logic that pushes the item into the included layouts. Views arrive
 * through the constructor and are kept in final fields, so they stay fixed for the binding's
 * lifetime.
 */
package com.quavitor.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.common.widgets.QuaviTorButton;
import com.quavitor.player.common.widgets.QuaviTorRadioButton;
import com.quavitor.player.common.widgets.QuaviTorTextView;
import com.quavitor.player.common.widgets.ZoneMapView;
import com.quavitor.player.obj.PracticeHistoryItem;

public abstract class FragmentPracticesDetailsBinding extends ViewDataBinding {
  @NonNull
  public final QuaviTorTextView averagesLabel;

  @NonNull
  public final QuaviTorButton boxScoreBtn;

  @NonNull
  public final QuaviTorTextView dateLabel;

  @NonNull
  public final ListView drillsList;

  @NonNull
  public final View listDivider;

  @NonNull
  public final RadioGroup modeRadio;

  @NonNull
  public final RadioGroup overallChartsRadio;

  @NonNull
  public final QuaviTorTextView practiceName;

  /**
   * This is the binding of an included layout rather than a plain view; the constructor registers
   * it with setContainedBinding.
   */
  @NonNull
  public final PracticesBlockProgressbarsBinding practicesBlockProgressbars;

  @NonNull
  public final QuaviTorRadioButton scrimmagesBtn;

  @NonNull
  public final QuaviTorRadioButton shootingDrillsBtn;

  @NonNull
  public final ShotChartView shotChart;

  @NonNull
  public final ImageView shotChartImageView;

  @NonNull
  public final QuaviTorRadioButton shotChartRadioBtn;

  @NonNull
  public final RelativeLayout shotChartView;

  /**
   * The FrameLayout that wraps the included averages header layout.
   */
  @NonNull
  public final FrameLayout statsHeader;

  @NonNull
  public final ImageView teamAveragesImage;

  @NonNull
  public final ImageView vsImage;

  @NonNull
  public final ImageView yourAveragesImage;

  @NonNull
  public final ZoneMapView zoneMap;

  @NonNull
  public final QuaviTorTextView zoneMapPoints;

  @NonNull
  public final QuaviTorRadioButton zoneMapRadioBtn;

  /**
   * Written by setFirst in the subclass and read back through getFirst; it stays null until set.
   */
  @Bindable
  protected PracticeHistoryItem mFirst;

  /**
   * _localFieldCount is the number of observed fields handed to ViewDataBinding; the other
   * arguments are views already resolved from the layout, in the same order as the fields.
   */
  protected FragmentPracticesDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, QuaviTorTextView averagesLabel, QuaviTorButton boxScoreBtn,
      QuaviTorTextView dateLabel, ListView drillsList, View listDivider, RadioGroup modeRadio,
      RadioGroup overallChartsRadio, QuaviTorTextView practiceName,
      PracticesBlockProgressbarsBinding practicesBlockProgressbars,
      QuaviTorRadioButton scrimmagesBtn, QuaviTorRadioButton shootingDrillsBtn,
      ShotChartView shotChart, ImageView shotChartImageView, QuaviTorRadioButton shotChartRadioBtn,
      RelativeLayout shotChartView, FrameLayout statsHeader, ImageView teamAveragesImage,
      ImageView vsImage, ImageView yourAveragesImage, ZoneMapView zoneMap,
      QuaviTorTextView zoneMapPoints, QuaviTorRadioButton zoneMapRadioBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.averagesLabel = averagesLabel;
    this.boxScoreBtn = boxScoreBtn;
    this.dateLabel = dateLabel;
    this.drillsList = drillsList;
    this.listDivider = listDivider;
    this.modeRadio = modeRadio;
    this.overallChartsRadio = overallChartsRadio;
    this.practiceName = practiceName;
    this.practicesBlockProgressbars = practicesBlockProgressbars;
    // Registering the included binding ties it to this binding's lifecycle owner and its
    // pending-binding checks.
    setContainedBinding(this.practicesBlockProgressbars);
    this.scrimmagesBtn = scrimmagesBtn;
    this.shootingDrillsBtn = shootingDrillsBtn;
    this.shotChart = shotChart;
    this.shotChartImageView = shotChartImageView;
    this.shotChartRadioBtn = shotChartRadioBtn;
    this.shotChartView = shotChartView;
    this.statsHeader = statsHeader;
    this.teamAveragesImage = teamAveragesImage;
    this.vsImage = vsImage;
    this.yourAveragesImage = yourAveragesImage;
    this.zoneMap = zoneMap;
    this.zoneMapPoints = zoneMapPoints;
    this.zoneMapRadioBtn = zoneMapRadioBtn;
  }

  /**
   * Takes a nullable item, as the annotation allows.
   */
  public abstract void setFirst(@Nullable PracticeHistoryItem First);

  @Nullable
  public PracticeHistoryItem getFirst() {
    return mFirst;
  }

  @NonNull
  public static FragmentPracticesDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component set through DataBindingUtil, which may be null if none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPracticesDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated view is added to root; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<FragmentPracticesDetailsBinding>inflateInternal(inflater, R.layout.fragment_practices_details, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPracticesDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPracticesDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view is not attached to any container.
    return ViewDataBinding.<FragmentPracticesDetailsBinding>inflateInternal(inflater, R.layout.fragment_practices_details, null, false, component);
  }

  public static FragmentPracticesDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPracticesDetailsBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_practices_details layout for the cast to hold.
    return (FragmentPracticesDetailsBinding)bind(component, view, R.layout.fragment_practices_details);
  }
}
