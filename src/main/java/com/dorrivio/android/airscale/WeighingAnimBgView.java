package com.dorrivio.android.airscale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import utils.ActivityUtils;

/**
 * Custom View for the background Arc on WeighingActiviy
 * **/
public class WeighingAnimBgView extends View {

	/**The degree of the whole arc**/
	private int mArcDegree = 320;
	/**The degree when arc started**/
	private int mStartDegree = -70;
	/**Width of arc**/
	private float mBgArcWidth = ActivityUtils.dip2px(getContext(), 8);

	/**
	 * Grey background track drawn under WeighingAnimView, using the same start angle and sweep.
	 */
	private Paint mBgArcPaint;
	private int mBgAlpha = 100;
	
	public WeighingAnimBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		initBgArcPaint(canvas);
	}
	
	/**
	 * Initialize background paint to draw background of the arc
	 * **/
	private void initBgArcPaint(Canvas canvas) {
		// Paint and oval are rebuilt on every draw. The oval is inset by one stroke width on each
		// side, so an 8dp stroke stays inside the view.
		float pMargin = mBgArcWidth;
		float pWidth = getWidth() - pMargin;
		float pHeight = getHeight() - pMargin;
		
		mBgArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBgArcPaint.setAntiAlias(true);
		mBgArcPaint.setStyle(Paint.Style.STROKE);
		mBgArcPaint.setStrokeWidth(mBgArcWidth);
		mBgArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mBgArcPaint.setColor(Color.WHITE);
		//Set background alpha
		mBgArcPaint.setAlpha(mBgAlpha);
		
		RectF oval;
		oval = new RectF();
		oval.set(pMargin, pMargin, pWidth, pHeight);
		canvas.drawArc(oval, mStartDegree, mArcDegree, false, mBgArcPaint);
	}
}
