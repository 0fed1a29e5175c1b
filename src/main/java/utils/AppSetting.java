/*
 * Reads and writes the app settings in one private SharedPreferences file named after the app_name
 * string, with a getter and setter per key. Getters return 0, or an empty string for the device
 * address, when a key was never written. Each setter writes through one shared editor and commits
 * synchronously.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorrivio.android.airscale.R;

public class AppSetting {
    private SharedPreferences preferences = null;
    /**
     * Created once in the constructor and reused by every setter.
     */
    private SharedPreferences.Editor editor = null;

    /**
     * These keys are the stored names, so renaming one loses the value saved under the old name.
     */
    private String strUnit = "unit";
    private String strLanguage = "language";
    private String strSound = "sound";
    private String strWithDivice = "withDivice";
    private String strCurrentUserId = "currentUserId";
    private String strDeviceAddress = "deviceAddress";

    /**
     * The editor is kept open by the constructor; each setter commits its own change.
     */
    @SuppressLint("CommitPrefEdits")
    public AppSetting(Context context) {

        preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public int getUnit() {
        return preferences.getInt(strUnit, 0);
    }

    public void setUnit(int unit) {
        editor.putInt(strUnit, unit);
        editor.commit();
    }

    public int getLanguage() {
        return preferences.getInt(strLanguage, 0);
    }

    public void setLanguage(int language) {
        editor.putInt(strLanguage, language);
        editor.commit();
    }

    public int getSound() {
        return preferences.getInt(strSound, 0);
    }

    public void setSound(int sound) {
        editor.putInt(strSound, sound);
        editor.commit();
    }

    public int getWithDivice() {
        return preferences.getInt(strWithDivice, 0);
    }

    public void setWithDivice(int withDevece) {
        editor.putInt(strWithDivice, withDevece);
        editor.commit();
    }

    public int getCurrentUserId() {
        return preferences.getInt(strCurrentUserId, 0);
    }

    public void setCurrentUserId(int id) {
        editor.putInt(strCurrentUserId, id);
        editor.commit();
    }

    public String getDeviceAddress() {
        return preferences.getString(strDeviceAddress, "");
    }

    public void setDeviceAddress(String addr) {
        editor.putString(strDeviceAddress, addr);
        editor.commit();
    }
}
