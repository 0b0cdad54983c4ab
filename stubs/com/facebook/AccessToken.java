// Stand-in for the Facebook SDK (com.facebook), which cannot be had here: nobody is ever signed in,
// so there is never a current token.
package com.facebook;

/**
 * A sign-in token.
 */
public class AccessToken {

	/**
	 * Always null: nobody is signed in.
	 */
	public static AccessToken getCurrentAccessToken() {
		return null;
	}
}
