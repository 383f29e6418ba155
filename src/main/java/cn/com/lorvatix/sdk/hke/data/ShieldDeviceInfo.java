/*
 * Immutable device identity of ID, name and type that can be sent through an Android Parcel. The
 * write order in writeToParcel, ID, name, then type, must match the read order in the Parcel
 * constructor.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 表示盾设备信息的类，包含设备的唯一标识、名称以及类型。
 * <p>
 * 此类用于存储和传递与盾设备相关的基本信息，例如设备ID、名称和类型。
 */
public final class ShieldDeviceInfo implements Parcelable {
    public final String deviceId; // 设备ID
    public final String deviceName; // 设备名称
    public final int deviceType; // 设备类型

    @Keep
    public ShieldDeviceInfo(String deviceId, String deviceName, int deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings are written before the int, and the Parcel constructor reads them in the
        // same order.
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(deviceType);
    }

    /**
     * Null strings written by writeString come back as null.
     */
    public ShieldDeviceInfo(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        deviceType = in.readInt();
    }

    public static final Creator<ShieldDeviceInfo> CREATOR = new Creator<ShieldDeviceInfo>() {
        @Override
        public ShieldDeviceInfo createFromParcel(Parcel in) {
            return new ShieldDeviceInfo(in);
        }

        @Override
        public ShieldDeviceInfo[] newArray(int size) {
            return new ShieldDeviceInfo[size];
        }
    };
}
