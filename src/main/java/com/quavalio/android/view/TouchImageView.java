/*
 * Shows a drawable through a Matrix so the user can pan with one finger, pinch-zoom with two and
 * double-tap to animate a zoom. Each gesture rebuilds `matrix` from the savedMatrix snapshot.
 * matrixTurning then clamps scale and translation to the view and centers any axis smaller than
 * it. setImageMatrix applies the result and tells the zoom listener whether it is at rest. init
 * restores the resting fit chosen by mDefaultSize on each layout and whenever a drawable or
 * resource is set.
 */
package com.quavalio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quavalio.android.Echo;

public class TouchImageView extends ImageView implements View.OnTouchListener {

	public static final int SIZE_FULLSCREEN = 0x0001;
	public static final int SIZE_ORIGINAL = 0x0002;

	private int mDefaultSize = SIZE_ORIGINAL;
	/**
	 * Largest scale matrixTurning accepts; a result above it is replaced by the last accepted
	 * matrix in savedMatrix2.
	 */
	private int mMaxRate = 5;
	private float mMaxZoomRate = 2.5f;

	// 터치
	private float mPrevX;
	/**
	 * With mPrevX, these hold the previous down's position and time for isDoubleTab; a time of 0
	 * means the next down never counts as a double tap.
	 */
	private float mPrevY = 0;
	private long mPrevTime = 0;

	protected static final int NONE = 0;
	protected static final int DRAG = 1;
	protected static final int ZOOM = 2;
	protected int mode = NONE;
	/**
	 * `matrix` is the transform on screen. savedMatrix is its snapshot at the start of a gesture
	 * or animation, and every move rebuilds from it so changes never compound. savedMatrix2 is the
	 * last clamped result, used to roll back over-zoom.
	 */
	protected Matrix matrix = new Matrix();
	protected Matrix savedMatrix = new Matrix();
	protected Matrix savedMatrix2 = new Matrix();
	protected PointF start = new PointF();
	protected PointF mid = new PointF();
	protected float oldDist = 1f;

	/**
	 * Indexes into the nine Matrix.getValues values: 0 and 4 are the x and y scale, 2 and 5 the x
	 * and y translation.
	 */
	protected static final int WIDTH = 0;
	protected static final int HEIGHT = 1;
	protected static final int POS_X = 2;
	protected static final int POS_Y = 5;
	protected static final int WIDTH_RATE = 0;
	protected static final int HEIGHT_RATE = 4;

	private boolean mIsZooming = false;

	// 이미지 리스너(줌인, 줌아웃 알림)
	private ImageZoomListener mZoomListener;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStykle) {
		super(context, attrs, defStykle);

		this.setOnTouchListener(this);

		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The fits read getWidth and getHeight, which are 0 before layout; as a result every
		// layout pass drops any zoom or pan.
		init();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		Echo.i(this, "setImageBitmap");
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Echo.i(this, "setImageDrawable");
		super.setImageDrawable(drawable);
		init();
	}

	@Override
	public void setImageResource(int resId) {
		Echo.i(this, "setImageResource");
		super.setImageResource(resId);
		init();
	}

	private void init() {
		if (mDefaultSize == SIZE_ORIGINAL) {
			setImagePit();
		} else if (mDefaultSize == SIZE_FULLSCREEN) {
			setFullScreenImagePit();
		}
	}

	/**
	 * Returns a fresh array; the lock keeps it from reading the matrix while the animation thread
	 * is changing it.
	 */
	protected synchronized float[] getMatrixValue() {
		float[] matrixValue = new float[9];
		matrix.getValues(matrixValue);
		return matrixValue;
	}

	/**
	 * 기본 사이즈 지정
	 * 
	 * @param sizeType
	 *            : SIZE_ORIGINAL, SIZE_FULLSCREEN
	 */
	public void setDefaultSize(int sizeType) {
		mDefaultSize = sizeType;
	}

	/**
	 * 기본 사이즈 유무
	 * 
	 * @return
	 */
	public boolean isDefaultSize() {
		// Compares only the x scale, by exact float equality. Under SIZE_ORIGINAL the resting
		// scale is 1 when the image fits, and the full-screen rate otherwise: a 2000x1000 image in
		// a 1000x800 view rests at 0.5. Unknown size modes report true.
		boolean result = true;
		if (mDefaultSize == SIZE_ORIGINAL) {
			if (getFullScreenRate() >= 1) {
				if (getMatrixValue()[WIDTH_RATE] != 1) {
					result = false;
				}
			} else {
				if (getMatrixValue()[WIDTH_RATE] != getFullScreenRate()) {
					result = false;
				}
			}
		} else if (mDefaultSize == SIZE_FULLSCREEN) {
			if (getMatrixValue()[WIDTH_RATE] != getFullScreenRate()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 원본 이미지 기준 최대확대 크기 설정
	 * 
	 * @param maxRate
	 */
	public void setMaxRate(int maxRate) {
		mMaxRate = maxRate;
	}

	// 최대 확대.
	public boolean isMaxSize() {
		return getMatrixValue()[WIDTH_RATE] == mMaxRate ? true : false;
	}

	/**
	 *
	 * 화면에 전체 이미지를 꽉 채운다.
	 * 
	 */
	public synchronized void setFullScreenImagePit() {
		// Starts from the identity, so no earlier zoom or pan carries over; centering then places
		// the axes that are smaller than the view.
		matrix.reset();
		float[] matrixValue = getMatrixValue();

		matrixValue[WIDTH_RATE] = getFullScreenRate();
		matrixValue[HEIGHT_RATE] = getFullScreenRate();

		setCenterMatrix(matrixValue);
		matrix.setValues(matrixValue);
		savedMatrix2.set(matrix);
		this.setImageMatrix(matrix);
	}

	/**
	 * The smaller view-to-image ratio, so the whole image fits and one axis fills the view:
	 * 2000x1000 in 1000x800 gives min(0.5, 0.8) = 0.5. It is 1 with no drawable, and 0 before
	 * layout.
	 */
	protected float getFullScreenRate() {
		float screenRate = 0;
		if (getDrawable() == null) {
			screenRate = 1;
		} else {
			float rateWidth = (float) getWidth() / (float) getDrawable().getIntrinsicWidth();
			float rateHeight = (float) getHeight() / (float) getDrawable().getIntrinsicHeight();
			screenRate = rateWidth < rateHeight ? rateWidth : rateHeight;
		}
		return screenRate;
	}

	/**
	 * 매트릭스 센터 위치로 이동한다.
	 * 
	 * @param matrixValue
	 */
	private void setCenterMatrix(float[] matrixValue) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			int originWidth = (int) (drawable.getIntrinsicWidth() * matrixValue[WIDTH_RATE]);
			int originHeight = (int) (drawable.getIntrinsicHeight() * matrixValue[HEIGHT_RATE]);
			if (originWidth < getWidth()) {
				matrixValue[POS_X] = ((float) getWidth() / 2) - ((float) originWidth / 2);
			}
			if (originHeight < getHeight()) {
				matrixValue[POS_Y] = ((float) getHeight() / 2) - ((float) originHeight / 2);
			}
		}
	}

	/**
	 * 이미지 원본 크기에 맞춘다.
	 */
	public synchronized void setImagePit() {
		// Starts from the identity, so an image that already fits is shown at its original size
		// and no earlier zoom or pan carries over.
		float[] matrixValue = new float[9];
		matrix.reset();
		matrix.getValues(matrixValue);

		Drawable drawable = getDrawable();
		if (drawable != null) {
			int orginWidth = drawable.getIntrinsicWidth();
			int originHeight = drawable.getIntrinsicHeight();
			int originWidth2 = (int) (drawable.getIntrinsicWidth() * matrixValue[WIDTH_RATE]);
			int originHeight2 = (int) (drawable.getIntrinsicHeight() * matrixValue[HEIGHT_RATE]);
			int width = getWidth();
			int height = getHeight();
			if (width == 0 && height == 0) {
				width = orginWidth;
				height = originHeight;
			}

			matrixValue[POS_X] = 0;
			matrixValue[POS_Y] = 0;
			// Only an image larger than the view is scaled down; smaller ones stay at scale 1 and
			// are only centered.
			if (orginWidth > width || originHeight > height) {
				// Fit the longer side first, then fit the other side if it still overflows. For
				// 1200x1000 in a 1000x500 view, 0.83 leaves the height at 833, so the scale
				// becomes 0.5 and the 600x500 image is centered at x = 200.
				boolean landscape = true;
				if (orginWidth < originHeight) {
					landscape = false;
				}
				if (landscape == true) {
					matrixValue[WIDTH_RATE] = (float) width / (float) orginWidth;
					matrixValue[HEIGHT_RATE] = matrixValue[WIDTH_RATE];
				}
				if (landscape == false) {
					matrixValue[WIDTH_RATE] = (float) height / (float) originHeight;
					matrixValue[HEIGHT_RATE] = matrixValue[WIDTH_RATE];
				}

				originWidth2 = (int) (drawable.getIntrinsicWidth() * matrixValue[WIDTH_RATE]);
				originHeight2 = (int) (drawable.getIntrinsicHeight() * matrixValue[HEIGHT_RATE]);
				if (originWidth2 > width) {
					matrixValue[WIDTH_RATE] = (float) width / (float) orginWidth;
					matrixValue[HEIGHT_RATE] = matrixValue[WIDTH_RATE];
				}
				if (originHeight2 > height) {
					matrixValue[WIDTH_RATE] = (float) height / (float) originHeight;
					matrixValue[HEIGHT_RATE] = matrixValue[WIDTH_RATE];
				}
			}

			originWidth2 = (int) (drawable.getIntrinsicWidth() * matrixValue[WIDTH_RATE]);
			originHeight2 = (int) (drawable.getIntrinsicHeight() * matrixValue[HEIGHT_RATE]);
			if (originWidth2 < width) {
				matrixValue[POS_X] = ((float) width / 2) - ((float) originWidth2 / 2);
			}
			if (originHeight2 < height) {
				matrixValue[POS_Y] = ((float) height / 2) - ((float) originHeight2 / 2);
			}

			matrix.setValues(matrixValue);
			this.setImageMatrix(matrix);
		}
	}

	// Determine the space between the first two fingers
	protected float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Calculate the mid point of the first two fingers
	protected void midPoint(PointF point, MotionEvent event) {
		// 포인터가 하나뿐이면 그 위치를 사용
		if (event.getPointerCount() < 2) {
			point.set(event.getX(0), event.getY(0));
		} else {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
	}

	@Override
	public synchronized void setImageMatrix(Matrix matrix) {
		super.setImageMatrix(matrix);

		// 이미지 리스너
		if (mZoomListener != null) {
			mZoomListener.onZoom(isDefaultSize());
		}
	}

	/**
	 * Edits imageMatrix in place and records it in savedMatrix2; with no drawable nothing changes.
	 * Translation is held between viewSize - scaledSize and 0: a 1500 wide image in a 1000 wide
	 * view keeps POS_X within -500..0. The 0 bound is applied second, so a narrower image gets 0
	 * and is centered at the end.
	 */
	protected void matrixTurning(Matrix imageMatrix, ImageView imageView) {
		float[] matrixValue = new float[9];
		imageMatrix.getValues(matrixValue);
		float[] matrixValue2 = new float[9];
		savedMatrix2.getValues(matrixValue2);

		int width = imageView.getWidth();
		int height = imageView.getHeight();
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			int orginWidth = drawable.getIntrinsicWidth();
			int originHeight = drawable.getIntrinsicHeight();
			int originWidth2 = (int) (drawable.getIntrinsicWidth() * matrixValue[WIDTH_RATE]);
			int originHeight2 = (int) (drawable.getIntrinsicHeight() * matrixValue[HEIGHT_RATE]);

			/* 화면 밖으로 나갈수 없도록 처리한다. */
			// POS_X
			if (matrixValue[POS_X] < width - originWidth2) {
				matrixValue[POS_X] = width - originWidth2;
			}
			// POS_Y
			if (matrixValue[POS_Y] < height - originHeight2) {
				matrixValue[POS_Y] = height - originHeight2;
			}
			// POS_X
			if (matrixValue[POS_X] > 0) {
				matrixValue[POS_X] = 0;
			}
			// POS_Y
			if (matrixValue[POS_Y] > 0) {
				matrixValue[POS_Y] = 0;
			}
			// matrixValue[WIDTH_RATE] 를 제한한다.
			if (matrixValue[WIDTH_RATE] > mMaxRate || matrixValue[HEIGHT_RATE] > mMaxRate) {
				matrixValue[WIDTH_RATE] = matrixValue2[WIDTH_RATE];
				matrixValue[HEIGHT_RATE] = matrixValue2[HEIGHT_RATE];
				matrixValue[POS_X] = matrixValue2[POS_X];
				matrixValue[POS_Y] = matrixValue2[POS_Y];
			}
			// 원본사이즈보다 확대/축소 못하게
			if (orginWidth <= width && originHeight <= height) {
				float defaultRate = 1;
				if (mDefaultSize == SIZE_ORIGINAL) {
					defaultRate = 1;
				} else if (mDefaultSize == SIZE_FULLSCREEN) {
					defaultRate = getFullScreenRate();
				}

				matrixValue[WIDTH_RATE] = matrixValue[WIDTH_RATE] < defaultRate ? defaultRate : matrixValue[WIDTH_RATE];
				matrixValue[HEIGHT_RATE] = matrixValue[HEIGHT_RATE] < defaultRate ? defaultRate : matrixValue[HEIGHT_RATE];
			} else if (originWidth2 < width && originHeight2 < height) {
				boolean landscape = true;
				if (orginWidth < originHeight) {
					landscape = false;
				}
				if (landscape == true) {
					matrixValue[WIDTH_RATE] = (float) width / (float) orginWidth;
					matrixValue[HEIGHT_RATE] = matrixValue[WIDTH_RATE];
				}
				if (landscape == false) {
					matrixValue[WIDTH_RATE] = (float) height / (float) originHeight;
					matrixValue[HEIGHT_RATE] = matrixValue[WIDTH_RATE];
				}

				originWidth2 = (int) (drawable.getIntrinsicWidth() * matrixValue[WIDTH_RATE]);
				originHeight2 = (int) (drawable.getIntrinsicHeight() * matrixValue[HEIGHT_RATE]);
				if (originWidth2 > width) {
					matrixValue[WIDTH_RATE] = (float) width / (float) orginWidth;
					matrixValue[HEIGHT_RATE] = matrixValue[WIDTH_RATE];
				}
				if (originHeight2 > height) {
					matrixValue[WIDTH_RATE] = (float) height / (float) originHeight;
					matrixValue[HEIGHT_RATE] = matrixValue[WIDTH_RATE];
				}
			}

			// The clamps above used the scale from before these changes, so any axis now under the
			// view's size is centered again.
			originWidth2 = (int) (drawable.getIntrinsicWidth() * matrixValue[WIDTH_RATE]);
			originHeight2 = (int) (drawable.getIntrinsicHeight() * matrixValue[HEIGHT_RATE]);
			if (originWidth2 < width) {
				matrixValue[POS_X] = ((float) width / 2) - ((float) originWidth2 / 2);
			}
			if (originHeight2 < height) {
				matrixValue[POS_Y] = ((float) height / 2) - ((float) originHeight2 / 2);
			}

			imageMatrix.setValues(matrixValue);
			savedMatrix2.set(imageMatrix);
		}
	}

	/**
	 * 줌 타입과 점을 이용해 줌인/줌아웃 애니메이션
	 * */
	public void zoomAnimation(final int zoomType, final MotionEvent event) {
		// Only one animation runs at a time. The pivot is the touch midpoint or, with no event,
		// half the drawable's intrinsic size; with neither, mid keeps its last value.
		if (mIsZooming == false) {
			if (event != null) {
				midPoint(mid, event);
			} else {
				Drawable drawable = getDrawable();
				if (drawable != null) {
					mid.set(drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
				}
			}

			final int fZoomType = zoomType == ZOOM_TOGGLE ? (isDefaultSize() ? ZOOM_IN : ZOOM_OUT) : zoomType;
			final Handler handler = new Handler();
			Thread t = new Thread(new Runnable() {

				public void run() {
					float zoomValue = 1.01f;
					int count = 0;
					mIsZooming = true;
					// The factor starts at 1.01, and each frame adds 0.02 when zooming in or -0.01
					// when zooming out, so the first frame uses 1.03 or 1.00.
					final float fRate = fZoomType == ZOOM_IN ? 0.02f : -0.01f;

					while (true) {
						// Each frame holds the view's lock, as do touches, fitting and setImageMatrix
						// on the UI thread, so neither side sees the matrices half changed.
						synchronized (TouchImageView.this) {
							zoomValue += fRate;

							// Zoom in ends on the 75th step, once the factor passes mMaxZoomRate
							// (1.01 + 75 x 0.02 = 2.51); zoom out ends at the resting scale.
							// savedMatrix takes the final matrix so the next gesture starts from
							// it.
							if ((fZoomType == ZOOM_IN && zoomValue > mMaxZoomRate)
									|| (fZoomType == ZOOM_OUT && isDefaultSize() == true)) {
								savedMatrix.set(matrix);
								mIsZooming = false;
								break;
							}

							matrix.set(savedMatrix);
							matrix.postScale(zoomValue, zoomValue, mid.x, mid.y);
							matrixTurning(matrix, TouchImageView.this);
						}
						// setImageMatrix is posted to the Handler, which was made on the thread
						// that called zoomAnimation.
						handler.post(new Runnable() {

							public void run() {
								TouchImageView.this.setImageMatrix(matrix);
							}
						});
						// count / 10 is integer division: 0 ms for the first ten frames, 1 ms for
						// the next ten, 7 ms by frame 75.
						try {
							Thread.sleep(count / 10); // 이 부분이 애니메이션 속도이다.
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						count++;
					} // while
				}
			});

			t.start();
		} // isZooming
	}

	public void setOnZoomListener(ImageZoomListener l) {
		mZoomListener = l;
	}

	/**
	 * Moving more than 20 px left of the down point clears mPrevTime, so the next down cannot
	 * complete a double tap.
	 */
	private void doubleTabClear(MotionEvent event) {
		if (start.x - event.getX() > 20) {
			mPrevTime = 0;
		}
	}

	/**
	 * A down within 300 ms of the previous one and within 60 px on both axes counts. Position and
	 * time update on every call, so a third quick tap counts too.
	 */
	private boolean isDoubleTab(MotionEvent event) {
		boolean r = false;

		boolean isOverPoint = false;
		if (Math.abs(event.getX() - mPrevX) > 60 || Math.abs(event.getY() - mPrevY) > 60) {
			isOverPoint = true;
		}
		mPrevX = event.getX();
		mPrevY = event.getY();

		boolean isDoubleTab = false;
		if (mPrevTime + 300 > System.currentTimeMillis()) {
			isDoubleTab = true;
		}
		mPrevTime = System.currentTimeMillis();

		// 이전 터치 위치에서 멀리 떨어져 있으면 더블탭 무조건 false
		r = !isOverPoint ? isDoubleTab : false;

		return r;
	}

	/**
	 * Drag and pinch both start from the savedMatrix snapshot. A drag translates it by the total
	 * offset since the down; a pinch scales it by newDist / oldDist about mid, so 200 px growing
	 * to 300 px gives 1.5. Every event, lifts included, then runs through matrixTurning and
	 * setImageMatrix.
	 */
	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {

		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			// The animation thread waits for this method's lock, so its first frame starts from
			// the snapshot taken below.
			if (isDoubleTab(event)) {
				zoomAnimation(ZOOM_TOGGLE, event);
			}

			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// 핀치.
			// 포인터가 2개.
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			doubleTabClear(event);

			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
			} else if (mode == ZOOM) {
				// pinch zooming
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = (newDist / oldDist);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}

			break;
		}

		// Perform the transformation
		matrixTurning(matrix, this);
		setImageMatrix(matrix);

		return true; // indicate event was handled
	}
	
	//줌 타입
	public static final int ZOOM_IN = 1;
	public static final int ZOOM_OUT = 2;
	public static final int ZOOM_TOGGLE = 3;

	/**
	 * 이미지 리스너
	 */
	public interface ImageZoomListener {
		public void onZoom(boolean isDefaultSize);
	}
} // end class TouchImageView
