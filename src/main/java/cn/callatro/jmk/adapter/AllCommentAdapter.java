/*
 * Binds comments to rows showing the author's avatar, name and relative time, the comment body and
 * a quoted line. getReplay builds the quoted line as styled text according to the comment type.
 * getView shows the quote marker for types 2 and 3, hides it for type 1 and blanks the quote for
 * any other type. The avatar size is read once in the constructor.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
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
import cn.callatro.jmk.data.columns.CommentColumns;
import cn.callatro.jmk.utils.DateUtils;
import cn.callatro.jmk.utils.IpUtil;

import java.util.List;

public class AllCommentAdapter extends BaseAdapter {

	List<CommentColumns> lists;
	Context context;

	public AllCommentAdapter(Context context, List<CommentColumns> lists,ImageLoader loader) {
		super();
		this.lists = lists;
		this.context = context;
		this.loader = loader;
		
		// The pixel size is reused for both width and height in every avatar URL.
		avatar = context.getResources().getDimensionPixelOffset(R.dimen.avatar_wh);
	}

	LayoutInflater inflater;
	ImageLoader loader;
	int avatar ;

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
		// The row id is the comment's Id field.
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (context == null) {
			context = parent.getContext();
		}
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_comment, null);
			holder.commentAvatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			holder.oldcontent = (TextView)convertView
					.findViewById(R.id.content1);
			
			holder.content = (TextView) convertView
					.findViewById(R.id.content);
			holder.commentName = (TextView) convertView.findViewById(R.id.name2);
			holder.commentTime = (TextView) convertView
					.findViewById(R.id.time2);
			
			holder.yinyong = (TextView)convertView.findViewById(R.id.yinyong);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentColumns item = lists.get(position);
		// Empty or null names and bodies are set to "" so a recycled row does not keep the
		// previous comment's text.
		if(!TextUtils.isEmpty(item.CreateName)){
			holder.commentName.setText(item.CreateName);
		}else{
			holder.commentName.setText("");
		}
		
		if (item.CreateAvatar > 0) {
			String avatarString = String.format(
					IpUtil.YH_API + "/Common/ImgLoad.ashx?w=%s&h=%s&mediaid=%s",
					avatar, avatar, item.CreateAvatar);
			loader.DisplayImage(avatarString, holder.commentAvatar, false);
		} else {
			// A comment with no positive avatar id gives the loader an empty URL.
			loader.DisplayImage("", holder.commentAvatar, false);
		}
		
		holder.commentTime.setText(DateUtils.getTimeDisplay(item.AddTime, context,false));

		if(!TextUtils.isEmpty(item.Content)){
			holder.content.setText(item.Content);
		}else{
			holder.content.setText("");
		}
		
		// Set before the switch so the default case can blank it again for unknown types.
		holder.oldcontent.setText(getReplay(item,item.Type));

		switch(item.Type)
		{
		case 1://普通评论
			holder.yinyong.setVisibility(View.GONE);
			break;
		case 2://回复评论
			holder.yinyong.setVisibility(View.VISIBLE);
			break;
		case 3://回复@评论
			holder.yinyong.setVisibility(View.VISIBLE);
			break;
		// Unknown types hide the marker and clear the quote, which getReplay has already made
		// empty.
		default:
			holder.yinyong.setVisibility(View.GONE);
			holder.oldcontent.setText("");
			break;
		}
		
		return convertView;
	}

	/**
	 * Builds the quote text. Type 1 is OldContent alone. Type 2 is ReplyName, a colon and
	 * OldContent, with the name in orange. Type 3 is ReplyName, the two-character word 回复,
	 * OldName, a colon and OldContent, with both names in orange.
	 */
	private SpannableString getReplay(CommentColumns item, int type) {
		SpannableString sp3 = null;
		switch(type)
		{
		case 1:
			sp3 = new SpannableString(item.OldContent);
			break;
		case 2:
			// For ReplyName "AB" and OldContent "hi" this gives "AB:hi" and colours characters 0
			// to 2.
			String s = item.ReplyName+":"+item.OldContent;//(评论人:内容)
			sp3 = new SpannableString(s);
			sp3.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.orange)), 0, item.ReplyName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case 3:
			String s3 = item.ReplyName+"回复"+item.OldName+":"+item.OldContent;//（新评论人回复原评论人）
			sp3 = new SpannableString(s3);
			sp3.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.orange)), 0, item.ReplyName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The second span skips ReplyName plus the two characters of 回复; with ReplyName "AB"
			// and OldName "CD" it colours characters 4 to 6 of "AB回复CD:hi".
			sp3.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.orange)), item.ReplyName.length()+2, item.ReplyName.length()+2+item.OldName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		default:
			// Any other type yields empty text rather than null, so setText always gets a value.
			sp3 = new SpannableString("");
			break;
		}
		return sp3;
	}


	public class ViewHolder {
		public ImageView commentAvatar;
		public TextView commentName;
		public TextView commentTime;
		public TextView content;
		public TextView oldcontent;
		public TextView yinyong;
	}

}
