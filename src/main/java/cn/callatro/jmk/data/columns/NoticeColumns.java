/*
 * Notice record that travels as a Parcelable. Unlike the other Parcelable records here, it writes
 * the inherited Id, AddTime and IsShow as well as all nine of its own fields, so a full round trip
 * keeps every value.
 */
package cn.callatro.jmk.data.columns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * communities 在表中是1，0为啥也不是所以是系统公告
 * 
 */
public class NoticeColumns extends BaseColu implements BaseColumns,
        IsShowColumns, AddTimeColumns, Parcelable {

    /**
     * SYGG, GGLB and GGXQ are 0 to 2; SQ and WY are 1 and 2. Nothing in this class checks a field
     * against them.
     */
    public static final int SYGG = 0;
    public static final int GGLB = 1;
    public static final int GGXQ = 2;

    public static final int SQ = 1;
    public static final int WY = 2;

    public static final String NOTICETYPEID = "NoticeTypeId";
    public static final String TITLE = "Title";
    public static final String TYPENAME = "TypeName";
    public static final String CONTENT = "Content";
    public static final String VILLAGEID = "VillageId";
    public static final String ISHOMESHOW = "IsHomeShow";
    public static final String SYSTEMFLAG = "SystemFlag";
    public static final String EMPLOYID = "EmployId";
    public static final String REMARK = "Remark";

    public int NoticeTypeId;
    public String Title;
    public String TypeName;
    /**
     * 公告内容
     */
    public String Content;
    /**
     * 社区id
     */
    public int VillageId;
    /**
     * 是否在首页显示
     */
    public int IsHomeShow;
    /**
     * 是否是系统公告
     */
    public int SystemFlag;
    /**
     * 员工id
     */
    public int EmployId;
    /**
     * 备注
     */
    public String Remark;

    /**
     * Declared before the constructors; that is safe because the anonymous Creator only calls the
     * Parcel constructor when createFromParcel runs.
     */
    public static final Parcelable.Creator<NoticeColumns> CREATOR = new Parcelable.Creator<NoticeColumns>() {
        @Override
        public NoticeColumns createFromParcel(Parcel source) {
            return new NoticeColumns(source);
        }

        @Override
        public NoticeColumns[] newArray(int size) {
            return new NoticeColumns[size];
        }
    };

    /**
     * Keeps a no-argument constructor alongside the Parcel one.
     */
    public NoticeColumns() {
        super();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three inherited BaseColu fields go first, as long, long, int.
        dest.writeLong(Id);
        dest.writeLong(AddTime);
        dest.writeInt(IsShow);
        dest.writeInt(NoticeTypeId);
        dest.writeString(Title);
        dest.writeString(TypeName);
        dest.writeString(Content);
        dest.writeInt(VillageId);
        dest.writeInt(IsHomeShow);
        dest.writeInt(SystemFlag);
        dest.writeInt(EmployId);
        dest.writeString(Remark);
    }

    /**
     * Reads long, long, int, then int, String, String, String, int, int, int, int, String, which
     * is the order of writeToParcel.
     */
    public NoticeColumns(Parcel in) {
        Id = in.readLong();
        AddTime = in.readLong();
        IsShow = in.readInt();
        NoticeTypeId = in.readInt();
        Title = in.readString();
        TypeName = in.readString();
        Content = in.readString();
        VillageId = in.readInt();
        IsHomeShow = in.readInt();
        SystemFlag = in.readInt();
        EmployId = in.readInt();
        Remark = in.readString();
    }

}
