package com.dorrivio.android.airscale;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports swipes in four directions and clicks.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	/**
	 * mDownHappen guards against gestures that start without a DOWN event reaching this view, so a
	 * stray UP or MOVE does nothing.
	 */
	private boolean mDownHappen;
	private boolean mMoveHappen;
	private float mFirstMoveX;
	private float mFirstMoveY;
	private float mLastMoveX;
	private float mLastMoveY;
	private int mMoveCount;
	private View mTargetView;

	public OnSwipeTouchListener() {
		super();

		resetParams();
	}

	private void resetParams() {
		mTargetView = null;
		mDownHappen = false;
		mMoveHappen = false;
		mFirstMoveX = 0;
		mFirstMoveY = 0;
		mLastMoveX = 0;
		mLastMoveY = 0;
		mMoveCount = 0;
	}

	public boolean onTouch(View v, MotionEvent event) {
		mTargetView = v;
        switch(event.getAction()) {
        	case MotionEvent.ACTION_DOWN: {
        		mDownHappen = true;
        		mMoveHappen = false;
        		mFirstMoveX = event.getX();
        		mFirstMoveY = event.getY();
        		// These are zeroed on DOWN; onEventDone reads them only after a MOVE has stored
        		// real positions.
        		mLastMoveX = 0;
        		mLastMoveY = 0;
        		mMoveCount = 0;
        		break;
        	}
        	
        	case MotionEvent.ACTION_UP: {
        		if (mDownHappen) {
					onEventDone();
				}
        		resetParams();
        		break;
        	}
        	
        	case MotionEvent.ACTION_MOVE: {
        		if (mDownHappen) {
        			mMoveHappen = true;
    				mLastMoveX = event.getX();
    				mLastMoveY = event.getY();
    				mMoveCount++;
    			}
        		break;
        	}
        	
        	case MotionEvent.ACTION_CANCEL: {
        		// A cancel after movement still produces a swipe, but a cancel without movement
        		// produces no click.
        		if (mDownHappen && mMoveHappen) {
        			
        			onEventDone();
        		}
        		
        		resetParams();
        		break;
        	}
        }
        // Returning true consumes every event, so MOVE and UP keep arriving at this listener.
        return true;
	}
	
	private void onEventDone() {
		//There was a move action
		if (mMoveHappen && mDownHappen) {
			//check if it was a swipe
			float sideX = mLastMoveX - mFirstMoveX;
			float sideY = mLastMoveY - mFirstMoveY;
			
			//the move in the x-direction is greater && better than 20px, I decided it was enough
			if (Math.abs(sideX) > Math.abs(sideY)) {
				if (Math.abs(sideX) > 20){
					//swipe to left or right
					if(sideX > 0) {
						onSwipeRight(mTargetView);
					} else {
						onSwipeLeft(mTargetView);
					}
					
					return;
				}
			//the movement in the y-direction is greater than 20px
			} else {
				if (Math.abs(sideY) > 20){
					//swipe to top or bottom
					if(sideY > 0) {
						onSwipeBottom(mTargetView);
					} else {
						onSwipeTop(mTargetView);
					}
					
					return;
				}
			}
			
			// A short move of at most 20 px spread over fewer than 3 MOVE events still counts as a
			// click.
			if (mMoveCount < 3) {
				onClick(mTargetView);
				return;
			}
		}
		
		//no move action
		if (mDownHappen && !mMoveHappen) {
			onClick(mTargetView);
			return;
		}
	}

	public void onSwipeLeft(View v) {}
	public void onSwipeRight(View v) {}
	public void onSwipeTop(View v) {}
	public void onSwipeBottom(View v) {}
	public void onClick(View v) {}

}
