/*
 * Menu record that travels as a Parcelable. writeToParcel writes Id and eleven own fields in a
 * fixed order, and the Parcel constructor reads them back in that order. AddTime, IsShow and
 * drawable are not written, so they come back as 0 after a round trip. CREATOR is how Android
 * rebuilds instances.
 */
package cn.callatro.jmk.data.columns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 菜单
 * 
 */
public class MenuColumns extends BaseColu implements BaseColumns, Parcelable {

    public static final String MARK = "Mark";
    public static final String NAME = "Name";
    public static final String SHOWNAME = "ShowName";
    public static final String SORT = "Sort";
    public static final String ICON1 = "Icon1";
    public static final String ICON2 = "Icon2";
    public static final String BGCOLOR = "BgColor";
    public static final String VILLAGEID = "VillageId";
    public static final String ISREVIEW = "IsReview";
    public static final String TYPEID = "TypeId";
    /**
     * The key text is "NoticeType", while the matching field is named gonggaoid.
     */
    public static final String GONGGAOTYPEID = "NoticeType";

    public int Mark;
    public String Name;
    public String ShowName;
    public int Sort;
    public String Icon1;
    public String Icon2;
    public String BgColor;
    public long VillageId;
    public int IsReview;
    public long TypeId;
    public long gonggaoid;

    /**
     * drawable is not in the parcel, so any value set on the sender is lost and reads as 0 on the
     * receiving side.
     */
    public int drawable;

    /**
     * Two int codes, 1 and 2; nothing in this class checks any field against them.
     */
    public static final int SYCD = 1, YDCD = 2;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.Id);
        dest.writeInt(this.Mark);
        dest.writeString(this.Name);
        dest.writeString(this.ShowName);
        dest.writeInt(this.Sort);
        dest.writeString(this.Icon1);
        dest.writeString(this.Icon2);
        dest.writeString(this.BgColor);
        dest.writeLong(this.VillageId);
        dest.writeInt(this.IsReview);
        dest.writeLong(this.TypeId);
        dest.writeLong(this.gonggaoid);
    }

    /**
     * Mirrors writeToParcel field for field; a mismatch in type or order would misread every later
     * value.
     */
    public MenuColumns(Parcel in) {
        this.Id = in.readLong();
        this.Mark = in.readInt();
        this.Name = in.readString();
        this.ShowName = in.readString();
        this.Sort = in.readInt();
        this.Icon1 = in.readString();
        this.Icon2 = in.readString();
        this.BgColor = in.readString();
        this.VillageId = in.readLong();
        this.IsReview = in.readInt();
        this.TypeId = in.readLong();
        this.gonggaoid = in.readLong();
    }

    /**
     * Keeps a no-argument constructor available alongside the Parcel one.
     */
    public MenuColumns() {
        super();
    }

    /**
     * Static CREATOR required by Parcelable; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<MenuColumns> CREATOR = new Creator<MenuColumns>() {
        @Override
        public MenuColumns createFromParcel(Parcel source) {
            return new MenuColumns(source);
        }

        @Override
        public MenuColumns[] newArray(int size) {
            return new MenuColumns[size];
        }
    };
}
