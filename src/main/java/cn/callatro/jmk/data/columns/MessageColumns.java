/*
 * Message record with many public fields that also acts as a Parcelable. The parcel carries only
 * nine values: Id, TypeId, Mark, TypeName, SourceId, VillageId, Url, CreateYid and IsRenZheng.
 * Every other field, such as Title, Content, the counts, PublishTime, AddTime and IsShow, comes
 * back as null or 0 after unparceling. The write order and the read order must stay identical.
 */
package cn.callatro.jmk.data.columns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 所有消息表
 * 
 * 
 */
public class MessageColumns extends BaseColu implements BaseColumns,
        AddTimeColumns, Parcelable {

    public static final String TYPEID = "TypeId";
    public static final String MARK = "Mark";
    public static final String TYPENAME = "TypeName";
    public static final String TYPECOLOR = "TypeColor";
    public static final String SOURCEID = "SourceId";
    public static final String VILLAGEID = "VillageId";
    public static final String URL = "Url";
    public static final String TITLE = "Title";
    public static final String CONTENT = "Content";
    public static final String IMGLIST = "ImgList";
    public static final String CREATENAME = "CreateName";
    public static final String CREATEAVATAR = "CreateAvatar";
    public static final String CREATEYID = "CreateYid";
    public static final String ZANCOUNT = "ZanCount";
    public static final String REMARK = "Remark";
    public static final String PARTCOUNT = "PartCount";
    public static final String SHARECOUNT = "ShareCount";
    public static final String ISZAN = "IsZan";
    public static final String ISRENZHENG = "IsRenZheng";
    public static final String REPLYCOUNT = "ReplyCount";
    /**
     * PublishTime has its own key and field, separate from the inherited AddTime.
     */
    public static final String PUBLISHTIME = "PublishTime";

    public long TypeId;
    public int Mark;
    public String TypeName;
    public String TypeColor;
    public long SourceId;
    public long VillageId;
    public String Url;
    public String Title;
    public String Content;
    public String ImgList;
    public String CreateName;
    /**
     * Initialising to 0 matches the int default, so the initialiser changes nothing.
     */
    public int CreateAvatar = 0;
    public String CreateYid;
    public int ZanCount;
    public String Remark;
    public int PartCount;
    public int ShareCount;
    public int IsZan;
    public int IsRenZheng;
    public int ReplyCount;
    public long PublishTime;// 发布时间

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.Id);
        dest.writeLong(this.TypeId);
        dest.writeInt(this.Mark);
        dest.writeString(this.TypeName);
        dest.writeLong(this.SourceId);
        dest.writeLong(this.VillageId);
        dest.writeString(this.Url);
        dest.writeString(this.CreateYid);
        dest.writeInt(this.IsRenZheng);
    }

    /**
     * An explicit no-argument constructor is kept because the Parcel constructor would otherwise
     * remove the default one.
     */
    public MessageColumns() {
        super();
    }

    /**
     * Reads the nine values in the same order as writeToParcel; the fields it skips keep their
     * defaults.
     */
    public MessageColumns(Parcel in) {
        this.Id = in.readLong();
        this.TypeId = in.readLong();
        this.Mark = in.readInt();
        this.TypeName = in.readString();
        this.SourceId = in.readLong();
        this.VillageId = in.readLong();
        this.Url = in.readString();
        this.CreateYid = in.readString();
        this.IsRenZheng = in.readInt();
    }

    /**
     * Static CREATOR that Android uses to rebuild a MessageColumns from a Parcel or to allocate an
     * array of a given size.
     */
    public static final Parcelable.Creator<MessageColumns> CREATOR = new Creator<MessageColumns>() {
        @Override
        public MessageColumns createFromParcel(Parcel source) {
            return new MessageColumns(source);
        }

        @Override
        public MessageColumns[] newArray(int size) {
            return new MessageColumns[size];
        }
    };

}
