/*
 * Lists comments. Each row shows the author, a relative time, the content (replies get a coloured
 * "回复name:" prefix), an avatar loaded by media id, and a certification badge. Tapping the avatar
 * opens a chat with the author unless yid is empty or the author is yid itself. Tapping reply
 * passes the comment id, author yid and name to the Reply callback set through setReply.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.cache.ImageLoader;
import cn.callatro.jmk.data.columns.MessageCommentListColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.IpUtil;
import cn.callatro.jmk.utils.RenZhengUtils;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    List<MessageCommentListColumns> lists;

    LayoutInflater inflater;

    ImageLoader loader;

    Context context;

    /**
     * Avatar size in pixels, sent as both width and height in the image URL.
     */
    int avatar;

    String yid;

    public CommentAdapter(List<MessageCommentListColumns> lists, ImageLoader loader, Context context,
                          String yid) {
        this.context = context;
        this.lists = lists;
        this.loader = loader;
        this.yid = yid;
        this.avatar = context.getResources().getDimensionPixelOffset(R.dimen.avatar_wh);
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are comment Ids, not positions.
        return lists.get(position).Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageCommentListColumns item = lists.get(position);
        // Context and inflater are filled lazily from the parent if they are missing.
        if (context == null)
            context = parent.getContext();
        if (inflater == null)
            inflater = LayoutInflater.from(context);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_comment_1, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.list_item_avatar);
            holder.name1 = (TextView) convertView.findViewById(R.id.name1);
            holder.time1 = (TextView) convertView.findViewById(R.id.time1);
            holder.content1 = (TextView) convertView.findViewById(R.id.content1);
            holder.reply = (TextView) convertView.findViewById(R.id.reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the name and time the same way and differ only in how the content is
        // built.
        if (item.IsReply == 0) {
            holder.name1.setText(item.CreateName);
            holder.time1.setText(DateUtils.getTimeDisplay(item.AddTime, context, false));
            holder.content1.setText(item.Content);

        } else {
            holder.name1.setText(item.CreateName);
            holder.time1.setText(DateUtils.getTimeDisplay(item.AddTime, context, false));
            holder.content1.setText(getReplay(item));

        }

        // Example: avatar 80 and CreateAvatar 123 give ...ImgLoad.ashx?w=80&h=80&mediaid=123. A
        // zero or negative id sends an empty URL to the loader instead.
        if (item.CreateAvatar > 0) {
            String pic_url = String.format(IpUtil.YH_API + "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s", avatar, avatar,
                    item.CreateAvatar);
            holder.avatar.setTag(pic_url);
            loader.DisplayImage(pic_url, holder.avatar, false);
        }else{
            loader.DisplayImage("", holder.avatar, false);
        }

        if (item.IsRenZheng == 1) {
            RenZhengUtils.setRZ(holder.name1, R.drawable.renzheng);
        } else {
            RenZhengUtils.setRZ(holder.name1, 0);
        }

        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chat user id is lowercased before it is passed to ChatActivity.
                if ((!TextUtils.isEmpty(yid)) && !item.CreateYid.equals(yid)) {
                    context.startActivity(new Intent(context, ChatActivity.class).putExtra("userId",
                            item.CreateYid.toLowerCase()));
                }

            }

        });

        holder.reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no callback set, tapping reply does nothing.
                if (reply != null) {
                    reply.relay(item.Id, item.CreateYid, item.CreateName);
                }

            }
        });

        return convertView;
    }

    /**
     * Builds "回复" + ReplyName + ":" + Content and colours the first two chars gray, the name
     * orange and the colon gray, leaving the content in the default colour. Example: a name "Ann"
     * gives gray 0–2, orange 2–5 and gray 5–6.
     */
    private SpannableString getReplay(MessageCommentListColumns item) {
        String s = "回复" + item.ReplyName + ":" + item.Content;

        SpannableString sp = new SpannableString(s);

        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray)), 0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 2,
                2 + item.ReplyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray)), 2 + item.ReplyName.length(),
                2 + item.ReplyName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

    public Reply reply;

    public void setReply(Reply reply) {
        this.reply = reply;
    }

    /**
     * Callback invoked with the replied-to comment id, the author's yid and the author's display
     * name.
     */
    public interface Reply {
        public void relay(long id, String yid, String name);
    }

    public class ViewHolder {

        public ImageView avatar;
        public TextView name1;
        public TextView content1;
        public TextView time1;
        public TextView reply;

    }

}
