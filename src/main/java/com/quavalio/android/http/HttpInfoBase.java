/*
 * Plain public-field bundle of per-request HTTP settings with defaults; every instance starts with
 * a User-Agent header.
 */
package com.quavalio.android.http;

import java.util.ArrayList;

import org.apache.http.message.BasicHeader;

public class HttpInfoBase
{
	public static final int VERIFIER_STRICT = 1;
	public static final int VERIFIER_ALLOW_ALL = 2;
	
	public ArrayList<BasicHeader>	headers				= new ArrayList<BasicHeader>();
	public int						timeout				= 5000;
	public int						retryCount			= 2;
	public int						retryTimeIncrement	= 0;
	public boolean					timeoutEnable		= true;
	public boolean					clearParamsOnFinish	= true;
	public boolean					isCacheable			= false;
	public boolean					isAllowSSL			= true;
	/**
	 * Holds VERIFIER_STRICT or VERIFIER_ALLOW_ALL, and defaults to strict.
	 */
	public int						sslMode				= VERIFIER_STRICT;

	public HttpInfoBase()
	{
		headers.add(new BasicHeader("User-Agent", "ANDROID"));
	}
}
