/*
 * Fixes the string keys of the three intent extras shared by the builder and the container
 * activity.
 */
package com.quavitor.player.containerutils;

enum FragmentContainerActivityKey {
  KEY_FRAGMENT_NAME ("KEY_FRAGMENT_NAME"),
  KEY_WITH_BACK_BUTTON ("KEY_WITH_BACK_BUTTON"),
  KEY_FRAGMENT_ARGUMENTS ("KEY_FRAGMENT_ARGUMENTS");

  private String key;
  FragmentContainerActivityKey (String key) { this.key = key; }

  public String getKey() { return key; }

}
