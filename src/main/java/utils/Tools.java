/*
 * Helpers for a measurement chart, a scale's byte protocol, and display and bitmap conversions.
 * The two getYCoordListBy methods build four evenly spaced axis labels from a map of Records. When
 * the map holds more than one record, they first call getWeightMaxInterval or getFatMaxInterval,
 * which return the max-minus-min spread and leave the minimum in the static field weightMin or
 * fatMin. The caller then reads that field, so the scan must run before the read. buffer2ScaleData
 * decodes an 8-byte frame and checkBufferSum verifies its last byte; both use byte2Int and
 * byte2HexString to treat bytes as unsigned.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import bean.Record;
import bean.ScaleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tools {
	
	/**
	 * Minimum weight of the map last scanned by getWeightMaxInterval; it is static, so it is
	 * shared by all callers and valid only right after that scan.
	 */
	private static float weightMin;
	/**
	 * Minimum fat of the map last scanned by getFatMaxInterval, under the same rule as weightMin.
	 */
	private static float fatMin;
	
	/**
	 * Returns four ascending labels from minWeight in steps of intervalWeight. With no records
	 * they sit around goalWeight, with one record around its weight, and otherwise they start at
	 * the scanned minimum with a step that grows with the spread.
	 */
	public static List<Float> getYCoordListByModeWeight(Map<String, Record> recordMap, float goalWeight) {
		List<Float> yCoordList = new ArrayList<Float>();
		float intervalWeight;
		float minWeight;
		if(recordMap.size() == 0) {
			intervalWeight = (float) 0.5;
			minWeight = goalWeight - intervalWeight;
		} else if(recordMap.size() == 1) {
			intervalWeight = (float) 0.5;
			minWeight = getFirstRecord(recordMap).getWeight() - intervalWeight;
		} else {
			// This call also sets weightMin, which every branch below reads.
			float maxWeightInterval = FormulaConverter.getCorrectTo(getWeightMaxInterval(recordMap));
			// For a small spread the step is 0.5 and the labels start one step below the minimum,
			// so the lowest value is not on the bottom label.
			if(maxWeightInterval <= 1) {
				intervalWeight = (float) 0.5;
				minWeight = weightMin - intervalWeight;
			} else if(maxWeightInterval > 1 && maxWeightInterval <= 1.5){
				intervalWeight = (float) 0.5;
				minWeight = weightMin;
			} else {
				// The step is the spread plus 0.8, split in four and floored to one decimal. A
				// spread of 3.2 gives floor(40/4)/10 = 1.0 before getCorrectTo, so the labels run
				// min, min+1, min+2, min+3.
				intervalWeight = FormulaConverter.getCorrectTo((float) Math.floor((maxWeightInterval + 0.8) * 10.0 / 4.0) / 10.0);
				minWeight = weightMin;
			}
		}
		// Always exactly four labels, each passed through getCorrectTo.
		for(int i = 0; i < 4; i++)
			yCoordList.add(FormulaConverter.getCorrectTo(minWeight + i*intervalWeight));
		return yCoordList;
	}
	
	/**
	 * Same scheme as the weight version, applied to fat. With no records the base is
	 * FormulaConverter.getStandarFatMin for the given age and gender, one 2.125 step lower.
	 */
	public static List<Float> getYCoordListByModeFat(Map<String, Record> recordMap, int age, int gender) {
		List<Float> yCoordList = new ArrayList<Float>();
		float intervalFat;
		float minFat;
		if(recordMap.size() == 0) {
			intervalFat = FormulaConverter.getCorrectTo(2.125);
			minFat = FormulaConverter.getStandarFatMin(age, gender) - intervalFat;
		} else if(recordMap.size() == 1) {
			intervalFat = (float) 0.5;
			minFat = getFirstRecord(recordMap).getFat() - intervalFat;
		} else {
			// This call fills fatMin before the branches below read it.
			float maxFatInterval = FormulaConverter.getCorrectTo(getFatMaxInterval(recordMap));
			if(maxFatInterval <= 1) {
				intervalFat = (float) 0.5;
				minFat = fatMin - intervalFat;
			} else if(maxFatInterval > 1 && maxFatInterval <= 1.5) {
				intervalFat = (float) 0.5;
				minFat = fatMin;
			} else {
				intervalFat = FormulaConverter.getCorrectTo((float) Math.floor((maxFatInterval + 0.8) * 10.0 / 4.0) / 10.0);
				minFat = fatMin;
			}
		}
		for(int i = 0; i < 4; i++)
			yCoordList.add(FormulaConverter.getCorrectTo(minFat + i*intervalFat));
		return yCoordList;
	}
	
	/**
	 * Linear scan for the record with the smallest id, so map order does not matter. Returns null
	 * for an empty map; the label builders call it only when the map has exactly one entry.
	 */
	public static Record getFirstRecord(Map<String, Record> recordMap) {
		Iterator<Record> it = recordMap.values().iterator();
		Record firstRecord = null;
		if(it.hasNext()) { firstRecord = it.next(); }
		while(it.hasNext()) {
			Record record = it.next();
			if(record.getId() < firstRecord.getId())
				firstRecord = record;
		}
		return firstRecord;
	}
	
	/**
	 * Mirror of getFirstRecord that picks the largest id; returns null on an empty map.
	 */
	public static Record getLastRecord(Map<String, Record> recordMap) {
		Iterator<Record> it = recordMap.values().iterator();
		Record lastRecord = null;
		if(it.hasNext()) { lastRecord = it.next(); }
		while(it.hasNext()) {
			Record record = it.next();
			if(record.getId() > lastRecord.getId())
				lastRecord = record;
		}
		return lastRecord;
	}
	
	/**
	 * One pass that tracks max and weightMin, both seeded from the first record. The else-if is
	 * enough because a value above max cannot also be below the minimum. An empty map returns 0
	 * and leaves weightMin at 0.
	 */
	private static float getWeightMaxInterval(Map<String, Record> recordMap) {
		Iterator<Record> it = recordMap.values().iterator();
		float max = 0;
		weightMin = 0;		
		if(it.hasNext()) {
			Record record = it.next();
			max = record.getWeight();
			weightMin = record.getWeight();
		}
		while(it.hasNext()) {
			Record record = it.next();
			float tempWeight = record.getWeight();
			if(tempWeight > max) max = tempWeight;
			else if(tempWeight < weightMin) weightMin = tempWeight;
		}
		return (max - weightMin);
	}
	
	/**
	 * Same single-pass scan over fat values, writing fatMin instead.
	 */
	private static float getFatMaxInterval(Map<String, Record> recordMap) {
		Iterator<Record> it = recordMap.values().iterator();
		float max = 0;
		fatMin = 0;
		if(it.hasNext()) {
			Record record = it.next();
			max = record.getFat();
			fatMin = record.getFat();
		}
		while(it.hasNext()) {
			Record record = it.next();
			float tempFat = record.getFat(); 
			if(tempFat > max) max = tempFat;
			else if(tempFat < fatMin) fatMin = tempFat;
		}
		return (max - fatMin);
	}
	
	/**
	 * Returns null for fewer than 8 bytes. Byte 3 is the low and byte 4 the high byte of weight in
	 * tenths: 0x2C and 0x02 give 44 + 2*256 = 556, so 55.6. Bytes 5 and 6 form resistance the same
	 * way without scaling.
	 */
	public static ScaleData buffer2ScaleData(byte[] recvBuffer) {
		ScaleData scaleData = null;
		if(recvBuffer.length >= 8) {
			// byte 2: highest bit is the type, lower 7 bits the state
			String stateBits = Integer.toBinaryString(byte2Int(recvBuffer[2]));
			int stateBitsLength = stateBits.length();
			// Left-pads to 8 digits so the substrings below always see the full byte: 0x85 becomes
			// 10000101, giving type 1 and state 5.
			for(int i = 0; i < 8 - stateBitsLength; i++)
				stateBits = "0" + stateBits;
			
			int type = Integer.valueOf(stateBits.substring(0, 1), 2);
			int state = Integer.valueOf(stateBits.substring(1, 8), 2);
			float weight = (float)(Integer.valueOf(byte2HexString(recvBuffer[3]), 16) + Integer.valueOf(byte2HexString(recvBuffer[4]) + "00", 16)) / 10;
			int resistance = Integer.valueOf(byte2HexString(recvBuffer[5]), 16) + Integer.valueOf(byte2HexString(recvBuffer[6]) + "00", 16);
			scaleData = new ScaleData(type, state, weight, resistance);
		}
		return scaleData;
	}
	
	/**
	 * True only for a frame of exactly 8 bytes whose byte 7 equals the low 8 bits of the unsigned
	 * sum of bytes 0 to 6. A mismatch is logged; any other length returns false without logging.
	 */
	public static boolean checkBufferSum(byte[] recvBuffer) {
		boolean sumCorrect = false;
		if(recvBuffer.length == 8) {
			int sum = 0;
			for(int i = 0; i < 7;i++)
				sum += byte2Int(recvBuffer[i]);			
			// leading zero keeps at least two hex digits for the low byte
			String sumString = "0" + Integer.toHexString(sum);
			// The last two hex digits are the low byte of the sum: 0x3A5 becomes 03a5, and a5
			// gives 165.
			int cptSum = Integer.valueOf(sumString.substring(sumString.length() - 2), 16);
			if(cptSum == byte2Int(recvBuffer[7]))
				sumCorrect = true;
			else
				MyLog.e("recv sum:" + sum + ", cpt sum:" + byte2Int(recvBuffer[7]));
		}
		return sumCorrect;
	}
	
	public static int byte2Int(byte b) {
		// Masks off sign extension so bytes read as 0 to 255; for example, (byte)0xF0 gives 240
		// rather than -16.
		return (int)b & 0xFF;
	}
	
	/**
	 * Always returns two lowercase hex digits; for example, 10 becomes 0a.
	 */
	public static String byte2HexString(byte b) {
		String hv = Integer.toHexString(byte2Int(b));
		if(hv.length() < 2) {
			hv = "0" + hv;
		}
		return hv;
	} 
	
	/**
	 * Appends two digits per byte; returns null for null or zero-length input.
	 */
	public static String bytes2HexString(byte[] b) {
		String return_string = null;
		StringBuilder stringBuilder = new StringBuilder("");
		if (b != null && b.length > 0) {
			for (int i = 0; i < b.length; i++) {
				stringBuilder.append(byte2HexString(b[i]));
			}
			return_string = stringBuilder.toString();
		}
		return return_string;
    }
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds non-negative results to the nearest integer: 7dp at
		// density 1.5 is 10.5, which gives 11.
		return (int)(dpValue * scale + 0.5f);
	}
	
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(pxValue / scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// Uses scaledDensity, which includes the user's font size setting, unlike density in the
		// dip conversions.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * Returns a new ARGB bitmap of the same size with corners rounded by a radius of num pixels;
	 * the source bitmap is not drawn into.
	 */
	public static Bitmap BmptoRoundCorner(Bitmap mbitmap, int num)
	{
		Bitmap output = Bitmap.createBitmap(mbitmap.getWidth(), mbitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, mbitmap.getWidth(), mbitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = num;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The opaque rounded rectangle acts as a mask, and its color only supplies alpha.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the mask is opaque, so the corners outside the
		// rounded rectangle stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(mbitmap, rect, rect, paint);
		return output;
	}
	
	/**
	 * Returns the map's keys sorted ascending by selection sort, which is O(n²) in the number of
	 * keys; values are ignored.
	 */
	public static ArrayList<Double> getintfrommap(HashMap<Double, Double> map)
	{
		ArrayList<Double> dlk=new ArrayList<Double>();
		
		Set<Map.Entry<Double, Double>> set = map.entrySet();
		Iterator<Map.Entry<Double, Double>> it = set.iterator();
	
		while(it.hasNext()) 
		{ 
			Map.Entry<Double, Double> me = it.next(); 
			dlk.add(me.getKey());
		}
		
		for(int i=0;i<dlk.size();i++)
		{
			int number=i;
			Double temp=dlk.get(i);
			for(int j=i+1;j<dlk.size();j++)
			{
				if( dlk.get(j)<temp )
				{
					temp=dlk.get(j);
					number=j;
				}
			}
			// Swaps the smallest remaining key into position i.
			dlk.set(number, dlk.get(i));
			dlk.set(i, temp);
		}
		
		return dlk;
	}

}
