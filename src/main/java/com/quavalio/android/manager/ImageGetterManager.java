/*
 * Supplies Html.ImageGetter objects that return a placeholder drawable at once for each image url
 * and fill it in when the loader delivers the bitmap, then make the host view redraw. Placeholders
 * are cached per url through soft references shared by every getter from one manager. A url seen
 * again reuses the same drawable for as long as it is still reachable. A single ImageListLoader
 * with caching turned on serves all getters.
 */
package com.quavalio.android.manager;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalio.android.http.ImageListLoader;
import com.quavalio.android.http.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageGetterManager {

    /**
     * Keyed by url. Once the garbage collector clears a soft reference, the next request makes a
     * new placeholder and a new fetch.
     */
    private HashMap<String, SoftReference<URLDrawable>> mReference;
    private ImageListLoader mImageLoader;
    private Activity mActivity;

    public ImageGetterManager(Activity activity) {
        mActivity = activity;
        mReference = new HashMap<String, SoftReference<URLDrawable>>();

        mImageLoader = new ImageListLoader(mActivity);
        mImageLoader.setCacheable(true);

    }

    public HttpImageGetter newImageGetter(View v) {
        return newImageGetter(v, null);
    }

    public HttpImageGetter newImageGetter(View v, ImageLoader.FetchTaskListener listener) {
        return new HttpImageGetter(v, listener);
    }

    /**
     * Draws nothing until the loaded drawable is attached, and then draws that drawable in its
     * place.
     */
    public class URLDrawable extends BitmapDrawable {
        private Drawable drawable;

        public URLDrawable(Resources res) {

            super (res, "" );

        }
        @Override
        public void draw(Canvas canvas) {
            if(drawable != null)
                drawable.draw(canvas);
        }
    }

    public class HttpImageGetter implements Html.ImageGetter {

        /**
         * The view whose HTML text holds the images; it is redrawn when a bitmap arrives.
         */
        View htmlView;
        ImageLoader.FetchTaskListener fetchTaskListener;

        public HttpImageGetter(View view, ImageLoader.FetchTaskListener fetchTaskListener){
            this.htmlView = view;
            this.fetchTaskListener = fetchTaskListener;
        }

        @Override
        public Drawable getDrawable(String url) {
            Drawable returnDrawable;
            // Both checks are needed: the url may have no entry, or its reference may already be
            // cleared.
            if(mReference.get(url) != null && mReference.get(url).get() != null) {
                returnDrawable = mReference.get(url).get();
            } else {
                final URLDrawable urlDrawable = new URLDrawable(mActivity.getResources());
                // Caching before the fetch lets later requests for the same url, while it is still
                // loading, get this placeholder instead of starting another fetch.
                mReference.put(url, new SoftReference<URLDrawable>(urlDrawable));

                mImageLoader.fetchTask(null, url, 0, new ImageLoader.FetchTaskListener() {
                    @Override
                    public void onFetchReady(ImageView imageView, Bitmap bitmap) {}
                    @Override
                    public void onFetchComplete(ImageView imageView, Bitmap bitmap) {

                        final int startPos = 0;
                        Drawable drawable  = new BitmapDrawable(mActivity.getResources(), bitmap);
                        // Both drawables get the bitmap's intrinsic size at the origin, so a 120
                        // by 80 image gives bounds (0, 0, 120, 80). The placeholder's bounds are
                        // what the HTML layout reserves for the image.
                        drawable.setBounds(startPos, startPos, startPos + drawable.getIntrinsicWidth(), startPos + drawable.getIntrinsicHeight());
                        urlDrawable.setBounds(startPos, startPos, startPos + drawable.getIntrinsicWidth(), startPos + drawable.getIntrinsicHeight());

                        urlDrawable.drawable = drawable;

                        htmlView.invalidate();

                        // A TextView keeps the line heights it laid out with the empty placeholder
                        // until its text is set again; other views are laid out again.
                        if(htmlView instanceof TextView) {
                            ((TextView) htmlView).setText(((TextView) htmlView).getText());
                        } else {
                            htmlView.requestLayout();
                        }

                        // The caller's listener hears about the bitmap only after the view has
                        // been updated.
                        if(fetchTaskListener != null) {
                            fetchTaskListener.onFetchComplete(imageView, bitmap);
                        }
                    }
                });

                // The placeholder is returned right away and stays empty until onFetchComplete
                // fills it.
                returnDrawable = urlDrawable;
            }
            return returnDrawable;
        }
    }
}
