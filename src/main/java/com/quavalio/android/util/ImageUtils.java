/*
 * Static helpers that load, scale, crop, rotate and save Android bitmaps, usually by catching
 * OutOfMemoryError and falling back to a smaller or unchanged image. Decoding from a file first
 * reads only the image bounds to choose a sample size from a fixed ladder, then decodes the
 * pixels. If memory runs out, the sample size doubles and the decode is retried until it passes
 * MAX_SAMPLE_SIZE. Screen-sized variants read the display size from ScreenUtils and use it as the
 * bounding box for resizeMax. The crop methods first shrink the image to the screen, then mask it
 * through a circle or a rounded rectangle with SRC_IN.
 */
package com.quavalio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.quavalio.android.obj.RawData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	/**
	 * Cap for inSampleSize: the ladder in getBitmapFactoryOptions never picks more than this, and
	 * the retry loops give up once doubling goes past it.
	 */
	public static final int MAX_SAMPLE_SIZE = 32;
	private static final String FILE_NOT_FOUND_MSG = "Image file not found";

	/**
	 * Tries a full-resolution decode first and falls back to the screen-bounded, sampled decode
	 * only if that throws OutOfMemoryError. Returns null when the file does not decode, or when
	 * the fallback finds the file missing.
	 */
	public static Bitmap fileToBitmap(Context context, File file){
		Bitmap bitmap = null;
		try{
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			try {
				bitmap = resizeMatchScreen(context, file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		return bitmap;
	}

	public static File bitmapToFile(Bitmap image, String fileName) {
		// JPEG quality 90 is the default used by optimizeImage in MediaUtils.
		return bitmapToFile(image, fileName, 90);
	}

	/**
	 * The output is always JPEG, whatever extension fileName carries. Returns null for a null
	 * image or for any exception while opening or writing.
	 */
	public static File bitmapToFile(Bitmap image, String fileName, int quality){
		File file = null;
		FileOutputStream outputStream = null;
		if(image == null){
            return file;
        }

		try {
			file = new File(fileName);
			// createNewFile runs only when external storage is mounted; the FileOutputStream below
			// opens the path either way.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				file.createNewFile();
			}
			outputStream = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream on both the success return and every catch
			// path.
			if(outputStream != null) try { outputStream.close(); } catch (IOException e) { e.printStackTrace(); }
		}

		return null;
	}

	/**
	 * A drawable that is not a BitmapDrawable makes this cast throw ClassCastException.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){
		return ((BitmapDrawable)drawable).getBitmap();
	}

	public static Drawable BitmapToDrawable(Context context, Bitmap bitmap){
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Returns a mutable copy with the same pixel config, so the caller can draw on it without
	 * touching the input.
	 */
	public static Bitmap copyBitmap(Bitmap map){
		Bitmap.Config config = map.getConfig();
		map = map.copy(config, true);
		return map;
	}

	/**
	 * The output side is the shorter edge of the screen-fitted image, and the source rect takes
	 * the top-left square, not the centre. Example: an 800x600 image gives width 600 and r 300, a
	 * circle cut from pixels 0..600 on both axes. On OutOfMemoryError the screen-fitted image
	 * comes back uncropped.
	 */
	public static Bitmap cropCircle(Context context, Bitmap map){
		map = resizeMatchScreen(context, map);
		Bitmap output;

		int w = map.getWidth();
		int h = map.getHeight();
		int width = w > h ? h : w;

		try{
			final int color = 0xff424242;
			final Paint paint = new Paint();
			final int r = width/2;
			final Rect rect = new Rect(0,0,width,width);
			paint.setAntiAlias(true);
			paint.setColor(color);

			output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(output);
			// Clears the canvas to fully transparent, so pixels outside the circle stay at alpha
			// 0.
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawCircle(r, r, r, paint);
			// With SRC_IN the bitmap is drawn only where the circle already has alpha, so the grey
			// of the circle is replaced by image pixels.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(map, rect, rect, paint);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			output = map;
		}

		return output;
	}

	public static Bitmap cropRoundedCorner(Context context, Bitmap map){
		return cropRoundedCorner(context, map, 50);
	}

	/**
	 * A radius of 0 returns the input as is, without the screen resize. Otherwise the whole
	 * screen-fitted image is masked with corners of radius pixels.
	 */
	public static Bitmap cropRoundedCorner(Context context, Bitmap map, float radius){
		Bitmap output;
		if(radius == 0){
			output = map; 
		}else{
			map = resizeMatchScreen(context, map);
			int w = map.getWidth();
			int h = map.getHeight();
			try{
				final int color = 0xff424242;
				final Paint paint = new Paint();
				final Rect rect = new Rect(0,0,w,h);
	
				final RectF rectF = new RectF(rect);
				paint.setAntiAlias(true);
				paint.setColor(color);
	
				output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(output);
				canvas.drawARGB(0, 0, 0, 0);
				canvas.drawRoundRect(rectF, radius, radius, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(map, rect, rect, paint);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				output = map;
			}
		}

		return output;
	}

	/**
	 * Rotates about the centre with filtering; the output bounds enclose the rotated image, so 90
	 * degrees swaps width and height. A null map, a degree of 0 or an OutOfMemoryError returns the
	 * input.
	 */
	public static Bitmap rotate(Bitmap map, int degree){
		if(map != null && degree != 0){
			Matrix matrix = new Matrix();
			matrix.setRotate(degree, map.getWidth() / 2f, map.getHeight() / 2f);
			try{
				map = Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), matrix, true);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Fits the image inside w x h with its aspect ratio kept, scaling up as well as down. Example:
	 * 400x200 into 100x100 gives ratios 0.25 and 0.5; the else branch sets newH = (100/400)*200 =
	 * 50, so the result is 100x50.
	 */
	public static Bitmap resize(Bitmap map, int w, int h){
		
		float width = map.getWidth();
		float height = map.getHeight();
		float newW = w;
		float newH = h;
		if((newW / width) > (newH / height)){
			newW = (h / height) * width; 
		}else{
			newH = (w / width) * height;
		}
		
		try{
			map = Bitmap.createScaledBitmap(map, Math.round(newW), Math.round(newH), true);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Throws FileNotFoundException for a missing file. Returns null for a file that does not decode,
	 * or once the sample size would pass MAX_SAMPLE_SIZE.
	 */
	public static Bitmap resizeMax(File imageFile, int maxW, int maxH) throws FileNotFoundException{
		Bitmap map = null;
		if(!imageFile.exists()){
			throw new FileNotFoundException(FILE_NOT_FOUND_MSG +" : "+ imageFile.getAbsolutePath());
		}else{
			BitmapFactory.Options options = getBitmapFactoryOptions(imageFile.getAbsolutePath(), maxW, maxH);

			// Retry with a larger sample size until the image fits in memory
			while(true){
				try{
					map = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
					// Sampling only shrinks in coarse steps, so the decoded bitmap is then scaled
					// exactly to fit maxW x maxH.
					map = (map != null) ? resizeMax(map, maxW, maxH) : null;
					break;
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					
					// Doubles the sample size before the next try. Example: 6 becomes 12, then 24,
					// then 48, which is over 32, so the loop stops with null.
					options = getBitmapFactoryReduceOptions(options);
					
					if(options.inSampleSize > MAX_SAMPLE_SIZE){
						map = null;
						break;
					}
				}
			}
		}

		return map;
	}
	
	/**
	 * Only shrinks; an image already inside the box is returned unchanged. The comparison picks
	 * the edge that limits: 2000x1000 into 800x800 has 1 < 2, so the width caps at 800 and the
	 * height becomes 800*1000/2000 = 400. On OutOfMemoryError the input is returned.
	 */
	public static Bitmap resizeMax(Bitmap map, int maxW, int maxH){

		float width = map.getWidth();
		float height = map.getHeight();
		if(!(width <= maxW && height <= maxH)){

			try{
				float newW;
				float newH;
				if((((float) maxW) / (maxH)) < (width/height)){
					if(width > maxW){
						newW = maxW;
						newH = (maxW * height) / width;
					}else{
						newW = width;
						newH = height;
					}
				}else{
					if(height > maxH){
						newW = (maxH * width) / height;
						newH = maxH;
					}else{
						newW = width;
						newH = height;
					}
				}
				map = Bitmap.createScaledBitmap(map, Math.round(newW), Math.round(newH), true);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
		}

		return map;
	}
	
	public static Bitmap resizeMatchScreen(Context context, Bitmap map){
		RawData.RawSize size = ScreenUtils.getDisplaySize(context);
		int maxW = size.width;
		int maxH = size.height;
		try{
			map = resizeMax(map, maxW, maxH);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Unlike resizeMax(File), the sampled bitmap is not scaled again, so it can still exceed the
	 * screen. Example: a 3000-wide image on a 1080-wide screen gives ratio 2, and the decode comes
	 * out 1500 wide.
	 */
	public static Bitmap resizeMatchScreen(Context context, File imageFile) throws FileNotFoundException{
		Bitmap map = null;
		if(!imageFile.exists()){
			throw new FileNotFoundException(FILE_NOT_FOUND_MSG +" : "+ imageFile.getAbsolutePath());
		}else{
			
			RawData.RawSize size = ScreenUtils.getDisplaySize(context);
			int maxW = size.width;
			int maxH = size.height;
			
			BitmapFactory.Options options = getBitmapFactoryOptions(imageFile.getAbsolutePath(), maxW, maxH);

			// Retry with a larger sample size until the image fits in memory
			while(true){
				try{ 
					map = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
					break;
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					
					options = getBitmapFactoryReduceOptions(options);
					
					if(options.inSampleSize > MAX_SAMPLE_SIZE){
						// map is still null here, because every decode attempt threw before
						// assigning it.
						break;
					}
				} 
			}
		}

		return map;
	}

	public static BitmapFactory.Options getBitmapFactoryOptions(String filePath, int w, int h){

		BitmapFactory.Options options;
		// A zero bound skips reading the file and decodes at full size with sample size 1.
		if(w == 0 || h == 0){
			options = getBitmapFactoryOptions(1);
		}else{
			options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels; the
			// flag is reset afterwards so the same options can decode the real image.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			options.inJustDecodeBounds = false;
			options = getBitmapFactoryOptions(options, w, h);
		}

		return options;
	}

	/**
	 * Same as the path version, but reading the bounds advances the stream, so the caller needs a
	 * fresh or reset stream for the pixel decode.
	 */
	public static BitmapFactory.Options getBitmapFactoryOptions(InputStream inputStream, int w, int h){

		BitmapFactory.Options options;
		if(w == 0 || h == 0){
			options = getBitmapFactoryOptions(1);
		}else{
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Rect rect = new Rect();
			BitmapFactory.decodeStream(inputStream, rect, options);
			options.inJustDecodeBounds = false;
			options = getBitmapFactoryOptions(options, w, h);
		}

		return options;
	}

	private static BitmapFactory.Options getBitmapFactoryOptions(BitmapFactory.Options options, int w, int h){

		// Integer division runs before the float conversion, so 3000/1080 gives 2, not 2.78.
		float sampleW = options.outWidth / w;

		float sampleH = options.outHeight / h;
		float sampleSize = 1;
		if(sampleW > sampleH){
				sampleSize = sampleW;
		}else{
				sampleSize = sampleH;
		}
		// Rounds the larger ratio down to the ladder 32, 16, 8, 6, 4, 2, 1. Example: a ratio of 12
		// gives 8 and a ratio of 5 gives 4.
		if(sampleSize >= MAX_SAMPLE_SIZE){
			options.inSampleSize = MAX_SAMPLE_SIZE;
		}else if(sampleSize >= 16){
			options.inSampleSize = 16;
		}else if(sampleSize >= 8){ 
			options.inSampleSize = 8;
		}else if(sampleSize >= 6){
			options.inSampleSize = 6;
		}else if(sampleSize >= 4){
			options.inSampleSize = 4;
		}else if(sampleSize >= 2){
			options.inSampleSize = 2;
		}else{
			options.inSampleSize = 1;
		}

		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inDither = true;

		return options;
	}

	public static BitmapFactory.Options getBitmapFactoryOptions(int sampleSize){

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inDither = true;

		options.inSampleSize = sampleSize;

		return options;
	}

	public static BitmapFactory.Options getBitmapFactoryReduceOptions(BitmapFactory.Options options){
		// Mutates the given options and returns the same object; callers reuse it for the next
		// decode.
		options.inSampleSize *= 2;

		return options;
	}

}
