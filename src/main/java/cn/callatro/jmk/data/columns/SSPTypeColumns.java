/*
 * Parcelable record holding Mark, Name, ShowName, VillageId and IsReview plus the inherited Id.
 * The key constants name the matching server fields. The parcel constructor reads the values in
 * the exact order that writeToParcel writes them.
 */
package cn.callatro.jmk.data.columns;

import android.os.Parcel;
import android.os.Parcelable;

public class SSPTypeColumns extends BaseColu implements BaseColumns, Parcelable {
	public static final String MARK = "Mark";
	public static final String NAME = "Name";
	public static final String SHOWNAME = "ShowName";
	public static final String VILLAGEID = "VillageId";
	public static final String ISREVIEW = "IsReview";
	public int Mark;
	public String Name;
	public String ShowName;
	public long VillageId;
	public int IsReview;

	/**
	 * Lets Android rebuild instances from a Parcel through the parcel constructor and allocate
	 * typed arrays of a given size.
	 */
	public static final Parcelable.Creator<SSPTypeColumns> CREATOR = new Parcelable.Creator<SSPTypeColumns>() {
		@Override
		public SSPTypeColumns createFromParcel(Parcel source) {
			return new SSPTypeColumns(source);
		}

		@Override
		public SSPTypeColumns[] newArray(int size) {
			return new SSPTypeColumns[size];
		}
	};

	public SSPTypeColumns() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(Id);
		dest.writeInt(Mark);
		dest.writeString(Name);
		dest.writeString(ShowName);
		dest.writeLong(VillageId);
		dest.writeInt(IsReview);
	}

	/**
	 * Reads six values in writeToParcel's order and types: long, int, string, string, long, int.
	 * Adding or moving a field on only one side would shift every later read.
	 */
	public SSPTypeColumns(Parcel in) {
		Id = in.readLong();
		Mark = in.readInt();
		Name = in.readString();
		ShowName = in.readString();
		VillageId = in.readLong();
		IsReview = in.readInt();
	}

}
