/*
 * Binds CardPacket coupons into list rows. Each row shows a type label from CouponType, the price
 * with a yuan sign, the name, a dotted start–end validity range, an optional description, and a
 * state icon whose look comes from enabled and selected flags set from status. The ViewHolder is
 * stored in the row's tag so lookups run once per inflated view.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.CardPacket;
import cn.callatro.jmk.utils.DateUtils;

import java.util.List;

public class CardPacketAdapter extends ArrayAdapter<CardPacket> {

    LayoutInflater inflater;

    public CardPacketAdapter(Context context, int resource, List<CardPacket> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
    }

    public static class ViewHolder {
        public TextView type;
        public TextView price;
        public TextView name;
        public TextView time;
        public TextView intro;
        public ImageView state;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with the parent and false applies the parent's layout params without attaching
        // the view.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.adapter_cardpacket, parent, false);
        // A freshly inflated view has no tag, so a null holder means the child views must be
        // looked up.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.intro = (TextView) convertView.findViewById(R.id.intro);
            holder.state = (ImageView)convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        }
        CardPacket item = getItem(position);
        
        // A CouponType other than 1 or 2 clears the type text, so a recycled row does not keep
        // the previous label.
        if(item.CouponType==1){
            holder.type.setText("代金券");
        }else if(item.CouponType==2){
            holder.type.setText("优惠券");
        }else{
            holder.type.setText("");
        }
        
        holder.price.setText("￥"+item.Price);
        holder.name.setText(item.CouponName);
        // The validity line puts a fixed label and a newline before both dates, each formatted by
        // DateUtils.getDotDate.
        holder.time.setText("使用期限：\n"+DateUtils.getDotDate(item.StartDate)+"-"+DateUtils.getDotDate(item.EndDate));
        // TextUtils.isEmpty treats null and "" alike, and both hide the description row.
        if(!TextUtils.isEmpty(item.Description)){
            holder.intro.setText(item.Description);
            holder.intro.setVisibility(View.VISIBLE);
        }else{
            holder.intro.setVisibility(View.GONE);
        }
        // status 1 gives enabled and not selected, 2 gives enabled and selected, and 3 gives
        // disabled and not selected. Any other value keeps whatever state the
        // recycled view had.
        if(item.status==2){
            holder.state.setEnabled(true);
            holder.state.setSelected(true);
        }else if(item.status==3){
            holder.state.setEnabled(false);
            holder.state.setSelected(false);
        }else if(item.status==1){
            holder.state.setEnabled(true);
            holder.state.setSelected(false);
        }
        return convertView;
    }
}
