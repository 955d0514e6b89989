/*
 * Keeps a stack of screens in one ViewAnimator and slides them horizontally as the stack changes:
 * addView pushes, changeView replaces the top, back pops and clearTop drops everything above the
 * first screen. Each call records views in the history lists shared with GroupActivity, takes in
 * and out animations from getAnimation and switches the displayed child. The out animation's
 * listener sets mIsAnimating while it runs and does the deferred removal at its end, so outgoing
 * views stay attached while sliding and navigation calls made meanwhile are ignored. startActivity
 * and changeActivity start an embedded activity and pass its decor view to addView or changeView.
 */
package com.quavalio.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

public abstract class AnimatedGroupActivity extends GroupActivity {

	public static final int ANIMATION_DURATION = 250;

	private ViewAnimator mAnimator;
	/**
	 * True from the start to the end of an out animation; each navigation method returns at once
	 * while it is set.
	 */
	private boolean mIsAnimating = false;

	Animation.AnimationListener addViewAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimating = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mIsAnimating = false;
		}
	};

	Animation.AnimationListener setViewAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimating = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The new view now sits at index size() - 2, so the old top is last and is taken out
			// of both the animator and the history.
			mAnimator.removeView(mHistory.get(size() - 1));
			removeView();
			mIsAnimating = false;
		}
	};

	Animation.AnimationListener backAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimating = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The top screen is dropped only after it has slid out, and onResume is then called
			// again on this group.
			mAnimator.removeView(getLastView());
			removeView();
			destroyCurrentActivity();
			onResume();
			mIsAnimating = false;
		}
	};

	Animation.AnimationListener clearTopAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimating = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Pops one screen at a time from the top until only the first remains, doing the same
			// removal steps as back for each.
			while (size() > 1) {
				mAnimator.removeView(getLastView());
				removeView();
				destroyCurrentActivity();
			}
			onResume();
			mIsAnimating = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAnimator = new ViewAnimator(this);
		setContentView(mAnimator);
	}

	@Override
	public abstract AnimatedGroupActivity getGroup();

	@Override
	public void addView(View v, String id) {
		addView(v, id, true);
	}

	public void addView(View v, String id, boolean animate) {
		if (mIsAnimating) {
			return;
		}

		mHistory.add(v);
		mHistoryId.add(id);
		mAnimator.addView(v);

		if (animate) {
			Animation anim = getAnimation(true, false);
			anim.setAnimationListener(addViewAnimationListener);
			// The very first view gets no in animation, so it just appears; otherwise the new view
			// slides in from the right while the old one slides out to the left.
			mAnimator.setInAnimation(size() > 1 ? getAnimation(true, true)
					: null);
			mAnimator.setOutAnimation(anim);
		} else {
			mAnimator.setInAnimation(null);
			mAnimator.setOutAnimation(null);
		}
		mAnimator.setDisplayedChild(mHistory.size() - 1);
	}

	@Override
	public void changeView(View v, String id) {
		changeView(v, id, true);
	}

	public void changeView(View v, String id, boolean animate) {
		if (mIsAnimating) {
			return;
		}

		// prevPos is the index of the current top. Inserting there puts the new view just below
		// it: with history [A, B], adding C gives [A, C, B], index size - 2 is C, and B is removed
		// when the slide ends, or at once without animation.
		final int prevPos = size() - 1;
		mHistory.add(prevPos, v);
		mHistoryId.add(prevPos, id);
		mAnimator.addView(v, prevPos);
		if (animate) {
			Animation anim = getAnimation(true, false);
			anim.setAnimationListener(setViewAnimationListener);
			mAnimator.setInAnimation(size() > 1 ? getAnimation(true, true)
					: null);
			mAnimator.setOutAnimation(anim);
			mAnimator.setDisplayedChild(mHistory.size() - 2);
		} else {
			mAnimator.setInAnimation(null);
			mAnimator.setOutAnimation(null);
			mAnimator.setDisplayedChild(mHistory.size() - 2);
			mAnimator.removeView(mHistory.get(size() - 1));
			removeView();
		}
	}

	@Override
	public void back() {
		back(true);
	}

	public void back(boolean animate) {
		if (mIsAnimating) {
			return;
		}

		// With only one screen there is nothing to go back to, so the activity finishes.
		if (mHistory.size() > 1) {
			if (animate) {
				Animation anim = getAnimation(false, false);
				anim.setAnimationListener(backAnimationListener);
				mAnimator.setInAnimation(getAnimation(false, true));
				mAnimator.setOutAnimation(anim);
				// Showing the second-to-last child slides the top screen out to the right and the
				// one below in from the left.
				mAnimator.setDisplayedChild(size() - 2);
			} else {
				mAnimator.setInAnimation(null);
				mAnimator.setOutAnimation(null);
				mAnimator.setDisplayedChild(size() - 2);
				mAnimator.removeView(getLastView());
				removeView();
				destroyCurrentActivity();
				onResume();
			}
		} else {
			finish();
		}
	}

	@Override
	public void clearTop() {
		clearTop(true);
	}

	public void clearTop(boolean animate) {
		if (mIsAnimating) {
			return;
		}

		if (animate) {
			// Child 0 slides in from the left only when there is a screen above it to leave.
			mAnimator.setInAnimation(size() > 1 ? getAnimation(false, true)
					: null);
			Animation anim = getAnimation(false, false);
			anim.setAnimationListener(clearTopAnimationListener);
			mAnimator.setOutAnimation(anim);
			mAnimator.setDisplayedChild(0);
		} else {
			mAnimator.setInAnimation(null);
			mAnimator.setOutAnimation(null);
			mAnimator.setDisplayedChild(0);
			while (size() > 1) {
				mAnimator.removeView(getLastView());
				removeView();
				destroyCurrentActivity();
			}
			onResume();
		}
	}

	public void startActivity(String id, Intent intent, boolean animate) {
		if (mIsAnimating) {
			return;
		}

		// addFlags also changes the caller's Intent. The guard above runs first so no activity is
		// started for a view addView would then drop.
		final View view = mLocalActivityManager.startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		addView(view, id, animate);
	}

	public void changeActivity(String id, Intent intent, boolean animate) {
		if (mIsAnimating) {
			return;
		}

		final View view = mLocalActivityManager.startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		changeView(view, id, animate);
	}

	/**
	 * nextAnimation picks the forward direction, inAnimation the entering view. Offsets are
	 * fractions of the view's own width: forward moves in from 1 to 0 and out from 0 to -1,
	 * backward moves in from -1 to 0 and out from 0 to 1; vertical offsets stay 0.
	 */
	protected Animation getAnimation(boolean nextAnimation, boolean inAnimation) {
		Animation animation = null;
		if (nextAnimation) {
			if (inAnimation) {
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f);
			} else {
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f);
			}
		} else {
			if (inAnimation) {
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f);
			} else {
				animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.ABSOLUTE, 0.0f,
						Animation.ABSOLUTE, 0.0f);
			}
		}
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}
}
