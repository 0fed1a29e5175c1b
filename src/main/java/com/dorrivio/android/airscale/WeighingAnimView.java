package com.dorrivio.android.airscale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import bean.Record;
import bean.User;

import data.DatabaseOperator;

import utils.ActivityUtils;
import utils.UserUtils;

/**
 * Custom View for the animation Arc on WeighingActiviy
 * **/
public class WeighingAnimView extends View {

	private int mArcDegree = 320;
	private int mStartDegree = -70;

	private float mAnimArcWidth = ActivityUtils.dip2px(getContext(), 16);
	
	private Paint mAnimArcPaint;
	private float mWeightValueOfScale = 0.0f; //Weight value indicated on scale
	private float mWeightValue = 0.0f; //Weight value that stored in database
	private float mGoalWeightValue = 0.0f;
	
	private float mHeightValue = 0.0f;
	private float mBmiValue = 0.0f;
	private float mAnimDegreeValue = 0.0f;
	private float mCurrentDegreeValue = 0.0f;
	
	private float animSpeedValue = 2.0f;
	
	/**Low weight 0~16.5**/
	private int mCurrentLowWeightStatus = Color.argb(255, 33, 242, 255);
	/**NORMAL 16.5~25**/
	private int mCurrentNormalWeightStatus = Color.argb(255, 179, 255, 0);
	/**HIGH 25~30**/
	private int mCurrentHighWeightStatus = Color.argb(255, 255, 198, 0);
	/**Ex-High 30~255**/
	private int mCurrentExHighWeightStatus = Color.argb(255, 247, 86, 85);
	
	private int mHealthStatus;
	private User mCurrentUser;
	
	private RectF oval;
	
	public WeighingAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Order matters: BMI needs height and weight, and the sweep needs the weight and the goal.
		// All of this runs once, at construction.
		getGoalWeightAndHeight();
		getWeightValue();
		calcBmi();
		calcAnimArcDegree(mWeightValue, mGoalWeightValue);	
		
		initPaintAndOval();
	}
	
	/**
	 * Set animation arc speed based on the product model
	 * **/
	private void setAnimSpeedValueBasedOnDevice(){
		//For the GT-I9508 model, use a faster animation speed
		if(Build.MODEL.equalsIgnoreCase("GT-I9508")){
			animSpeedValue = 20.0f;
		}
	}
	
	private void initPaintAndOval() {
		//Initialize paint
		mAnimArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAnimArcPaint.setAntiAlias(true);
		mAnimArcPaint.setStyle(Paint.Style.STROKE);
		mAnimArcPaint.setStrokeWidth(mAnimArcWidth);
		mAnimArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mAnimArcPaint.setColor(mHealthStatus);
		//Initialize position
		// The half-stroke inset keeps the 16dp stroke inside a fixed 275dp square; the real view
		// size is not used.
		float pMargin = mAnimArcWidth / 2;
		float pWidth = ActivityUtils.dip2px(getContext(), 275) - pMargin;
		float pHeight = ActivityUtils.dip2px(getContext(), 275) - pMargin;		
		oval = new RectF();
		oval.set(pMargin, pMargin, pWidth, pHeight);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Each frame grows the sweep by animSpeedValue degrees until it reaches the target; for
		// example, 240 degrees at 2 per frame takes 120 redraws.
		canvas.drawArc(oval, mStartDegree, mCurrentDegreeValue, false, mAnimArcPaint); 
		if (mCurrentDegreeValue >= mAnimDegreeValue || mAnimDegreeValue == 0) {
			return;
		}
		mCurrentDegreeValue += animSpeedValue;
		invalidate();
	}
	
	/**
	 * Compute the arc degree to animate to, from the distance between the
	 * current weight and the goal weight
	 */
	private void calcAnimArcDegree(float currentWeight,float goalWeight) {
		// Sweep is 320 × (1 − |weight − goal| / goal). For example, weight 60 with goal 50 gives
		// 320 × 0.8 = 256 degrees. A difference above the goal makes the sweep negative, and the
		// animation then stops after the first frame.
		if(currentWeight <= 0 || goalWeight <= 0) {
			//no weight values, keep the default degree
		}
		else {
			float diffWeightToGoal = Math.abs(currentWeight - goalWeight);
			float weightDegreeRate = 1 - (diffWeightToGoal / goalWeight);  
			mAnimDegreeValue = mArcDegree * weightDegreeRate;
		}
	}
	
	private void getGoalWeightAndHeight(){
		BugUtil.checkUser(getContext());
		// Assumes a user is present in the session; the next line dereferences it.
		mCurrentUser = UserUtils.getInstance().getUser();
		mGoalWeightValue = mCurrentUser.getGoalWeight();
		mHeightValue = mCurrentUser.getHeight();
	}
	
	/*
	 * Get the current user's weight recently measured value
	 * */
	private void getWeightValue() {		
		DatabaseOperator databaseOperator = new DatabaseOperator(getContext());
		// This replaces the session user with the database copy. If the email is not found, the
		// user becomes null and the weight stays 0.
		mCurrentUser = databaseOperator.getUserByEmail(mCurrentUser.getEmail());
		if (mCurrentUser != null) {
			Record lastRecord = databaseOperator.getLastRecord(mCurrentUser.getId());
			if(lastRecord != null){
				mWeightValue = lastRecord.getWeight();
			}
		}
	}
	
	private void calcBmi() {
		if(mHeightValue <= 0) {
			//no valid height, keep the default status
		}
		else {
			// Height is in cm; for example, 70 kg at 175 cm gives 70 / (1.75 × 1.75) ≈ 22.9, which
			// falls in the normal band.
			mBmiValue = mWeightValue/(mHeightValue/100*mHeightValue/100);
			if(mBmiValue < 16.5) {
				mHealthStatus = mCurrentLowWeightStatus;
			}
			else if(mBmiValue >= 16.5 && mBmiValue <= 25 ) {
				mHealthStatus = mCurrentNormalWeightStatus;
			}
			else if(mBmiValue > 25 && mBmiValue <= 30) {
				mHealthStatus = mCurrentHighWeightStatus;
			}
			else if(mBmiValue > 30){
				mHealthStatus = mCurrentExHighWeightStatus;
			}
		}
	}
}
