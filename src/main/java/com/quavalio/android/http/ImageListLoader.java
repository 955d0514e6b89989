/*
 * Loads images for list rows by position, keeping decoded bitmaps in a URL-keyed soft-reference
 * map and drawing them through an ImageLoader. fetchTask shows a map hit at once; on a miss it
 * shows a placeholder and, unless paused, registers a FetchThread under the row position and
 * submits it to a pool shared by all instances. The FetchThread downloads through Http on a pool
 * thread and removes itself from the position map. It then posts to the UI thread, which stores
 * the bitmap, calls the listeners and draws the image only if the view's tag still names the same
 * position. cancel and stop reach threads through the position map and the shared pool.
 */
package com.quavalio.android.http;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.quavalio.android.Echo;
import com.quavalio.android.R;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ImageListLoader
{
    private Activity    mActivity;
    private ImageLoader mLoader;
    private String      mPrefix                 = "loader";
    private boolean     mIsCacheable            = false;
    private boolean     mIsUsingVisible         = false;
    private boolean     mIsPause                = false;
    /**
     * Static, so one pool serves every instance; it is made on first submission, and stop shuts it
     * down for all of them.
     */
    private static ExecutorService mImageThreadPool;
    /**
     * Maps a list position to its most recent FetchThread; guarded by synchronizing on the map,
     * since downloads remove themselves from worker threads.
     */
    private SparseArray<FetchThread>            mThreadList;
    /**
     * Memory cache keyed by URL; soft references let the VM reclaim bitmaps under memory pressure,
     * and getCacheFromReference prunes the emptied ones.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mReferenceMap;
    /**
     * Extra positions on each side of the stored range that still count as visible.
     */
    private int         mVisibleScope           = 5;

    /**
     * Both zero means no range has been set, and isVisible then accepts every position.
     */
    private int         mFirstPos               = 0;
    private int         mLastPos                = 0;

    /**
     * Read only when the shared pool is created; a later change does not resize an existing pool.
     */
    private int         mThreadSize             = 12;

    private Drawable    mLoadingDrawable;

    private ImageLoader.FetchTaskListener   mFetchTaskListener;
    private Http.OutOfMemoryListener        mOutOfMemoryListener;

    public ImageListLoader(Activity a)
    {
        this.mActivity = a;
        this.mLoader = new ImageLoader(a);
        mThreadList = new SparseArray<FetchThread>();
        mReferenceMap = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    }

    public ImageListLoader setCacheable(boolean isCacheable)
    {
        mIsCacheable = isCacheable;
        return this;
    }

    public ImageListLoader setCacheable(boolean isCacheable, String prefix)
    {
        mIsCacheable = isCacheable;
        mPrefix = prefix;
        return this;
    }

    public ImageListLoader setBackground(boolean isBackground)
    {
        this.mLoader.setBackground(isBackground);
        return this;
    }

    public ImageListLoader setFadeInAnimation(boolean isAnimate)
    {
        this.mLoader.setFadeInAnimation(isAnimate);
        return this;
    }

    public ImageListLoader setLoadingImage(int resId)
    {
        return setLoadingImage(mActivity.getResources().getDrawable(resId));
    }

    /**
     * Turning on the loader's fail-after-visible flag keeps a view showing this placeholder when a
     * download yields no bitmap, instead of the loader hiding it.
     */
    public ImageListLoader setLoadingImage(Drawable d)
    {
        mLoadingDrawable = d;
        this.mLoader.setLoadingFailAfterVisible(true);
        return this;
    }

    public ImageListLoader setThreadSize(int size)
    {
        mThreadSize = size;
        return this;
    }

    public ImageListLoader setUsingVisible(boolean isUsingVisible)
    {
        mIsUsingVisible = isUsingVisible;
        return this;
    }

    public ImageListLoader setPause(boolean isPause)
    {
        mIsPause = isPause;
        return this;
    }

    /**
     * Without a placeholder the view is made invisible; ImageLoader.fetch makes it visible again
     * once a bitmap arrives.
     */
    private void setEmptyImage(ImageView imageView)
    {
        if(imageView != null)
        {
            if(mLoadingDrawable != null)
            {
                imageView.setImageDrawable(mLoadingDrawable);
            }
            else
            {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds a new Http for each download, with a new HttpCache under the prefix when caching is
     * on, so settings changed later apply to later downloads.
     */
    private Http getHttp()
    {
        Http http;

        if(mIsCacheable)
        {
            HttpCache cache = new HttpCache(mActivity);
            cache.setPrefix(mPrefix);
            http = new Http().setCacheable(cache, true);
        }
        else
        {
            http = new Http();
        }

        return http;
    }

    public void fetchTask(String url, int pos)
    {
        fetchTask(null, url, pos);
    }

    public void fetchTask(ImageView imageView, String url, int pos)
    {
        fetchTask(imageView, url, pos, mFetchTaskListener);
    }

    /**
     * A hit in the reference map is shown at once without fade and between both listener calls; a
     * miss shows the placeholder and queues a FetchThread. With a null view this only fills the
     * map. While paused nothing is queued or kept, so the caller must call again later.
     */
    public void fetchTask(ImageView imageView, String url, int pos, ImageLoader.FetchTaskListener listener)
    {
        if (url != null && !url.equals(""))
        {
            Bitmap cache = getCacheFromReference(url);
            ImageData data = new ImageData(url, pos, listener);

            if(imageView != null)
            {
                // The tag records the position the view now belongs to, so a download finishing
                // after the view was reused for another row is not drawn into it.
                imageView.setTag(R.id.image_loader_data, data);
            }

            if (cache == null)
            {
                setEmptyImage(imageView);

                if (!mIsPause)
                {
                    FetchThread fetch = new FetchThread(imageView, data);
                    synchronized(mThreadList)
                    {
                        // A second fetch for the same position replaces the map entry without
                        // cancelling the earlier thread, so cancel(pos) reaches only the newest
                        // one.
                        mThreadList.put(pos, fetch);
                    }
                    putImageThreadPool(fetch);
                    Echo.v(this, "Fetch Image Using Task: " + pos);
                }
            }
            else
            {
                if (imageView != null)
                {
                    if (listener != null)
                    {
                        listener.onFetchReady(imageView, cache);
                    }

                    mLoader.fetch(imageView, cache, false);
                    Echo.v(this, "Fetch Image Using Reference Cache: " + pos);

                    if (listener != null)
                    {
                        listener.onFetchComplete(imageView, cache);
                    }
                }
            }
        }
        else
        {
            Echo.d(this, "Fetch Image url is null or empty");
            setEmptyImage(imageView);
        }
    }

    private Bitmap getCacheFromReference(String url)
    {
        Bitmap bitmap = null;
        SoftReference<Bitmap> soft = mReferenceMap.get(url);

        if(soft != null)
        {
            bitmap = soft.get();

            if(bitmap == null)
            {
                // Drops entries whose bitmap was reclaimed, so a later lookup goes straight to a
                // download. An entry put again meanwhile stays.
                mReferenceMap.remove(url, soft);
            }
        }

        return bitmap;
    }

    private void putImageThreadPool(Runnable run)
    {
        synchronized(this)
        {
            if(mImageThreadPool == null)
            {
                mImageThreadPool = Executors.newFixedThreadPool(mThreadSize);
            }

            try
            {
                // A rejected task is logged and never runs.
                mImageThreadPool.execute(run);
            }
            catch (RejectedExecutionException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void stop()
    {
        synchronized(this)
        {
            if(mImageThreadPool != null)
            {
                // shutdownNow interrupts running downloads and discards queued ones; nulling the
                // field lets the next fetchTask create a fresh pool.
                mImageThreadPool.shutdownNow();
                mImageThreadPool = null;
            }
        }
    }

    /**
     * Negative positions are ignored; cancelling a FetchThread stops its pending run or its
     * ongoing Http request.
     */
    public void cancel(int pos)
    {
        if(pos >= 0)
        {
            synchronized(mThreadList)
            {
                FetchThread ft = mThreadList.get(pos);

                if(ft != null)
                {
                    ft.cancel();
                }

                mThreadList.remove(pos);
            }
        }
    }

    public void cancel()
    {
        synchronized(mThreadList)
        {
            int cnt = mThreadList.size();

            // threads are keyed by list position, so walk the entries by index
            for(int i = 0; i < cnt; i++)
            {
                FetchThread ft = mThreadList.valueAt(i);

                if(ft != null)
                {
                    ft.cancel();
                }
            }

            mThreadList.clear();
        }
    }

    private boolean isVisible(int pos)
    {
        // Example: with range 10 to 20 and scope 5, positions 5 through 25 pass.
        return (mFirstPos == 0 && mLastPos == 0) || (mFirstPos - mVisibleScope <= pos && pos <= mLastPos + mVisibleScope);
    }

    public void setVisibleScope(int scope)
    {
        this.mVisibleScope = scope;
    }

    /**
     * A start of 0 leaves the stored range unchanged, so once set, the range keeps its last
     * non-zero start.
     */
    public void setViewRange(int start, int end)
    {
        if(start != 0)
        {
            mFirstPos = start;
            mLastPos = end;
        }
    }

    public void setFetchTaskListener(ImageLoader.FetchTaskListener listener)
    {
        mFetchTaskListener = listener;
    }

    public void setOutOfMemoryListener(Http.OutOfMemoryListener listener)
    {
        mOutOfMemoryListener = listener;
    }

    /**
     * Downloads one row's image on a pool thread and hands the result to the UI thread; it may be
     * cancelled before or during the download.
     */
    private class FetchThread implements Runnable
    {
        private boolean isCancel = false;
        private ImageView imageView;
        private ImageData imageData;
        private Http      http;

        public FetchThread(ImageView iv, ImageData data)
        {
            this.imageView = iv;
            this.imageData = data;
        }

        @Override
        public void run()
        {
            if(!isCancel)
            {
                // Skips the download when another task has already filled the map for this URL, or
                // when visibility filtering is on and the row is out of range.
                if (getCacheFromReference(imageData.url) == null && (!mIsUsingVisible || isVisible(imageData.pos)))
                {
                    // Stored in the field before the request starts, so cancel can reach it
                    // through http.cancel.
                    http = getHttp();
                    
                    if(mOutOfMemoryListener != null)
                    {
                        http.setOutOfMemoryListener(mOutOfMemoryListener);
                    }
                    
                    final Bitmap bitmap = http.getImage(imageData.url);
                    synchronized(mThreadList)
                    {
                        // The entry is removed whether or not a bitmap came back.
                        mThreadList.remove(imageData.pos);
                    }
                    Echo.v(this, "Downloading Image: " + imageData.pos);

                    if (mActivity != null)
                    {
                        // The reference map is filled, and the view and the listeners are touched,
                        // only on the UI thread.
                        mActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (bitmap != null)
                                {
                                    // The bitmap is cached by URL even if the task was cancelled
                                    // meanwhile.
                                    mReferenceMap.put(imageData.url, new SoftReference<Bitmap>(bitmap));
                                }
                                else
                                {
                                    setEmptyImage(imageView);
                                }

                                // Listeners are called even for a cancelled task or a null bitmap;
                                // only the view update below checks those.
                                if (imageData.listener != null)
                                {
                                    imageData.listener.onFetchReady(imageView, bitmap);
                                }

                                if (imageView != null && !isCancel && !mActivity.isFinishing())
                                {
                                    ImageData data = ((ImageData) imageView.getTag(R.id.image_loader_data));

                                    // Positions are compared, not URLs: the tag holds the
                                    // ImageData of the latest fetchTask for this view.
                                    if (imageData.pos == data.pos)
                                    {
                                        mLoader.fetch(imageView, bitmap);
                                        Echo.v(ImageListLoader.this, "Fetch Image Using Download: " + data.pos);
                                    }
                                }

                                if (imageData.listener != null)
                                {
                                    imageData.listener.onFetchComplete(imageView, bitmap);
                                }
                            }
                        });
                    }
                }
            }
        }

        public void cancel()
        {
            // Checked at the start of run and again on the UI thread, so a cancel before either
            // point stops the view update.
            isCancel = true;

            if(http != null)
            {
                http.cancel();
                Echo.d(ImageListLoader.this, "Fetch Image Http Cancel: " + imageData.pos);
            }
        }
    }

    /**
     * Per-request record of URL, list position and listener, also kept as the view's tag.
     */
    public class ImageData
    {
        public String                           url;
        public int                              pos;
        public ImageLoader.FetchTaskListener    listener;

        public ImageData(String url, int pos, ImageLoader.FetchTaskListener listener)
        {
            this.url = url;
            this.pos = pos;
            this.listener = listener;
        }
    }
}
