/*
 * Serves one 40x300 PNG for every request and renders an <img> tag through HttpImageGetter. The
 * tag's drawable starts at zero size, takes the image's bounds once the fetch completes, and the
 * TextView lays out again taller. The getter keeps the drawable per URL.
 */
package com.quavalio.android.manager;

import static com.quavalio.android.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalio.android.http.ImageLoader;
import com.quavalio.android.http.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageGetterManagerTest {

	@Test
	public void imgTagDrawableIsFilledWhenTheImageArrives() throws Exception {
		LocalServer server = new LocalServer((r, out, s) -> LocalServer.send(out, 200, "", LocalServer.png(40, 300)));
		try {
			Activity act = Robolectric.buildActivity(Activity.class).setup().get();
			TextView tv = new TextView(act);
			// Full width and wrap-content height, so the view's height follows its text.
			act.setContentView(tv, new ViewGroup.LayoutParams(-1, -2));
			Bitmap[] got = new Bitmap[1];
			ImageGetterManager.HttpImageGetter getter = new ImageGetterManager(act).newImageGetter(tv,
					new ImageLoader.FetchTaskListener() {
						public void onFetchReady(ImageView iv, Bitmap result) {}

						public void onFetchComplete(ImageView iv, Bitmap result) {
							got[0] = result;
						}
					});
			String url = server.url("/img");
			Spanned text = Html.fromHtml("<p>a<img src=\"" + url + "\"></p>", getter, null);
			Drawable d = text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
			assertEquals(0, d.getBounds().width());
			tv.setText(text);
			// Layout is awaited before the fetch result, so the growth in height can be seen.
			until(() -> tv.getHeight() > 0);
			until(() -> got[0] != null);
			assertEquals(40, d.getBounds().width());
			assertEquals(300, d.getBounds().height());
			until(() -> !tv.isLayoutRequested());
			// Taller than 300 because the line of text "a" sits beside the 300 px image.
			assertTrue("text height " + tv.getHeight(), tv.getHeight() > 300);
			assertSame(d, getter.getDrawable(url));
		} finally {
			server.stop();
		}
	}
}
