/*
 * Integer codes for app settings: current user, whether an Android device is connected, unit,
 * sound and language. Groups reuse the same numbers, so a value must be read against its setting.
 */
package bean;

public class SettingItems {

    /**
     * The only constant here at 0; every other code starts at 1.
     */
    public static final int CURRENT_USER_ID = 0;

    //设置是否连接了安卓设备
    public static final int WITH_DIVICE_NO = 1;
    public static final int WITH_DIVICE_ANDROID = 2;

    //UNIT 返回指令
    public static final int UNIT_KG_CM = 1;
    //UNIT磅ft
    public static final int UNIT_LB_FT = 2;


    //SOUND 返回指令
    public static final int SOUND_NO = 1;// 静音
    /**
     * Codes 2 to 6 each pick a sound; code 1 above means silent.
     */
    public static final int SOUND_OLD_POINTER = 2;
    public static final int SOUND_COUNT_DOWN = 3;
    public static final int SOUND_CAR = 4;
    public static final int SOUND_ENGINE = 5;
    public static final int SOUND_PLANE = 6;

    //以下是language
    public static final int LANGUAGE_SIMPLE_CHINESE = 1;//zh_CN
    /**
     * Language codes run from 1 to 12, and the trailing comments give each one's locale tag.
     */
    public static final int LANGUAGE_ENGLISH = 2;//en
    public static final int LANGUAGE_ITALIAN = 3;//it
    public static final int LANGUAGE_SPANISH = 4;//es
    public static final int LANGUAGE_JAPANESE = 5;//ja
    public static final int LANGUAGE_KOREAN = 6;//ko
    public static final int LANGUAGE_GREMAN = 7;//de
    public static final int LANGUAGE_ARABIC = 8;//ar //阿拉伯语
    public static final int LANGUAGE_FRENCH = 9;//fr// 法语
    public static final int LANGUAGE_RUSSIAN = 10;//ru //俄语
    public static final int LANGUAGE_PORTUGUESE = 11;//pt// 葡萄牙语
    public static final int LANGUAGE_HK_CHINESE = 12;//zh_HK

}
