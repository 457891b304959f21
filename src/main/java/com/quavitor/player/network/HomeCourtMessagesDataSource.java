/*
 * An empty public class with no fields or methods.
 */
package com.quavitor.player.network;

public class HomeCourtMessagesDataSource {
}
