/*
 * Immutable pair of counts, total and failed, that can be sent through an Android Parcel. The two
 * ints are written and read in the same order.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * {@link ShieldStatistics} 用于表示与盾相关的统计信息，包括总次数和错误次数。
 */
public class ShieldStatistics implements Parcelable {
    /**
     * Nothing ties failedCount to totalCount, so neither value is checked or bounded.
     */
    public final int totalCount; // 总次数
    public final int failedCount; // 错误或失败次数

    @Keep
    public ShieldStatistics(int totalCount, int failedCount) {
        this.totalCount = totalCount;
        this.failedCount = failedCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // totalCount goes first. Swapping these two lines without swapping the reads would
        // exchange the counts.
        dest.writeInt(totalCount);
        dest.writeInt(failedCount);
    }

    public ShieldStatistics(Parcel in) {
        totalCount = in.readInt();
        failedCount = in.readInt();
    }

    public static final Creator<ShieldStatistics> CREATOR = new Creator<ShieldStatistics>() {
        @Override
        public ShieldStatistics createFromParcel(Parcel in) {
            return new ShieldStatistics(in);
        }

        @Override
        public ShieldStatistics[] newArray(int size) {
            return new ShieldStatistics[size];
        }
    };
}
