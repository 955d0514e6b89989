/*
 * Adds HTTP request settings to BaseLoader: the method, defaulting to Http.GET, a URL, parameters,
 * a converter and an HttpInfoBase that setHttpInfo replaces.
 */
package com.quavalio.android.http;

import com.quavalio.android.list.BaseLoader;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class HttpLoader<E> extends BaseLoader<E>
{
	protected HttpInfoBase			mHttpInfo		= new HttpInfoBase();
	protected int					mHttpMethod		= Http.GET;
	protected String				mUrl			= "";
	protected ArrayList<NameValuePair> 	mParamList;
	protected BaseHttpConverter<E>	mBaseHttpConverter;

	public void setHttpMethod(int httpMethod)
	{
		this.mHttpMethod = httpMethod;
	}

	public void setHttpInfo(HttpInfoBase httpInfo)
	{
		this.mHttpInfo = httpInfo;
	}
}
