/*
 * A named subtype of OAuthErrors that adds no fields or behavior.
 */
package com.quavitor.player.obj;

public class OAuthErrorsLogin extends OAuthErrors {
}
