/*
 * Declares an empty public class with no fields or methods.
 */
package com.quavitor.player;

public class DataBindingInfo {
}
