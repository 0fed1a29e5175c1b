/*
 * Draws a horizontally scrolling line chart of weight and body fat over time, with a date grid and
 * the selected record highlighted. setRecords stores a time-sorted list, finds its weight range
 * and clears the nodes. setRange then turns each record into a DataNode whose x and y are
 * fractions, and builds dated TimeNodes for the grid; it must follow setRecords and does nothing
 * while the list is empty. All drawing reads ChartParams: a node's pixel x is mTotalWidth times
 * its time fraction minus mScreenOffset, and getYAtValue gives its y. The selection moves through
 * setCurrentRecord or jumpToLatest, and startAnimation scrolls so the selected node is centred.
 */
package com.dorrivio.android.airscale;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import bean.Record;

import java.util.ArrayList;
import java.util.Date;

import utils.DateUtils;
import utils.FormulaConverter;
import utils.YHConstants;

public class ChartView extends View {

    /**
     * A grid label and its x position as a fraction of the padded time span.
     */
    public static class TimeNode {
        public String mTimeStr;
        public float mTimePercent;
    }

    /**
     * Values of one record plus its position. The percent fields are fractions from 0 to 1: y is
     * measured up from the bottom and x along the total width.
     */
    public static class DataNode {
        public float mFatPercent;
        public float mWeightPercent;
        public float mTimePercent;
        public float mWeightValue;
        public float mFatValue;
    }

    /**
     * State shared by setRecords, setRange, the scroll animation and every draw method.
     */
    public static class ChartParams {
        public ArrayList<TimeNode> mTimeNodes = new ArrayList<TimeNode>();
        public ArrayList<DataNode> mDataNodes = new ArrayList<DataNode>();
        public ArrayList<Record> mRecords = new ArrayList<Record>();
        /**
         * Selected index into mRecords and mDataNodes; it is -1 after an empty list.
         */
        public int mCurIndex = 0;
        /**
         * Width in pixels of the whole timeline, of which mChartWidth is visible at a time.
         */
        public int mTotalWidth = 0;
        /**
         * Pixels scrolled from the left end of the timeline.
         */
        public int mScreenOffset = 0;
        /**
         * Days per grid step and steps per screen as last applied. setRecords zeroes both so the
         * next setRange call is not skipped.
         */
        public int mTimeStep = 0;
        public int mChartMode = 0;
        /**
         * View width captured by setRange and used as the visible width.
         */
        public int mChartWidth = 0;
        /**
         * Set by setRecords; getWeightPercent places weights relative to these bounds.
         */
        public float mMaxWeight = 0;
        public float mMinWeight;

        public ChartParams() {
            mMaxWeight = 0f;
        }
    }

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private Paint mLinePaint;
    private Paint mTextPaint;
    private ChartParams mParams;
    private Path mWeightPath;
    private Path mFatPath;
    private int mUnitVal;
    
    /**
     * Only affects the weight label drawn by drawCurrent, from the next draw on.
     */
    public void setUnitValue(int val) {
    	mUnitVal = val;
    }

    /**
     * A non-empty list needs an index inside it, or nothing changes. The list is stored as given
     * and its order is taken to be oldest first.
     */
    public void setRecords(ArrayList<Record> records, int index) {
        // An empty list is taken too, and clears the chart.
        if (null == records || !records.isEmpty() && (index < 0 ||
                index >= records.size())) {
            return;
        }

        mParams.mRecords = records;
        mParams.mCurIndex = index;
        // Starting from the extremes lets the first record set both bounds; with an empty list the
        // bounds keep these values.
        mParams.mMaxWeight = Float.MIN_VALUE;
        mParams.mMinWeight = Float.MAX_VALUE;
        // Force the next setRange call to rebuild the nodes for the new records
        mParams.mTimeStep = 0;
        mParams.mChartMode = 0;
        mParams.mTimeNodes.clear();
        mParams.mDataNodes.clear();

        for (Record rc : records) {
            if (rc.getWeight() > mParams.mMaxWeight) {
                mParams.mMaxWeight = rc.getWeight();
            }

            if (rc.getWeight() < mParams.mMinWeight) {
                mParams.mMinWeight = rc.getWeight();
            }
        }
    }

    /**
     * Moves the selection by range, for example -1 or 1. A move that would leave 0..size-1 is
     * ignored entirely rather than clamped. The view is not redrawn.
     */
    public void setCurrentRecord(int range) {
        if (mParams.mRecords.size() < 1) {
            return;
        }

        int index = mParams.mCurIndex + range;
        if (index >= 0 && index < mParams.mRecords.size()) {
            mParams.mCurIndex += range;
        }
    }

    /**
     * Null when the index is out of range, as after an empty list.
     */
    public Record getCurrentRecord() {
        int size = mParams.mRecords.size();
        return (mParams.mCurIndex >= 0 && mParams.mCurIndex < size)
                ? mParams.mRecords.get(mParams.mCurIndex) : null;
    }

    private String formatTime(Date date) {
    	return DateUtils.getStringFromDate(date, "MM-dd");
    }

    /**
     * Linear position of current between start and end, or 0 when the span is empty; times outside
     * the span give fractions below 0 or above 1.
     */
    private float getTimePercent(long start, long end, long current) {
        float percent;
        if(start == end) {
            percent = 0;
        } else {
            percent = ((float)(current - start) / (float)(end - start));
        }

        return percent;
    }

    /**
     * The range is widened to min - 3*delta .. max + delta, so weights fall between 0.6 and 0.8 of
     * the height. For min 70 and max 80, delta is 10, the span is 40..90, 80 maps to 40/50 = 0.8
     * and 70 maps to 0.6.
     */
    private float getWeightPercent(float current) {
        float maxWeight = mParams.mMaxWeight;
        float minWeight = mParams.mMinWeight;

        float delta = maxWeight - minWeight;
        // When all weights are equal there is no spread, so the weight itself is used: 70 for
        // every record gives a span of -140..140, and 70 maps to 210/280 = 0.75.
        if(delta <= 0f) {
            delta = maxWeight;
        }
        maxWeight += delta;
        minWeight -= 3 * delta;

        return (current - minWeight) / (maxWeight - minWeight);
    }

    /**
     * Offset that puts the selected node in the middle of the view: its timeline x minus half the
     * chart width, or 0 when no node is selected.
     */
    private int computeScreenOffset() {
        int offset = 0;

        if (mParams.mCurIndex >= 0 && mParams.mCurIndex < mParams.mDataNodes.size()) {
            DataNode node = mParams.mDataNodes.get(mParams.mCurIndex);
            float x = node.mTimePercent * mParams.mTotalWidth;
            offset = (int) (x - mParams.mChartWidth / 2);
        }

        return offset;
    }

    /**
     * range is the number of days per grid step and mode the number of steps per screen, so one
     * screen spans range*mode days.
     */
    public void setRange(int range, int mode) {
        // The same step and mode means the nodes are already current for these records.
        if (mParams.mTimeStep == range && mParams.mChartMode == mode) {
            return;
        }

        if (mParams.mRecords.size() < 1) {
            return;
        }

        mParams.mTimeStep = range;
        mParams.mChartMode = mode;
        mParams.mChartWidth = getWidth();
        // Pixels per day by integer division; a width of 1080 with mode 6 and range 5 gives 180 /
        // 5 = 36. Both arguments must be positive.
        int screenDayWidth = mParams.mChartWidth / mode / range;

        Record first = mParams
                .mRecords.get(0);
        Record last = mParams
                .mRecords.get(mParams.mRecords.size() - 1);
        long firstTime = first.getTime().getTime();
        long lastTime = last.getTime().getTime();

        long millSeconds = 24 * 60 * 60 * 1000;

        // Whole days between the first and the last record, rounded down.
        int totalDay = (int) ((lastTime - firstTime) / millSeconds);
        // Half a screen of time is added on each side, so even the first and the last record can
        // be centred.
        firstTime -= range * mode * millSeconds / 2;
        lastTime += range * mode * millSeconds / 2;

        // One screen plus one day-width for each day of data, which is about the padded span of
        // totalDay + range*mode days at screenDayWidth each.
        mParams.mTotalWidth = mParams.mChartWidth + screenDayWidth * totalDay;

        // Init time nodes
        mParams.mTimeNodes.clear();
        // One grid line every range days from the padded start, for example every 5 days when
        // range is 5.
        for (long dateMill = firstTime; dateMill < lastTime;
             dateMill += range * millSeconds) {
            TimeNode node = new TimeNode();
            node.mTimeStr = formatTime(new Date(dateMill));
            node.mTimePercent = getTimePercent(firstTime, lastTime,
                    dateMill);

            mParams.mTimeNodes.add(node);
        }

        // Init data nodes
        mParams.mDataNodes.clear();
        for (Record rc : mParams.mRecords) {
            DataNode node = new DataNode();

            node.mFatValue = rc.getFat();
            // Fat is a percentage, so 25 becomes 0.25 of the plot height.
            node.mFatPercent = rc.getFat() / 100f;
            node.mWeightValue = rc.getWeight();
            node.mWeightPercent = getWeightPercent(rc.getWeight());
            node.mTimePercent = getTimePercent(firstTime, lastTime,
                    rc.getTime().getTime());

            mParams.mDataNodes.add(node);
        }

        // Centres the selected record at once, without animation.
        mParams.mScreenOffset = computeScreenOffset();
    }

    /**
     * Scrolls linearly over 500 ms from the current offset to the one that centres the selected
     * node, redrawing on each frame.
     */
    public void startAnimation() {
        int screenOffset = computeScreenOffset();
        ValueAnimator animator = ValueAnimator.ofInt(mParams.mScreenOffset, screenOffset);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                mParams.mScreenOffset = value;
                invalidate();
            }
        });

        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Selects the newest record, which is the last one in the oldest-first list; this does not
     * scroll or redraw by itself.
     */
    public void jumpToLatest() {
        int size = mParams.mRecords.size();
        if (size > 0) {
            mParams.mCurIndex = size - 1;
        }
    }

    private void init() {
    	// Kilograms until setUnitValue is called.
    	mUnitVal = YHConstants.WeightUnit.WEIGHT_UNIT_KG;
        mParams = new ChartParams();
        mWeightPath = new Path();
        mFatPath = new Path();

        mLinePaint = new Paint();
        mLinePaint.setDither(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);

        mTextPaint = new Paint();
        mTextPaint.setDither(true);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(1);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Maps a fraction to a y pixel inside the padding, with 0 at the bottom and 1 at the top. With
     * a content height of 500 and top padding 20, 0.8 gives 500 - 400 + 20 = 120.
     */
    private float getYAtValue(float percent) {
        int paddingTopBottom = getPaddingTop() + getPaddingBottom();
        int height = getHeight() - paddingTopBottom;
        float value = height * (percent);
        value = height - value;

        return value + getPaddingTop();
    }

    /**
     * Draws lines at the top and bottom of the plot area, then a vertical line and a date label
     * for each time node on screen.
     */
    private void drawGrid(Canvas canvas) {
        mLinePaint.setColor(0x99EEEEEE);
        mLinePaint.setStrokeWidth(4f);

        float pX = 0;
        float pY = getYAtValue(1f);
        float width = getWidth();
        canvas.drawLine(pX, pY, pX + width, pY, mLinePaint);

        pX = 0;
        pY = getYAtValue(0f);
        canvas.drawLine(pX, pY, pX + width, pY, mLinePaint);

        // Draw vertical line
        for(TimeNode node : mParams.mTimeNodes) {
            pX = (mParams.mTotalWidth * node.mTimePercent
                    - mParams.mScreenOffset);
            // Nodes scrolled past either edge are skipped.
            if (pX < 0) {
                continue;
            }

            if (pX > mParams.mChartWidth) {
                continue;
            }

            pY = getYAtValue(0f);
            canvas.drawLine(pX, pY, pX, getYAtValue(1f), mLinePaint);

            // The label starts 45 px left of its line and 45 px below the bottom line.
            pX -= 45;
            pY += 45;
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextSize(35f);
            canvas.drawText(node.mTimeStr, pX, pY, mTextPaint);
        }
    }

    // Index of the last node left of the visible area, so the path enters from the edge
    private int getStartNodeIdx(){
    	int index = 0;
    	int size = mParams.mDataNodes.size();
        // Scans from the left. If no node has x >= 0, the index stays 0.
        for(int i = 0; i < size; ++i) {
            DataNode node = mParams.mDataNodes.get(i);
            float pX = mParams.mTotalWidth * node.mTimePercent - mParams.mScreenOffset;
            if (pX >= 0) {
                if (i > 0) {
                	index = i - 1;
                }
                break;
            }
        }

        return index;
    }

  // Index of the first node right of the visible area, so the path leaves through the edge
  private int getEndNodeIdx(){
  	int size = mParams.mDataNodes.size();
  	// Starts at size - 1. An empty list gives -1, so the loop in drawLines does not run.
  	int index = size - 1;

      // Scans from the right; this relies on x growing with index, which the oldest-first order
      // provides.
      for(int i = index; i >= 0; --i) {
          DataNode node = mParams.mDataNodes.get(i);
          float pX = mParams.mTotalWidth * node.mTimePercent - mParams.mScreenOffset;
          if (pX <= mParams.mChartWidth) {
              if (i < size - 1) {
            	  index = i + 1;
              }
              break;
          }
      }

      return index;
  }

    /**
     * Walks the nodes from just off the left edge to just off the right one, dotting each weight
     * point in green and each fat point in yellow while building the two paths. The paths are
     * stroked after the loop, so the lines lie over the dots.
     */
    private void drawLines(Canvas canvas) {
        int pointRadius = 18;
        int wLineWidth = 12;
        boolean bWeightFirst = true;
        boolean bFatFirst = true;
      int start = getStartNodeIdx();
    	int end = getEndNodeIdx();
        mWeightPath.reset();
        mFatPath.reset();
        
        for (int i = start;i<=end;i++){
            DataNode node = mParams.mDataNodes.get(i);
            float pX = mParams.mTotalWidth * node.mTimePercent - mParams.mScreenOffset;
            float pY = getYAtValue(node.mWeightPercent);
            // The first node starts each path and later nodes extend it.
            if (bWeightFirst) {
                mWeightPath.moveTo(pX, pY);
                bWeightFirst = false;
            } else {
                mWeightPath.lineTo(pX, pY);
            }

            mTextPaint.setColor(0xFF00FF00);
            canvas.drawCircle(pX, pY, pointRadius, mTextPaint);

            pY = getYAtValue(node.mFatPercent);
            if (bFatFirst) {
                mFatPath.moveTo(pX, pY);
                bFatFirst = false;
            } else {
                mFatPath.lineTo(pX, pY);
            }

            mTextPaint.setColor(0xFFFFFF00);
            canvas.drawCircle(pX, pY, pointRadius, mTextPaint);
        }

        mLinePaint.setStrokeWidth(wLineWidth);
        mLinePaint.setColor(0xFF00FF00);
        canvas.drawPath(mWeightPath, mLinePaint);

        mLinePaint.setColor(0xFFFFFF00);
        canvas.drawPath(mFatPath, mLinePaint);
    }

    /**
     * Marks the selected record with white dots on both lines and writes its weight and fat above
     * and to the left of them; nothing is drawn when the index is invalid.
     */
    private void drawCurrent(Canvas canvas) {
        if (mParams.mCurIndex < 0 || mParams.mCurIndex >= mParams.mDataNodes.size()) {
            return;
        }

        float xOffset = 50;
        float yOffset = 50;
        int radius = 18;
        int fontSize = 40;

        DataNode node = mParams.mDataNodes.get(mParams.mCurIndex);
        float pX = (mParams.mTotalWidth * node.mTimePercent - mParams.mScreenOffset);
        float pY = getYAtValue(node.mWeightPercent);

        mTextPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(pX, pY, radius, mTextPaint);

        // The stored weight is in kg; pound mode converts it as ChartFragment does.
        String strValue;
        if (mUnitVal == YHConstants.WeightUnit.WEIGHT_UNIT_KG) {
            strValue = Float.toString(node.mWeightValue) + "kg";
        } else {
            strValue = Float.toString(FormulaConverter.kg2lb(node.mWeightValue)) + "lbs";
        }

        mTextPaint.setTextSize(fontSize);
        mTextPaint.setColor(0xFF00FF00); 
        // Text is drawn 50 px left of and 50 px above the point.
        canvas.drawText(strValue, pX - xOffset, pY - yOffset, mTextPaint);

        pY = getYAtValue(node.mFatPercent);
        mTextPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(pX, pY, radius, mTextPaint);

        strValue = Float.toString(node.mFatValue);
        strValue += "%";
        mTextPaint.setTextSize(fontSize);
        mTextPaint.setColor(0xFFFFFF00);
        canvas.drawText(strValue, pX - xOffset, pY - yOffset, mTextPaint);
    }

    /**
     * The order sets the layering: grid at the back, then the lines, then the selected-record
     * markers on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawGrid(canvas);
        drawLines(canvas);
        drawCurrent(canvas);
    }
}
