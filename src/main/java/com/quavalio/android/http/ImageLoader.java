/*
 * Loads single images into views off the UI thread and applies them with optional rounding,
 * fade-in and background placement. fetchTask starts a FetchImageTask on the thread pool: it shows
 * the loading view, fetches the bitmap through a fresh Http in the background, then hides the
 * loading view and passes a non-null result to fetch between the two listener calls. cancel works
 * as a generation counter, which each task compares with the value it saw when constructed.
 */
package com.quavalio.android.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.quavalio.android.Echo;
import com.quavalio.android.animation.Animations;
import com.quavalio.android.extend.AsyncTask;
import com.quavalio.android.util.ImageUtils;

public class ImageLoader
{
	private Context								mContext;
	private String								mPrefix						= "loader";
	private boolean								mIsBackground				= false;
	/**
	 * When set, getHttp attaches an HttpCache whose files are named with mPrefix.
	 */
	private boolean								mIsCacheable				= false;
	private boolean								mIsAnimate					= false;
	private boolean								mIsRounded					= false;
	/**
	 * Keeps a view visible when fetch gets a null bitmap, such as one already showing a
	 * placeholder.
	 */
	private boolean								mIsLoadingFailAfterVisible	= false;
	/**
	 * Generation counter; example: task A starts at 0, cancel makes it 1, task B starts at 1, so
	 * only B's result is applied.
	 */
	private int									mCancelCount				= 0;
	private Animations							mAnims;
	private FetchTaskListener					mFetchTaskListener;
	private Http.OutOfMemoryListener			mOutOfMemoryListener;

	public interface FetchTaskListener
	{
		void onFetchReady(ImageView iv, Bitmap result);

		void onFetchComplete(ImageView iv, Bitmap result);
	}

	public ImageLoader(Context c)
	{
		mContext = c;
		mAnims = (new Animations()).setDuration(300);
	}

	public ImageLoader setCacheable(boolean isCacheable)
	{
		mIsCacheable = isCacheable;
		return this;
	}

	public ImageLoader setCacheable(boolean isCacheable, String prefix)
	{
		mIsCacheable = isCacheable;
		mPrefix = prefix;
		return this;
	}

	public ImageLoader setBackground(boolean isBackground)
	{
		mIsBackground = isBackground;
		return this;
	}

	public ImageLoader setFadeInAnimation(boolean isAnimate)
	{
		mIsAnimate = isAnimate;
		return this;
	}

	public ImageLoader setRoundedImage(boolean isRounded)
	{
		mIsRounded = isRounded;
		return this;
	}

	public ImageLoader setLoadingFailAfterVisible(boolean isLoadingFailAfterVisible)
	{
		mIsLoadingFailAfterVisible = isLoadingFailAfterVisible;
		return this;
	}

	private Http getHttp()
	{
		Http http;

		if (mIsCacheable)
		{
			HttpCache cache = new HttpCache(mContext);
			cache.setPrefix(mPrefix);
			http = new Http().setCacheable(cache, true);
		}
		else
		{
			http = new Http();
		}

		return http;
	}

	/**
	 * Builds a fresh Http on each call, so the answer follows the cacheable setting at the time of
	 * the call.
	 */
	public boolean hasCache(String url)
	{
		return getHttp().hasCache(url);
	}

	public Bitmap getCache(String url)
	{
		return getHttp().getCache(url);
	}

	public void fetch(ImageView iv, Bitmap image)
	{
		fetch(iv, image, mIsAnimate);
	}

	/**
	 * A null bitmap hides the view unless mIsLoadingFailAfterVisible is set; a bitmap is shown and
	 * the view made visible, undoing any earlier hiding.
	 */
	public void fetch(ImageView iv, Bitmap image, boolean isAnimate)
	{
		if (iv != null)
		{
			if (image == null)
			{
				if (!mIsLoadingFailAfterVisible)
				{
					iv.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				if(mIsRounded)
				{
					// Rounded images are first resized to the screen by ImageUtils, then
					// corner-cropped.
					image = ImageUtils.cropRoundedCorner(mContext, ImageUtils.resizeMatchScreen(mContext, image));
				}

				if (mIsBackground)
				{
					// The BitmapDrawable takes the context's resources so it is scaled for the
					// screen density.
					iv.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), image));
				}
				else
				{
					iv.setImageBitmap(image);
				}

				if (isAnimate)
				{
					iv.startAnimation(mAnims.getFadeInAnimation());
				}

				iv.setVisibility(View.VISIBLE);
			}
		}
	}

	public void cancel()
	{
		// Every task started before this call drops its result; later fetchTask calls deliver.
		mCancelCount++;
	}

	public void fetchTask(ImageView iv, String url)
	{
		fetchTask(iv, url, null);
	}

	/**
	 * Null or empty URLs are only logged; the view and loading view are left unchanged.
	 */
	public void fetchTask(ImageView iv, String url, View loadingView)
	{
		if (url != null && !url.equals(""))
		{
			new FetchImageTask(iv, loadingView).executeOnThreadPool(url);
		}
		else
		{
			Echo.d(this, "Fetch Image url is null or empty");
		}
	}

	private class FetchImageTask extends AsyncTask<String, Void, Bitmap>
	{
		ImageView	mImageView;
		View		mLoadingView;
		int			mStartCancelCount;

		public FetchImageTask(ImageView iv, View loading)
		{
			mImageView = iv;
			mLoadingView = loading;
			// Captured at construction on the calling thread, so a cancel between fetchTask and
			// the start of the download still drops this result.
			mStartCancelCount = mCancelCount;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if (mLoadingView != null)
			{
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			Http http = getHttp();
			
			if(mOutOfMemoryListener != null)
			{
				http.setOutOfMemoryListener(mOutOfMemoryListener);
			}
			
			return http.getImage(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);

			if (mLoadingView != null)
			{
				mLoadingView.setVisibility(View.GONE);
			}

			// A null result or a cancelled generation skips the listeners and leaves the view as
			// it was; the loading view is hidden in every case.
			if (mStartCancelCount == mCancelCount && result != null)
			{
				if (mFetchTaskListener != null)
				{
					mFetchTaskListener.onFetchReady(mImageView, result);
				}

				fetch(mImageView, result);

				if (mFetchTaskListener != null)
				{
					mFetchTaskListener.onFetchComplete(mImageView, result);
				}
			}
		}
	}

	public void setFetchImageListener(FetchTaskListener listener)
	{
		mFetchTaskListener = listener;
	}

	public void setOutOfMemoryListener(Http.OutOfMemoryListener listener)
	{
		mOutOfMemoryListener = listener;
	}
}
