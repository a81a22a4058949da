/*
 * House record that travels between Android components as a Parcelable. writeToParcel writes Id
 * and nine own fields in a fixed order, and the Parcel constructor reads them back in that same
 * order. AddTime and IsShow are not written, so a copy rebuilt from a parcel has both at 0.
 * CREATOR is the hook that Android uses to rebuild instances.
 */
package cn.callatro.jmk.data.columns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的房间
 * 
 */
public class HouseColumns extends BaseColu implements BaseColumns, Parcelable {

    public static final String IDENTITY = "Identity";
    public static final String HOUSENUM = "HouseNum";
    public static final String ADDRESS = "Address";
    public static final String HOUSEMEMBERCOUNT = "HouseMemberCount";
    public static final String HTYPE = "HType";
    public static final String HSIZE = "HSize";
    public static final String HID = "HId";
    public static final String VID = "VId";

    /**
     * Three int codes, 1 to 3; nothing in this class checks Identity against them.
     */
    public static final int YZ = 1, ZH = 2, JR = 3;

    public int Identity;
    public String HouseNum;
    public String Address;
    public int HouseMemberCount;
    public String HType;
    public String HSize;
    public String HId;
    // 外键 村id
    public long VId;
    public static final String TRUENAME = "";
    public String TrueName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.Id);
        dest.writeInt(this.Identity);
        dest.writeString(this.HouseNum);
        dest.writeString(this.Address);
        dest.writeInt(this.HouseMemberCount);
        dest.writeString(this.HType);
        dest.writeString(this.HSize);
        dest.writeString(this.HId);
        dest.writeLong(this.VId);
        dest.writeString(this.TrueName);
    }

    /**
     * Reads in exactly the order used by writeToParcel. The inherited AddTime and IsShow are not
     * in the stream and stay 0.
     */
    public HouseColumns(Parcel in) {
        this.Id = in.readLong();
        this.Identity = in.readInt();
        this.HouseNum = in.readString();
        this.Address = in.readString();
        this.HouseMemberCount = in.readInt();
        this.HType = in.readString();
        this.HSize = in.readString();
        this.HId = in.readString();
        this.VId = in.readLong();
        this.TrueName = in.readString();
    }

    /**
     * An explicit no-argument constructor is needed because declaring the Parcel constructor
     * removes the default one.
     */
    public HouseColumns() {
        super();
    }

    /**
     * Android looks up this static CREATOR field to unparcel the class; newArray returns an array
     * of nulls of the requested size.
     */
    public static final Parcelable.Creator<HouseColumns> CREATOR = new Creator<HouseColumns>() {
        @Override
        public HouseColumns createFromParcel(Parcel source) {
            return new HouseColumns(source);
        }

        @Override
        public HouseColumns[] newArray(int size) {
            return new HouseColumns[size];
        }
    };

}
