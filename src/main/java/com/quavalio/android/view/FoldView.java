/*
 * Hides or shows a single child by sliding it out of view along one edge, using negative padding
 * on an inner LinearLayout. After inflation, the child is moved into that wrapper along with an
 * optional built-in slide button. A layout listener then records the child's size as a negative
 * extent and applies the folded or open padding. Folding, unfolding, dragging and tapping the
 * slide button all end by writing that padding: directly, from clamped touch moves, or from a
 * background thread that eases it toward its target step by step.
 */
package com.quavalio.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavalio.android.R;
import com.quavalio.android.util.CompatibleUtils;

/**
 * 접기/펴기 View<br>
 * <br>
 * xml sample
 * <pre>
 * &lt;com.quavalio.android.view.FoldView
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"
 *     fold:direction="left|top|right|bottom"
 *     fold:is_fold="true|false"
 *     fold:slide_amount="long|short"
 *     fold:slide_btn="@+id/slide_btn_xml_id"
 *     fold:slide_btn_marginLeft="1dip"
 *     fold:slide_btn_marginTop="1dip"
 *     fold:slide_btn_marginRight="1dip"
 *     fold:slide_btn_marginBottom="1dip"
 *     fold:slide_btn_paddingLeft="1dip"
 *     fold:slide_btn_paddingTop="1dip"
 *     fold:slide_btn_paddingRight="1dip"
 *     fold:slide_btn_paddingBottom="1dip"
 *     fold:slide_btn_src="@drawable/icon" &gt;
 *     &lt;!-- Slide Child View (have only one) --&gt;
 * &lt;/com.quavalio.android.view.FoldView&gt;
 * </pre>
 * attrs.xml
 * <pre>
 * &lt;!-- FoldView --&gt;
 * &lt;declare-styleable name="FoldView"&gt;
 *     &lt;attr name="direction" format="string" /&gt;
 *     &lt;attr name="slide_amount" format="string" /&gt;
 *     &lt;attr name="slide_btn" format="reference" /&gt;
 *     &lt;attr name="slide_btn_src" format="reference" /&gt;
 *     &lt;attr name="slide_btn_marginLeft" format="dimension" /&gt;
 *     &lt;attr name="slide_btn_marginTop" format="dimension" /&gt;
 *     &lt;attr name="slide_btn_marginRight" format="dimension" /&gt;
 *     &lt;attr name="slide_btn_marginBottom" format="dimension" /&gt;
 *     &lt;attr name="slide_btn_paddingLeft" format="dimension" /&gt;
 *     &lt;attr name="slide_btn_paddingTop" format="dimension" /&gt;
 *     &lt;attr name="slide_btn_paddingRight" format="dimension" /&gt;
 *     &lt;attr name="slide_btn_paddingBottom" format="dimension" /&gt;
 *     &lt;attr name="is_fold" format="boolean" /&gt;
 * &lt;/declare-styleable&gt;
 * </pre>
 */
public class FoldView extends LinearLayout {
	/**
	 * Milliseconds slept between animation steps. It is also the time unit that scales each step,
	 * so a step taking 20 ms moves twice as far as one taking 10 ms.
	 */
	public static final int DELAY = 10;

	/**
	 * These edge constants also index the four-slot margin and padding arrays in left, top, right,
	 * bottom order, the order setPadding takes.
	 */
	public static final int LEFT = 0;
	public static final int TOP = 1;
	public static final int RIGHT = 2;
	public static final int BOTTOM = 3;

	/**
	 * Fraction of the remaining distance covered per DELAY of elapsed time. The larger SHORT value
	 * reaches the target in fewer steps.
	 */
	public static final float AMOUNT_LONG = 0.2F;
	public static final float AMOUNT_SHORT = 0.35F;

	protected LinearLayout mWrapperLayout;
	protected View mChildView;
	protected View mSlideButton;
	protected Context mContext;

	/**
	 * Negative width or height of the child, set on each layout pass. It is both the folded
	 * padding and the lower clamp for drags. It stays 0 until the first layout, when the listener
	 * reapplies the padding for mIsFold.
	 */
	private int mChildViewSize;

	/**
	 * Resource id of a slide button placed elsewhere in the hierarchy, or 0 when none is given.
	 */
	private int mSlideBtn;
	private boolean mIsDragging;
	private int mDirection = TOP;
	/**
	 * Drawable for a button built by this view; 0 means no button is built.
	 */
	private int mSlideBtnRes;
	private float[] mSlideBtnPadding = new float[]{0,0,0,0};
	private float[] mSlideBtnMargin = new float[]{0,0,0,0};
	private float mSlideAmount = AMOUNT_LONG;
	private boolean mIsFold;
	private boolean mIsAnimating;
	private boolean mDragEnable = true;
	private boolean mIsAdding;
	/**
	 * True between a sent onStart and its onEnd, so a drag followed by its settling animation
	 * reports only one start.
	 */
	private boolean mIsFoldStart;

	protected OnToggleListener mOnToggleListener;
	protected OnSlideBtnTouchListener mSlideBtnTouchListener;

	public FoldView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		TypedArray typeArray =  context.obtainStyledAttributes(attrs, R.styleable.FoldView);

		if (typeArray.hasValue(R.styleable.FoldView_direction)) {
			String direction =  typeArray.getString(R.styleable.FoldView_direction);
			// Matching ignores case; any other string keeps the TOP default.
			if (direction.equalsIgnoreCase("LEFT")) {
				mDirection = LEFT;
			} else if (direction.equalsIgnoreCase("TOP")) {
				mDirection = TOP;
			} else if (direction.equalsIgnoreCase("RIGHT")) {
				mDirection = RIGHT;
			} else if (direction.equalsIgnoreCase("BOTTOM")) {
				mDirection = BOTTOM;
			}
		}

		mSlideBtn = typeArray.getResourceId(R.styleable.FoldView_slide_btn, 0);
		// Only the string SHORT, in any case, selects AMOUNT_SHORT; a missing or different value
		// gives AMOUNT_LONG.
		mSlideAmount = (typeArray.hasValue(R.styleable.FoldView_slide_amount) 
				&& typeArray.getString(R.styleable.FoldView_slide_amount).equalsIgnoreCase("SHORT")) ? 
				AMOUNT_SHORT : AMOUNT_LONG;
		mSlideBtnRes = typeArray.getResourceId(R.styleable.FoldView_slide_btn_src, 0);
		mSlideBtnMargin[LEFT] = typeArray.getDimension(R.styleable.FoldView_slide_btn_marginLeft, 0);
		mSlideBtnMargin[TOP] = typeArray.getDimension(R.styleable.FoldView_slide_btn_marginTop, 0);
		mSlideBtnMargin[RIGHT] = typeArray.getDimension(R.styleable.FoldView_slide_btn_marginRight, 0);
		mSlideBtnMargin[BOTTOM] = typeArray.getDimension(R.styleable.FoldView_slide_btn_marginBottom, 0);

		mSlideBtnPadding[LEFT] = typeArray.getDimension(R.styleable.FoldView_slide_btn_paddingLeft, 0);
		mSlideBtnPadding[TOP] = typeArray.getDimension(R.styleable.FoldView_slide_btn_paddingTop, 0);
		mSlideBtnPadding[RIGHT] = typeArray.getDimension(R.styleable.FoldView_slide_btn_paddingRight, 0);
		mSlideBtnPadding[BOTTOM] = typeArray.getDimension(R.styleable.FoldView_slide_btn_paddingBottom, 0);

		// Folded unless the layout says otherwise.
		mIsFold =  typeArray.getBoolean(R.styleable.FoldView_is_fold, true);

		// The TypedArray is recycled only after every value has been read from it.
		typeArray.recycle();
	}

	/**
	 * View 표현해주는 method
	 */
	private void initView() {
		// Runs from onFinishInflate, so the child declared in XML is already present; without one
		// there is nothing to fold.
		if (getChildCount() == 0) {
			throw new IllegalStateException("FoldView don't have child");
		}

		boolean isVertical = (mDirection == TOP || mDirection == BOTTOM);

		mChildView = getChildAt(0);
		// The child is detached so it can be re-parented into the wrapper, which then becomes this
		// view's only direct child.
		removeView(mChildView);
		mWrapperLayout = createWrapperLayout(isVertical);

		// For RIGHT and BOTTOM the button goes before the child, and for LEFT and TOP after it.
		// Either way it sits on the side away from the fold edge and stays in view when the child
		// is pushed out.
		if (mSlideBtnRes != 0 && (mDirection == RIGHT || mDirection == BOTTOM)) {
			mIsAdding = true;
			mSlideButton = createSlideButton(isVertical);
			mWrapperLayout.addView(mSlideButton);
			mIsAdding = false;
		}

		mWrapperLayout.addView(mChildView);

		if (mSlideBtnRes != 0 && (mDirection == LEFT || mDirection == TOP)) {
			mIsAdding = true;
			mSlideButton = createSlideButton(isVertical);
			mWrapperLayout.addView(mSlideButton);
			mIsAdding = false;
		}

		// The lookup overwrites mSlideButton with its result. That result may be null while this
		// view is not yet attached; later calls retry.
		if (mSlideBtn != 0) {
			setSlideButton();	
		}

		addView(mWrapperLayout);

		// Sizes are known only after layout, so the fold padding is applied here on every layout.
		// It is skipped mid-drag and mid-animation, where it would undo the position reached.
		mWrapperLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!mIsDragging && !mIsAnimating) {
					ViewGroup.LayoutParams lp = mWrapperLayout.getLayoutParams();
					if (mWrapperLayout.getWidth() != lp.width && mWrapperLayout.getHeight() != lp.height) {
						// Example: a TOP fold with a 120 px tall child gives -120, and a top
						// padding of -120 shifts the child up by its full height, out of view.
						mChildViewSize = (mDirection == TOP || mDirection == BOTTOM) ? 
								mChildView.getHeight() * -1 : mChildView.getWidth() * -1;
						if (mDirection == LEFT) {
							mWrapperLayout.setPadding(mIsFold ? mChildViewSize : 0, 0, 0, 0);
						} else if (mDirection == TOP) {
							mWrapperLayout.setPadding(0, mIsFold ? mChildViewSize : 0, 0, 0);
						} else if (mDirection == RIGHT) {
							mWrapperLayout.setPadding(0, 0, mIsFold ? mChildViewSize : 0, 0);
						} else if (mDirection == BOTTOM) {
							mWrapperLayout.setPadding(0, 0, 0, mIsFold ? mChildViewSize : 0);
						}
					}
				}
			}
		});
	}

	/**
	 * 내부적으로 사용하는 LinearLayout 생성<br>
	 * View 를 담고있기도 하고 SlideButton 을 담기도 한다.
	 * 
	 * @param 세로방향 여부
	 * @return LinearLayout
	 */
	private LinearLayout createWrapperLayout(boolean isVertical) {
		// Oriented along the fold axis, wrapping content on that axis and filling across it, so
		// negative padding on that axis removes exactly the child's extent.
		LinearLayout wrapperLayout = new LinearLayout(mContext.getApplicationContext());

		wrapperLayout.setOrientation(isVertical ? VERTICAL : HORIZONTAL);
		wrapperLayout.setClickable(true);
		wrapperLayout.setLayoutParams(new LayoutParams(
				isVertical ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT, 
						isVertical ? LayoutParams.WRAP_CONTENT : LayoutParams.FILL_PARENT));

		return wrapperLayout;
	}

	/**
	 * SlideButton 생성
	 * 
	 * @param 세로방향 및 xml 설정정보로 결정된다
	 * @return 완성된 SlideButton
	 */
	private Button createSlideButton(boolean isVertical) {
		Drawable d = mContext.getResources().getDrawable(mSlideBtnRes);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred across the fold axis. The margins and paddings read from XML as float pixels are
		// truncated to int.
		lp.gravity = isVertical ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL;
		lp.setMargins((int)mSlideBtnMargin[LEFT], (int)mSlideBtnMargin[TOP], (int)mSlideBtnMargin[RIGHT], (int)mSlideBtnMargin[BOTTOM]);

		final Button slideBtnView = new Button(mContext);
		slideBtnView.setLayoutParams(lp);
		slideBtnView.setPadding((int)mSlideBtnPadding[LEFT], (int)mSlideBtnPadding[TOP], (int)mSlideBtnPadding[RIGHT], (int)mSlideBtnPadding[BOTTOM]);
		// Both listeners are attached, so a drag slides the child and a tap toggles it.
		slideBtnView.setOnTouchListener(touchListener);
		slideBtnView.setOnClickListener(clickListener);
		CompatibleUtils.setBackground(slideBtnView, d);

		return slideBtnView;
	}

	/**
	 * SlideButton 2중 구조인 경우 lookup 하는 메서드<br>
	 * 최악의 경우 root 계층까지 상위 parent 를 차례로 lookup 한다.
	 */
	private void setSlideButton() {
		if (mSlideBtn == 0) return;
		ViewParent parent = null;
		mSlideButton = findViewById(mSlideBtn);
		// Searches this view first, then each ancestor in turn, stopping at the first match.
		while (mSlideButton == null) {
			if (parent == null) {
				parent = getParent();
			} else {
				parent = parent.getParent();
			}
			// The top of the hierarchy is not a View, so the search ends there. An unattached view
			// has a null parent and stops at once, which is why this is retried on focus and
			// configuration changes.
			if (!(parent instanceof View)) return;
			View v = (View) parent;
			mSlideButton = v.findViewById(mSlideBtn);
		}

		mSlideButton.setOnTouchListener(touchListener);
		mSlideButton.setOnClickListener(clickListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// By now the view is attached, so the ancestor search can succeed.
		setSlideButton();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setSlideButton();
	}

	/**
	 * View 를 slide 하는 Button
	 * 
	 * @return 만약 Slide Button 이 정의되지 않았다면 null 이 반환된다.
	 */
	public View getSlideButton() {
		return mSlideButton;
	}

	/**
	 * 접기 상태
	 * 
	 * @return True: 접기 / False: 펴기
	 */
	public boolean isFold() {
		return mIsFold;
	}

	/**
	 * 접기/펴기 (Animation 적용)
	 */
	public void toggleFold() {
		toggleFold(true);
	}

	/**
	 * 접기/펴기
	 * 
	 * @param Animation 적용 여부
	 */
	public void toggleFold(boolean animate) {
		if (animate) {
			startAnimation(!mIsFold);
		} else {
			startFold(!mIsFold);
		}
	}

	/**
	 * 접기/펴기 (Animation 적용) 상태 설정
	 * 
	 * @param 접기 상태 (True: 접기 / False: 펴기)
	 */
	public void setFold(boolean isFold) {
		setFold(isFold, true);
	}

	/**
	 * 접기/펴기 상태 설정
	 * 
	 * @param 접기 상태 (True: 접기 / False: 펴기)
	 * @param Animation 적용 여부
	 */
	public void setFold(boolean isFold, boolean animate) {
		if (animate) {
			startAnimation(isFold);
		} else {
			startFold(isFold);
		}
	}

	/**
	 * 애니메이션 없이 fold 설정
	 * 
	 * @param fold 여부 (True: Fold / False: UnFold)
	 */
	private void startFold(boolean isFold) {
		// Does nothing before initView has built the wrapper. In that case mIsFold is also left
		// unchanged.
		if (mWrapperLayout != null) {
			// Applies the end state in one step on the calling thread, with no listener callbacks.
			int padding = isFold ? mChildViewSize : 0;
			if (mDirection == LEFT) {
				mWrapperLayout.setPadding(padding, 0, 0, 0);
			} else if (mDirection == TOP) {
				mWrapperLayout.setPadding(0, padding, 0, 0);
			} else if (mDirection == RIGHT) {
				mWrapperLayout.setPadding(0, 0, padding, 0);
			} else if (mDirection == BOTTOM) {
				mWrapperLayout.setPadding(0, 0, 0, padding);
			}
			mIsFold = isFold;
		}
	}

	/**
	 * Drag 가능상태 설정
	 * 
	 * @param 가능, 불가능 상태
	 */
	public void setDragEnable(boolean enable) {
		mDragEnable = enable;
	}

	/**
	 * Slide 이동량 설정
	 * 
	 * @param 이동량 (AMOUNT_LONG / AMOUNT_SHORT)
	 */
	public void setSlideAmount(float slideAmount) {
		mSlideAmount = slideAmount;
	}

	/**
	 * Animation 진행
	 * 
	 * @param Fold 여부 (True: Fold / False: UnFold)
	 */
	private void startAnimation(final boolean isFold) {
		// The animation starts from the padding currently on the fold edge, so it continues from
		// wherever a drag left the child.
		int size = 0;
		if (mDirection == LEFT) {
			size = mWrapperLayout.getPaddingLeft();
		} else if (mDirection == TOP) {
			size = mWrapperLayout.getPaddingTop();
		} else if (mDirection == RIGHT) {
			size = mWrapperLayout.getPaddingRight();
		} else if (mDirection == BOTTOM) {
			size = mWrapperLayout.getPaddingBottom();
		}
		final int fSize = size;

		// Created on the calling thread, so every padding change and listener callback posted
		// below runs on that thread's looper. This method therefore needs a thread with a looper,
		// such as the UI thread.
		final Handler handler = new Handler();
		Thread t = new Thread(new Runnable() {
			float currentSize = fSize;
			int targetSize = isFold ? mChildViewSize : 0;
			float additionalSize;

			@Override
			public void run() {
				// If another animation is running, this thread exits without moving anything and
				// leaves the state to that animation.
				if (!mIsAnimating && mWrapperLayout != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnToggleListener != null && !mIsFoldStart) {
								mOnToggleListener.onStart();
								mIsFoldStart = true;
							}
						}
					});
					mIsAnimating = true;
					long prevTime = System.currentTimeMillis();
					while (currentSize != targetSize) {
						// Each step covers mSlideAmount of the remaining distance per DELAY ms
						// elapsed. Example, folding from 0 to -100 at 0.2 with 10 ms elapsed: -100
						// * 0.2 * 10 / 10 = -20. The next step adds (-100 + 20) * 0.2 = -16,
						// giving -36. The first pass runs right after prevTime is taken, so it
						// usually moves little.
						additionalSize = (targetSize - currentSize) * mSlideAmount;
						long currentTime = System.currentTimeMillis();
						long overTime = currentTime - prevTime;
						prevTime = currentTime;
						additionalSize = additionalSize*overTime/DELAY;
						// Rounding toward the target (floor when folding to a negative size, ceil
						// when opening to 0), and stopping at the target when a late step would pass
						// it, makes the value land exactly on the target, so the loop ends.
						currentSize = isFold ? Math.max(targetSize, FloatMath.floor(currentSize + additionalSize)) : Math.min(targetSize, FloatMath.ceil(currentSize + additionalSize));
						// Padding is only changed on the handler's thread; the posted runnable
						// reads currentSize when it runs.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (mDirection == LEFT) {
									mWrapperLayout.setPadding((int)currentSize, 0, 0, 0);
								} else if (mDirection == TOP) {
									mWrapperLayout.setPadding(0, (int)currentSize, 0, 0);
								} else if (mDirection == RIGHT) {
									mWrapperLayout.setPadding(0, 0, (int)currentSize, 0);
								} else if (mDirection == BOTTOM) {
									mWrapperLayout.setPadding(0, 0, 0, (int)currentSize);
								}
							}
						});
						try {
							// Sleeping DELAY paces the loop. An interrupt only cuts one sleep
							// short, and the loop carries on.
							Thread.sleep(DELAY);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The fold state changes only after the padding has reached its target.
					// Clearing mIsAnimating lets the next toggle start.
					mIsFold = isFold;
					mIsAnimating = false;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// onEnd is sent only if a matching onStart went out, and the flag is
							// then cleared for the next fold.
							if (mOnToggleListener != null && mIsFoldStart) {
								mOnToggleListener.onEnd();
								mIsFoldStart = false;
							}
						}
					});
				}
			}
		});
		t.start();
	}

	/**
	 * Slide Button Touch Event Listener
	 * 
	 * @param OnSlideBtnTouchListener
	 */
	public void setOnSlideBtnTouchListener(OnSlideBtnTouchListener l) {
		mSlideBtnTouchListener = l;
	}

	/**
	 * AnimationViewListener
	 * 
	 * @param OnToggleListener
	 */
	public void setOnToggleListener(OnToggleListener l) {
		mOnToggleListener = l;
	}

	/**
	 * Drives the fold by dragging the slide button. DOWN records the start position and padding.
	 * Each MOVE sets the padding to the start padding plus the finger's travel, clamped between
	 * the folded extent and 0. UP or CANCEL animates to whichever state the last move pointed
	 * toward.
	 */
	protected View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Start coordinate on the fold axis, followed by the latest and previous move coordinates
		// and the derived travel and padding.
		float directionPos;
		float movePos;
		float tmpMovePos;
		float termSize;
		float targetPadding;

		// Paddings captured on DOWN, so each MOVE is applied relative to where the drag began.
		int layoutPaddingLeft;
		int layoutPaddingTop;
		int layoutPaddingRight;
		int layoutPaddingBottom;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With dragging disabled, events are ignored here but still reach the button, so a tap
			// still toggles.
			if (mDragEnable) {
				if (mSlideBtnTouchListener != null) {
					mSlideBtnTouchListener.onTouch(v, event);
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates are used because the button itself moves with the
					// padding, so coordinates relative to it would shift during the drag.
					directionPos = (mDirection == TOP || mDirection == BOTTOM) ? event.getRawY() : event.getRawX();

					layoutPaddingLeft = mWrapperLayout.getPaddingLeft();
					layoutPaddingTop = mWrapperLayout.getPaddingTop();
					layoutPaddingRight = mWrapperLayout.getPaddingRight();
					layoutPaddingBottom = mWrapperLayout.getPaddingBottom();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// A tap without a drag is left to clickListener, which toggles.
					if (!mIsDragging) break;
					mIsDragging = false;

					boolean isFold = false;
					// Only the last move decides. For LEFT and TOP a decreasing coordinate folds,
					// and for RIGHT and BOTTOM an increasing one does. Example, TOP: previous y
					// 300 and last y 290 mean an upward move, so it folds.
					if (mDirection == LEFT || mDirection == TOP) {
						isFold = tmpMovePos > movePos;
					} else if (mDirection == RIGHT || mDirection == BOTTOM) {
						isFold = tmpMovePos < movePos;
					}

					startAnimation(isFold);
					break;
				case MotionEvent.ACTION_MOVE:
					// onStart fires on the first move, and the settling animation then skips its
					// own onStart because the flag is set.
					if (mOnToggleListener != null && !mIsFoldStart) {
						mOnToggleListener.onStart();
						mIsFoldStart = true;
					}

					mIsDragging = true;

					// The previous position is kept so UP can tell which way the finger was last
					// moving.
					tmpMovePos = movePos;
					movePos = (mDirection == TOP || mDirection == BOTTOM) ? event.getRawY() : event.getRawX();

					// No net travel since DOWN changes nothing, so handling stops early.
					if (directionPos == movePos) {
						return false;
					}
					// LEFT and TOP add the travel while RIGHT and BOTTOM subtract it, since
					// opening means moving away from the fold edge. Example, TOP with a child 200
					// px tall and folded padding -200: dragging down 50 gives -150, and dragging
					// down 300 gives 100, which is clamped to 0.
					termSize = movePos - directionPos;
					if (mDirection == LEFT) {
						targetPadding = layoutPaddingLeft + termSize;
					} else if (mDirection == TOP) {
						targetPadding = layoutPaddingTop + termSize;
					} else if (mDirection == RIGHT) {
						targetPadding = layoutPaddingRight - termSize;
					} else if (mDirection == BOTTOM) {
						targetPadding = layoutPaddingBottom - termSize;
					}
					if (targetPadding > 0) targetPadding = 0;
					else if (targetPadding < mChildViewSize) targetPadding = mChildViewSize;
					if (mDirection == LEFT) {
						mWrapperLayout.setPadding((int)targetPadding, 0, 0, 0);
					} else if (mDirection == TOP) {
						mWrapperLayout.setPadding(0, (int)targetPadding, 0, 0);
					} else if (mDirection == RIGHT) {
						mWrapperLayout.setPadding(0, 0, (int)targetPadding, 0);
					} else if (mDirection == BOTTOM) {
						mWrapperLayout.setPadding(0, 0, 0, (int)targetPadding);
					}
					break;
				}
			}
			// Always false, so the button's own handling still runs and a tap reaches
			// clickListener.
			return false;
		}
	};

	/**
	 * A tap on the slide button toggles the fold with animation.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleFold();
		}
	};

	/**
	 * AnimationViewListener
	 */
	public interface OnToggleListener {
		/**
		 * 시작 Event
		 */
		public void onStart();

		/**
		 * 끝 Event
		 */
		public void onEnd();
	}

	/**
	 * Slide Button Touch EventListener
	 */
	public interface OnSlideBtnTouchListener {
		/**
		 * Receives every slide button event while dragging is enabled, before this view acts on
		 * it.
		 */
		public void onTouch(View v, MotionEvent event);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Building here guarantees the XML child has been inflated before it is moved into the
		// wrapper.
		initView();
	}

	@Override
	public void addView(View child, int width, int height) {
		// Only one direct child is allowed unless mIsAdding is set: the XML child before initView,
		// and the wrapper after it. A second child in the XML layout throws during inflation.
		if (getChildCount() > 0 && !mIsAdding) {
			throw new IllegalStateException("FoldView can host only one direct child");
		}

		super.addView(child, width, height);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Same one-child rule as the other addView overloads.
		if (getChildCount() > 0 && !mIsAdding) {
			throw new IllegalStateException("FoldView can host only one direct child");
		}

		super.addView(child, index, params);
	}

	@Override
	public void addView(View child, int index) {
		if (getChildCount() > 0 && !mIsAdding) {
			throw new IllegalStateException("FoldView can host only one direct child");
		}

		super.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (getChildCount() > 0 && !mIsAdding) {
			throw new IllegalStateException("FoldView can host only one direct child");
		}

		super.addView(child, params);
	}

	@Override
	public void addView(View child) {
		// Same one-child rule; this overload also covers a plain addView call from code.
		if (getChildCount() > 0 && !mIsAdding) {
			throw new IllegalStateException("FoldView can host only one direct child");
		}

		super.addView(child);
	}
}
