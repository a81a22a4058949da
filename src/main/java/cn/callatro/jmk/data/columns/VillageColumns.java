/*
 * Parcelable community record. Key constants name the server fields, and public fields hold their
 * values. The parcel constructor and writeToParcel move sixteen values in one fixed order,
 * including IsShow and AddTime, which are not declared in this class.
 */
package cn.callatro.jmk.data.columns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 小区
 */
public class VillageColumns extends BaseColu implements BaseColumns, AddTimeColumns, IsShowColumns, Parcelable {
	public static final String ADDRESS = "Address";
	public static final String LOGO = "Logo";
	public static final String MOBILE = "Mobile";
	public static final String VNAME = "VName";
	public static final String VID = "Vid";
	public static final String CITYID = "CityId";
	public static final String PROCESSSETTING = "ProcessSetting";
	public static final String PROFANITY = "Profanity";
	public static final String YID = "Yid";
	public static final String STATEID = "StateId";
	public static final String ZCITY = "ZCity";
	/**
	 * LIST and BD share 0, and BIND and LL share 1, so an int holding 0 or 1 matches both names of
	 * its pair; HISTORY is 2.
	 */
	public static final int LIST = 0;
	public static final int HISTORY = 2;
	public static final int BD = 0;
	public static final int BIND = 1;
	public static final int LL = 1;
	public static final String SQID="SQId";
	public String VName;
	public String Vid;
	public String Mobile;
	public String Address;
	public String Logo;
	public String Profanity;
	public String Yid;
	public long StateId;
	public String ZCity;
	public String SQId;
	/**
	 * flag has no key constant but is carried in the parcel between ZCity and SQId.
	 */
	public int flag;
	public static final Parcelable.Creator<VillageColumns> CREATOR = new Parcelable.Creator<VillageColumns>() {
		@Override
		public VillageColumns createFromParcel(Parcel source) {
			return new VillageColumns(source);
		}

		@Override
		public VillageColumns[] newArray(int size) {
			return new VillageColumns[size];
		}
	};

	public VillageColumns() {
		super();
	}

	/**
	 * Reads the sixteen values in the same order and types that writeToParcel writes them; any
	 * change on one side must be repeated on the other, or every later read takes the wrong value.
	 * CityId and ProcessSetting already hold -1 from their initializers when this body runs, and
	 * the reads then overwrite them.
	 */
	public VillageColumns(Parcel in) {
		Id = in.readLong();
		VName = in.readString();
		Vid = in.readString();
		Mobile = in.readString();
		Address = in.readString();
		Logo = in.readString();
		CityId = in.readLong();
		Profanity = in.readString();
		ProcessSetting = in.readInt();
		IsShow = in.readInt();
		AddTime = in.readLong();
		Yid = in.readString();
		StateId = in.readLong();
		ZCity = in.readString();
		flag = in.readInt();
		SQId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the values in the order the parcel constructor reads them: Id first, then the strings
	 * and numbers, ending with flag and SQId.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(Id);
		dest.writeString(VName);
		dest.writeString(Vid);
		dest.writeString(Mobile);
		dest.writeString(Address);
		dest.writeString(Logo);
		dest.writeLong(CityId);
		dest.writeString(Profanity);
		dest.writeInt(ProcessSetting);
		dest.writeInt(IsShow);
		dest.writeLong(AddTime);
		dest.writeString(Yid);
		dest.writeLong(StateId);
		dest.writeString(ZCity);
		dest.writeInt(flag);
		dest.writeString(SQId);
	}

	/**
	 * Objects built with the no-arg constructor start with -1 here, not 0. Java runs these
	 * initializers before any constructor body, even though they are declared below the
	 * constructors.
	 */
	public long CityId = -1;
	public int ProcessSetting = -1;
}
