/*
 * Holds one weighing as readings that stay fixed after construction, plus an id and a sync flag
 * that can change, and turns it into the key/value map sent to the cloud service. The constructor
 * takes all fifteen values in field order. Only id and isSync have setters. recordToHashMap is the
 * only place where units change: the float readings become rounded tenths, while location, address
 * and flags pass through unchanged.
 */
package bean;

import java.util.Date;
import java.util.HashMap;

import utils.DateUtils;
import utils.YHConstants;

/**
 * One weighing: weight and bone in kg, fat, water and muscle in percent.
 */
public class Record {

    private int id;
    private int uid;
    private Date time;
    private float weight;
    private float fat;
    private float water;
    private float muscle;
    private float bone;
    /**
     * Kept as an int flag rather than a boolean; besides id, it is the only field that can change
     * after construction, through setIsSync.
     */
    private int isSync;
    private double longitude;
    private double latitude;
    private int isInput;
    private String ipAddress;
    private int connectType;
    private int isRemoved;

    public Record(int id, int uid, Date time, float weight, float fat, float water, float muscle, float bone,
                  int isSync, double longitude, double latitude, int isInput, String ipAddress,
                  int connectType, int isRemoved) {
        this.id = id;
        this.uid = uid;
        this.time = time;
        this.weight = weight;
        this.fat = fat;
        this.water = water;
        this.muscle = muscle;
        this.bone = bone;
        this.isSync = isSync;
        this.longitude = longitude;
        this.latitude = latitude;
        this.isInput = isInput;
        this.ipAddress = ipAddress;
        this.connectType = connectType;
        this.isRemoved = isRemoved;
    }

    public int getId() {
        return id;
    }

    /**
     * Lets the id be filled in after the object already exists.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public Date getTime() {
        return time;
    }

    public float getWeight() {
        return weight;
    }

    public float getFat() {
        return fat;
    }

    public float getWater() {
        return water;
    }

    public float getMuscle() {
        return muscle;
    }

    public float getBone() {
        return bone;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getIsInput() {
        return isInput;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getConnectType() {
        return connectType;
    }

    public int getIsRemoved() {
        return isRemoved;
    }

    /**
     * The record as the cloud service takes it: weight and composition in whole tenths, the time
     * as yyyy-MM-dd HH:mm:ss.
     */
    public HashMap<String, Object> recordToHashMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Math.round on a float returns an int, so a weight of 72.36 kg becomes 723.6 and then
        // 724; the four composition values are rounded to tenths the same way.
        map.put(YHConstants.kWeight, Math.round(weight * 10));
        map.put(YHConstants.kFat, Math.round(fat * 10));
        map.put(YHConstants.kWater, Math.round(water * 10));
        map.put(YHConstants.kMuscle, Math.round(muscle * 10));
        map.put(YHConstants.kBone, Math.round(bone * 10));
        // The time goes out as text in the shared date-time format, not as a Date object.
        map.put(YHConstants.kTime, DateUtils.getStringFromDate(time, YHConstants.DATE_TIME_FORMAT_STRING));
        // Location is put as an unrounded double, unlike the readings above.
        map.put(YHConstants.kLongitude, longitude);
        map.put(YHConstants.kLatitude, latitude);
        map.put(YHConstants.kIpAddress, ipAddress);
        // Flags and the connect type go out as given; id, uid and isSync are left out of the map.
        map.put(YHConstants.kIsInput, isInput);
        map.put(YHConstants.kConnectType, connectType);
        map.put(YHConstants.kIsRemoved, isRemoved);
        return map;
    }

    @Override
    public String toString() {
        // Leaves out the location, address, input, connect type and removed fields.
        return "Record{id=" + id + ", uid=" + uid + ", time=" + time + ", weight=" + weight + ", fat=" + fat
                + ", water=" + water + ", muscle=" + muscle + ", bone=" + bone + ", isSync=" + isSync + "}";
    }
}
