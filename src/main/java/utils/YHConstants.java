/*
 * Shared string and integer constants: the service's base URL, date patterns for SimpleDateFormat,
 * unit codes, and the key and value strings that YHCloudServiceClient writes into each request
 * envelope and data map. The strings are part of the wire format, so changing one changes what the
 * service receives.
 */
package utils;

public class YHConstants {

	public static final String TAG = "DEBUG_INFO";
	public static final String TAG_DEBUG = "YH_DEBUG";

	/**
	 * A mutable global flag; nothing in this class reads it.
	 */
	public static boolean networkDisabled = false;


	/**
	 * Not final, so it can be reassigned at runtime; YHCloudServiceClient reads it on every
	 * request to build the target URL.
	 */
	public static String BASE_URL = "https://service.example";

	/**
	 * Pattern used for the since field in getScaleRecords; changing it changes the date text the
	 * service must parse.
	 */
	public static final String DATE_TIME_FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_STRING = "yyyy-MM-dd";

	/**
	 * Display labels for weight units; the integer codes in WeightUnit are defined separately and
	 * not derived from these.
	 */
	public class WeightUnitString {
		public static final String WEIGHT_UNIT_KG = "kg";
		public static final String WEIGHT_UNIT_LB = "lbs";
	};

	/**
	 * Pound is 0 and kilogram 1, and HeightUnit uses the same numbering with the imperial unit as
	 * 0.
	 */
	public class WeightUnit {
		public static final int WEIGHT_UNIT_LB = 0;
		public static final int WEIGHT_UNIT_KG = 1;
	};

	public class HeightUnit {
		public final static int HEIGHT_UNIT_INCH = 0;
		public final static int HEIGHT_UNIT_CM = 1;
	}

	public class HeightUnitString {
		public final static String HEIGHT_UNIT_INCH = "inch";
		public final static String HEIGHT_UNIT_CM = "cm";
	}

	public static final String kFileNameOfSharedPreference = "shared_data";
	public static final String kIsLogin = "key_is_login";
	public static final String kCurrentUserEmail = "key_current_user_email";
	public static final String kCurrentLanguage = "current_language";
	public static final String kUserActionAdd = "add_new_user";

	public static final String kCurrentUnit = "currentUnit";
	public static final String kLatitude = "lat";
	public static final String kLongitude = "lng";

	public static final String kWeight = "weight";
	public static final String kGender = "gender";
	public static final String kTime = "time";
	public static final String kHeight = "height";
	public static final String kMuscle = "muscle";
	public static final String kWater = "water";
	public static final String kFat = "fat";
	public static final String kBone = "bone";
	public static final String kBirthday = "birthday";
	public static final String kLastSyncTime = "lastSyncTime";
	public static final String kConnectType = "connectType";
	public static final String kIsInput = "isInputed";
	public static final String kGoalWeight = "goalWeight";
	public static final String kIsRemoved = "isRemoved";

	/**
	 * Form field name that carries the whole JSON envelope in every request.
	 */
	public static final String kRequest = "req";
	public static final String kResponse = "rep";

	/**
	 * Envelope keys that assembleRequestParams fills for every request.
	 */
	public static final String kProduct = "product";
	public static final String kObject = "object";
	public static final String kAction = "action";
	public static final String kVersion = "version";
	public static final String kData = "data";

	public static final String kSignature = "signature";
	public static final String kTimestamp = "timestamp";

	/**
	 * Product values: kAirScale for user and record calls, and kHaski paired with kAndroidSystem
	 * for getAppVersion.
	 */
	public static final String kAirScale = "AirScale";
	public static final String kHaski = "Haski";
	public static final String kSystem = "System";
	public static final String kAndroidSystem = "Android";

	public static final String kUserObject = "User";
	public static final String kGuest = "Guest";
	
	public static final String kUserActionRegister = "Register";
	public static final String kUserActionLogin = "Login";

	public static final String kSuccess = "success";
	public static final String kCode = "code";

	public static final String kEmail = "email";
	public static final String kPassword = "password";
	public static final String kName = "name";
	public static final String kAvatarUrl = "url";
	public static final String kToken = "token";

	public static final String kGetAvatar = "GetAvatar";
	public static final String kSetAvatar = "SetAvatar";

	public static final String kChangePassword = "ChangePassword";
	/**
	 * Data keys for ChangePassword; both carry MD5 hashes rather than the plain passwords.
	 */
	public static final String kOldPassword = "oldpassword";
	public static final String kNewPassword = "newpassword";

	public static final String kResetPassword = "ResetPassword";

	public static final String kSetUserComment = "SetUserComment";
	public static final String kComment = "comment";
	public static final String kIpAddress = "ip";

	public static final String kCheckToken = "CheckToken";

	public static final String kSetUserInfo = "SetInfo";
	public static final String kGetUserInfo = "GetInfo";

	public static final String kSetGoalWeight = "SetGoalWeight";
	public static final String kGetGoalWeight = "GetGoalWeight";


	public static final String kGetVersion = "GetVersion";

	public static final String kGetFlashImage = "GetFlashImage";

	/**
	 * Protocol version sent in every envelope by YHCloudServiceClient.
	 */
	public static final String kVersionOne = "1.0";

	public static final String kRecordObject = "Record";

	/**
	 * Record actions; getScaleRecords sends kGetRecordSince together with the since key below.
	 */
	public static final String kGetRecords = "GetRecords";
	public static final String kSetRecords = "SetRecords";
	public static final String kSetRecord = "SetRecord";
	public static final String kGetRecordSince = "GetRecordSince";

	public static final String kRecord = "record";
	public static final String kRecords = "records";
	public static final String kSince = "since";
	
	public static final String AVATAR_IMAGE_DIR = "AirScaleImage";

}
