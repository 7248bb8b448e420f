/*
 * Freezes a TranslateAnimation by giving it a fixed clock, and resumes it by moving its start
 * time. pause records the current animation time, and getTransformation keeps reporting that
 * moment. resume moves the start forward by the paused span, so progress picks up where it
 * stopped.
 */
package com.cynovia.irunningplus.utils;

import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * A translation that can be paused where it is and resumed from there.
 */
public class ADTranslateAnim extends TranslateAnimation {
	private long mPauseTime = 0;

	public ADTranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
		super(fromXDelta, toXDelta, fromYDelta, toYDelta);
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		// While paused the animation's clock stands at the moment of the pause.
		if (mPauseTime != 0) {
			currentTime = mPauseTime;
		}
		return super.getTransformation(currentTime, outTransformation);
	}

	public void pause() {
		// A second pause keeps the first pause time.
		if (mPauseTime == 0) {
			mPauseTime = AnimationUtils.currentAnimationTimeMillis();
		}
	}

	public void resume() {
		if (mPauseTime != 0) {
			// An animation that has not started has no real start time to move; it starts from its
			// first frame anyway.
			if (getStartTime() != START_ON_FIRST_FRAME) {
				// Started at 1000, paused at 1500 and resumed at 4500, the start becomes 4000, so
				// the elapsed time is again 500.
				setStartTime(getStartTime() + AnimationUtils.currentAnimationTimeMillis() - mPauseTime);
			}
			mPauseTime = 0;
		}
	}
}
