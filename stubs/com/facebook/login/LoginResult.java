// Stand-in for the Facebook SDK (com.facebook.login), which cannot be had here: what a successful
// login would deliver (never made here, since nobody can sign in).
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The outcome of a successful login.
 */
public class LoginResult {

	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
