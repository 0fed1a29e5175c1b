/*
 * Holds the app-wide settings and the current user's data for the whole process. On creation it
 * builds an AppSetting over the preferences file and a database accessor. loadSetting then copies
 * each stored value into a field, writes a default back for any value still unset, and applies the
 * chosen language to the app resources. Setters write to AppSetting first and then update the
 * field, so the cache and the stored values stay in step. setCurrentUser reloads the users and
 * that user's records from the database. Private helpers write and delete a per-user PNG under a
 * fixed cache directory.
 */
package utils;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import bean.Record;
import bean.SettingItems;
import bean.User;

import data.DatabaseOperator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AirscaleApplication extends Application {
    public static final String CACHE_DIRECTORY_APP = "/sdcard/.airscale/";
    public static final String CACHE_DIRECTORY_HEAD = "head/";
    public static final String CACHE_FILE_CAPTURE = "temp_capture.jpg";
    public static final String CACHE_FILE_CROP = "temp_crop.jpg";
    public static int pageIndex = 0;

    private AppSetting setting;
    private DatabaseOperator dbOperator;
    /**
     * Cached copies of the AppSetting values. AppSetting returns 0 for a key never written, and
     * loadSetting treats 0 as unset.
     */
    private int unit;
    private int language;
    private int sound;
    private int withDivice;
    private String deviceAddress;
    /**
     * Filled only by setCurrentUser, and read by getUserById; it stays null until setCurrentUser
     * runs.
     */
    private List<User> users;
    private User currentUser;
    private int currentUserId;
    private  ArrayList<Record> records;

    @Override
    public void onCreate() {
        super.onCreate();

        // setting must exist before loadSetting, which reads every field from it.
        setting = new AppSetting(this);
        dbOperator = new DatabaseOperator(this);
        loadSetting();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloading reapplies the stored language to the resources through updateLocaleConfig.
        loadSetting();
    }

    private void loadSetting() {
        unit = setting.getUnit();
        language = setting.getLanguage();
        sound = setting.getSound();
        withDivice = setting.getWithDivice();
        currentUserId = setting.getCurrentUserId();
        deviceAddress = setting.getDeviceAddress();

        // A stored value of 0 means "not set yet"; fall back to defaults
        if (unit == 0) {
            setUnit(SettingItems.UNIT_KG_CM);
        }

        if (language == 0) {
            // First run: the language is derived from the system locale, then stored and applied
            // in one step by setLanguage.
            setLanguage(getSystemLanguage());
        } else {
            // A language is already stored, so it is only applied to the resources.
            updateLocaleConfig();
        }

        if (sound == 0) {
          setSound(SettingItems.SOUND_NO);
        }

        if (withDivice == 0) {
            setWithDivice(SettingItems.WITH_DIVICE_NO);
        }

        if (currentUserId == 0) {
            // The default id 1 is written straight to setting rather than through setCurrentUser.
            // users, currentUser and records therefore stay null until setCurrentUser is called.
            currentUserId = 1;
            setting.setCurrentUserId(currentUserId);
        }
    }

    // Maps the system locale to the app's language code (see updateLocaleConfig)
    private int getSystemLanguage() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;

        int lan;
        // Chinese needs both language and country to match. For example zh_TW matches neither
        // branch and ends in the fallback below.
        if (locale.getLanguage().equals("zh") && locale.getCountry().equals("CN")) {
            lan = SettingItems.LANGUAGE_SIMPLE_CHINESE;
        } else if (locale.getLanguage().equals("zh") && locale.getCountry().equals("HK")) {
            lan = SettingItems.LANGUAGE_HK_CHINESE;
        } else if (locale.getLanguage().equals("en")) {
            lan = SettingItems.LANGUAGE_ENGLISH;
        } else if (locale.getLanguage().equals("ar")) {
            lan = SettingItems.LANGUAGE_ARABIC;
        } else if (locale.getLanguage().equals("de")) {
            lan = SettingItems.LANGUAGE_GREMAN;
        } else if (locale.getLanguage().equals("ru")) {
            lan = SettingItems.LANGUAGE_RUSSIAN;
        } else if (locale.getLanguage().equals("fr")) {
            lan = SettingItems.LANGUAGE_FRENCH;
        } else if (locale.getLanguage().equals("ko")) {
            lan = SettingItems.LANGUAGE_KOREAN;
        } else if (locale.getLanguage().equals("pt")) {
            lan = SettingItems.LANGUAGE_PORTUGUESE;
        } else if (locale.getLanguage().equals("ja")) {
            lan = SettingItems.LANGUAGE_JAPANESE;
        } else if (locale.getLanguage().equals("it")) {
            lan = SettingItems.LANGUAGE_ITALIAN;
        } else if (locale.getLanguage().equals("es")) {
            lan = SettingItems.LANGUAGE_SPANISH;
        } else {
            lan = SettingItems.LANGUAGE_SIMPLE_CHINESE;
        }

        return lan;
    }

    /**
     * Linear search over users, which setCurrentUser fills in. Returns null when no user has the
     * given id.
     */
    private User getUserById(int userId) {
        User user;

        // With duplicate ids, the first user in list order is returned.
        for (int i = 0;i < users.size(); i++) {
            user = users.get(i);
            if (user.getId() == userId) {
                return user;
            }
        }

        return null;
    }

    private void saveHead(int userId, Bitmap bmp) {
        if (bmp != null) {
            File dir = new File(CACHE_DIRECTORY_APP + CACHE_DIRECTORY_HEAD);
            // The file is named after the user id. For example, user 7 maps to
            // /sdcard/.airscale/head/7.png inside the directory built above.
            File file = new File(CACHE_DIRECTORY_APP + CACHE_DIRECTORY_HEAD + userId + ".png");
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream out = new FileOutputStream(file);
                // The stream opens in overwrite mode, so any earlier image for this user is
                // replaced.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A failure is only printed, and the caller gets no signal.
                e.printStackTrace();
            }
        }
    }

    private void deleteHead(int userId) {
        // Uses the same path rule as saveHead. A missing file is silently ignored.
        File file = new File(CACHE_DIRECTORY_APP + CACHE_DIRECTORY_HEAD + userId + ".png");

        if (file.exists()) {
            file.delete();
        }
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        // Each setter persists the value before updating the field.
        setting.setUnit(unit);
        this.unit = unit;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        setting.setLanguage(language);
        this.language = language;
        // Unlike the other setters, this one also applies the new language at once.
        updateLocaleConfig();
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        setting.setSound(sound);
        this.sound = sound;
    }

    public int getWithDivice() {
        return withDivice;
    }

    public void setWithDivice(int withDivice) {
        setting.setWithDivice(withDivice);
        this.withDivice = withDivice;
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        // No default is written for the address. When it was never set, AppSetting returns an
        // empty string.
        setting.setDeviceAddress(deviceAddress);
        this.deviceAddress = deviceAddress;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * The user list is read from the database first. The id, the matching user (null if unknown)
     * and the stored id are updated together. The record list is then reloaded from the database
     * for the same id.
     */
    public void setCurrentUser(int currentUserId) {
        users = dbOperator.getUsers();
        this.currentUserId = currentUserId;
        this.currentUser = getUserById(currentUserId);
        setting.setCurrentUserId(currentUserId);

        records = dbOperator.getRecordsOfUser(currentUserId);
    }

    public void updateLocaleConfig() {
        Locale locale;

        // Turns the stored code back into a Locale with a fixed country per language. For example,
        // a device on pt_BR yields LANGUAGE_PORTUGUESE in getSystemLanguage, which is applied here
        // as pt_PT.
        switch (language) {
            case SettingItems.LANGUAGE_SIMPLE_CHINESE:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case SettingItems.LANGUAGE_HK_CHINESE:
                locale = new Locale("zh", "HK");
                break;
            case SettingItems.LANGUAGE_ITALIAN:
                locale = new Locale("it", "IT");
                break;
            case SettingItems.LANGUAGE_SPANISH:
                locale = new Locale("es", "ES");
                break;
            case SettingItems.LANGUAGE_JAPANESE:
                locale = new Locale("ja", "JP");
                break;
            case SettingItems.LANGUAGE_KOREAN:
                locale = new Locale("ko", "KR");
                break;
            case SettingItems.LANGUAGE_GREMAN:
                locale = new Locale("de", "DE");
                break;
            case SettingItems.LANGUAGE_ARABIC:
                locale = new Locale("ar", "EG");
                break;
            case SettingItems.LANGUAGE_FRENCH:
                locale = new Locale("fr", "FR");
                break;
            case SettingItems.LANGUAGE_RUSSIAN:
                locale = new Locale("ru", "RU");
                break;
            case SettingItems.LANGUAGE_PORTUGUESE:
                locale = new Locale("pt", "PT");
                break;
            case SettingItems.LANGUAGE_ENGLISH:
                locale = Locale.ENGLISH;
                break;

            // An unknown code falls back to simplified Chinese, matching getSystemLanguage.
            default:
              locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // Changes the Configuration object of the app resources in place. updateConfiguration then
        // makes resources looked up later use the new locale.
        config.locale = locale;
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
    }
}
