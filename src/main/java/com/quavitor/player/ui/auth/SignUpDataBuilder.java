/*
 * Declares an empty package-private class with no members.
 */
package com.quavitor.player.ui.auth;

class SignUpDataBuilder {
}
