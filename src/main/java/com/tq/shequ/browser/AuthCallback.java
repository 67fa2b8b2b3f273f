/*
 * Receives the user's answer to an HTTP authentication prompt.
 */
package com.tq.shequ.browser;

public interface AuthCallback {
	void proceed(String username, String password);

	void cancel();
}
