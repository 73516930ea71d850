/*
 * Carries the token refresh interval, in seconds, that the Aegis endpoint request returns.
 */
package com.braranex.android.service.aegis;

import com.braranex.android.util.GsonMappedWithToString;

public class AegisRefreshResponse extends GsonMappedWithToString
{
	private int token_refresh_seconds;

	public int getTokenRefreshSeconds()
	{
		return token_refresh_seconds;
	}
}
