/*
 * Checked model-layer exception with only a message; operations wrap it in
 * ModelOperationException.
 */
package com.quavitor.player.model;

public class STModelException extends Exception {
	public STModelException(String message) {
		super(message);
	}
}
