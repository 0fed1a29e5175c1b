/*
 * Sends requests to one JSON-over-form web service through a single shared AsyncHttpClient. Each
 * public call builds a data map and hands it to assembleRequestParams. That method wraps the map
 * in an envelope with product, object, action, protocol version, a timestamp in seconds and its
 * MD5 as signature, and the result is posted to YHConstants.BASE_URL. The action string in the
 * envelope, not the URL, selects the operation. Calls return at once, and results arrive later
 * through the supplied response handler. Calls other than login, registration, password reset,
 * getAppVersion and getFlashImage add the caller's token to the data map.
 */
package utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YHCloudServiceClient {
	/**
	 * One client instance shared by every static call in this class.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * A null path yields the base URL alone, and every call in this class passes null.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return relativeUrl == null ? YHConstants.BASE_URL : YHConstants.BASE_URL + relativeUrl;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of str's bytes in the platform default charset,
	 * or null if hashing throws.
	 */
	public static String md5(String str) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String s = null;
		try {
			byte[] strTemp = str.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("md5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char[] str1 = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int, so >>> 4 followed by & 0xf keeps only the high
				// nibble: byte 0xAB yields a, then b.
				str1[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str1[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str1);
		} catch (Exception ex) {
		}
		return s;
	}

	private static RequestParams assembleRequestParams(String product, String object, String action, HashMap<String, Object> data, String protocolVersion) {
		RequestParams params = new RequestParams();

		JSONObject jsonObjectMain = new JSONObject();
		try {
			jsonObjectMain.put(YHConstants.kProduct, product);
			jsonObjectMain.put(YHConstants.kObject, object);
			jsonObjectMain.put(YHConstants.kAction, action);
			jsonObjectMain.put(YHConstants.kVersion, protocolVersion);
			// The timestamp is in seconds, and its decimal string is both sent and hashed as the
			// signature, so both fields must come from this one value.
			Long timestamp = System.currentTimeMillis() / 1000;
			jsonObjectMain.put(YHConstants.kTimestamp, timestamp.toString());
			jsonObjectMain.put(YHConstants.kSignature, md5(timestamp.toString()));
			// A request without data omits the data key entirely rather than sending an empty
			// object.
			if (data != null) {
				JSONObject dataJsonObject = new JSONObject(data);
				jsonObjectMain.put(YHConstants.kData, dataJsonObject);
			}
		} catch (JSONException e) {
			// On JSONException the trace is printed and the request still goes out with whatever
			// fields were already added.
			e.printStackTrace();
		}

		// The whole envelope is sent as a single string form field named by kRequest.
		params.put(YHConstants.kRequest, jsonObjectMain.toString());
		Log.i(YHConstants.TAG, product + " " + object + " " + action);
		return params;
	}

	public static void loginWithEmailAndPassword(String email, String password, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kEmail, email);
		// Only the MD5 of the password is sent, and registration and password change hash it the
		// same way, so these calls must stay consistent.
		data.put(YHConstants.kPassword, md5(password));

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kUserActionLogin, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void registerWithEmailAndPassword(String email, String password, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kEmail, email);
		data.put(YHConstants.kPassword, md5(password));

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kUserActionRegister, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void resetPasswordWithEmail(String email, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kEmail, email);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kResetPassword, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	/**
	 * Both passwords are hashed exactly as at login before sending.
	 */
	public static void changePassword(String email, String oldPassword, String newPassword, String token, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kEmail, email);
		data.put(YHConstants.kOldPassword, md5(oldPassword));
		data.put(YHConstants.kNewPassword, md5(newPassword));
		data.put(YHConstants.kToken, token);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kChangePassword, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void sendUserComment(String token, String comment, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);
		data.put(YHConstants.kComment, comment);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kSetUserComment, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void setUserInfo(String token, HashMap<String, Object> user, JsonHttpResponseHandler responseHandler) throws JSONException {

		// Copies the caller's map so that adding the token does not alter it; a token key already
		// in user is overwritten.
		HashMap<String, Object> data = new HashMap<String, Object>(user);
		data.put(YHConstants.kToken, token);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kSetUserInfo, data, YHConstants.kVersionOne);
		post(null, params, responseHandler);
	}

	public static void getUserInfo(String token, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kGetUserInfo, data, YHConstants.kVersionOne);
		post(null, params, responseHandler);
	}

	public static void getAvatarImageUrl(String token, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kGetAvatar, data, YHConstants.kVersionOne);
		post(null, params, responseHandler);
	}

	public static void setAvatarImage(String token, Bitmap bitmap, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kSetAvatar, data, YHConstants.kVersionOne);

		// The bitmap is compressed to JPEG at quality 100 in memory and attached as the multipart
		// part file, next to the envelope field.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bitmapData = bos.toByteArray();
		ByteArrayInputStream bs = new ByteArrayInputStream(bitmapData);
		params.put("file", bs);
		post(null, params, responseHandler);
	}

	public static void setAvatarImage(String token, String imagePath, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kSetAvatar, data, YHConstants.kVersionOne);
		// If imagePath cannot be found, the trace is printed and the request is still posted with
		// the envelope but no file part.
		try {
			params.put("file", new File(imagePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		post(null, params, responseHandler);
	}

	public static void setGoalWeight(String token, Float goalWeight, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);
		data.put(YHConstants.kGoalWeight, goalWeight);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kSetGoalWeight, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void getGoalWeight(String token, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kGetGoalWeight, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void setScaleRecord(String token, HashMap<String, Object> record, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);
		// The record map is nested under kRecord inside data; setScaleRecords nests a list the
		// same way under kRecords.
		data.put(YHConstants.kRecord, record);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kRecordObject, YHConstants.kSetRecord, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void setScaleRecords(String token, ArrayList<HashMap<String, Object>> dataArray, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);
		data.put(YHConstants.kRecords, dataArray);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kRecordObject, YHConstants.kSetRecords, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void getScaleRecords(String token, Date sinceDate, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);

		// sinceDate is formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone, since
		// no zone is set on the formatter.
		SimpleDateFormat formatter = new SimpleDateFormat(YHConstants.DATE_TIME_FORMAT_STRING);
		String dateString = formatter.format(sinceDate);
		data.put(YHConstants.kSince, dateString);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kRecordObject, YHConstants.kGetRecordSince, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void checkToken(String token, JsonHttpResponseHandler responseHandler) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put(YHConstants.kToken, token);

		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kCheckToken, data, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void getAppVersion(JsonHttpResponseHandler responseHandler) {
		// Uses a different product and object from the user calls and sends no data or token.
		RequestParams params = assembleRequestParams(YHConstants.kHaski, YHConstants.kAndroidSystem, YHConstants.kGetVersion, null, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

	public static void getFlashImage(JsonHttpResponseHandler responseHandler) {
		// Sends neither data nor a token.
		RequestParams params = assembleRequestParams(YHConstants.kAirScale, YHConstants.kUserObject, YHConstants.kGetFlashImage, null, YHConstants.kVersionOne);

		post(null, params, responseHandler);
	}

}
