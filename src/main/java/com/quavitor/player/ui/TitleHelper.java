/*
 * Sets the host activity's title from a fragment, either directly or, through an instance, from a
 * stored title that falls back to a string resource when none is set.
 */
package com.quavitor.player.ui;

import androidx.fragment.app.Fragment;

public class TitleHelper {

private CharSequence title;

  private final int dynamicTitleFallBackResID;
  private final Fragment fragment;

  public TitleHelper(Fragment fragment, int dynamicTitleFallBackResID) {
    this.dynamicTitleFallBackResID = dynamicTitleFallBackResID;
    this.fragment = fragment;
  }

  public void setTitle() {
    ensureTitle(fragment, title, dynamicTitleFallBackResID);
  }

  public void setTitle (CharSequence title) {
    this.title = title;
    setTitle();
  }

  /**
   * A resource ID of 0 counts as no resource, so the title is cleared to null.
   */
  public static void ensureTitle (Fragment fragment, int titleResID) {
    if (titleResID != 0)
      fragment.getActivity().setTitle(titleResID);
    else
      ensureTitle(fragment, (CharSequence) null);
  }

  public static void ensureTitle (Fragment fragment, CharSequence title) {
    fragment.getActivity().setTitle(title);
  }

  public static void ensureTitle (Fragment fragment, String title) {
    fragment.getActivity().setTitle(title);
  }

  /**
   * For example, a null title with fallback R.string.x shows that string's text.
   */
  public static void ensureTitle (Fragment fragment, CharSequence title, int fallbackTitleId) {
    ensureTitle(fragment, title != null ? title : fragment.getResources().getText(fallbackTitleId));
  }
}
