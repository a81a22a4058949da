/*
 * Shows a contact's detail screen with two full-screen popups anchored to the container view: an
 * operations menu opened from the title's more button, and a confirmation dialog whose message is
 * rewritten before each show. One onClick switch handles every view registered in setListener,
 * routing popup actions through enable and enablepop1, where true dismisses and false shows.
 * initWeight must run before setListener, because setListener reads pop1 and popView, which
 * initWeight inflates. The dial button opens the dialer with the number read from the phone text.
 */
package cn.callatro.jmk.activity.chat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;

public class ContactDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Confirmation popup built on popView; its text view is set by the delete and heimingdan cases
     * before it is shown.
     */
    private PopupWindow popupWindow;
    private View popView;
    /**
     * Operations popup built on pop1, holding the beizhu, heimingdan, xingbiao, delete and cancel1
     * views.
     */
    private PopupWindow popwindow1;
    private View pop1;
    private TextView phone;

    @Override
    protected void init() {
    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_contact_detail);
        TextView title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("详细资料");
        TextView send = (TextView) findViewById(R.id.send);
        send.setText("发消息");
        phone = (TextView)findViewById(R.id.phone);
        popView = LayoutInflater.from(this).inflate(
                R.layout.popwindow, null);
        // Match-parent size covers the whole window, and the true flag makes the popup focusable
        // while shown.
        popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // Fully transparent color (alpha 0), shared by both popups so only their inflated layouts
        // are visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);

        pop1 = LayoutInflater.from(this).inflate(
                R.layout.popwindow_chat_contact_operate, null);
        popwindow1 = new PopupWindow(pop1, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popwindow1.setBackgroundDrawable(dw);

    }

    @Override
    protected void setListener() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.title_more).setOnClickListener(this);
        findViewById(R.id.dial).setOnClickListener(this);

        pop1.findViewById(R.id.beizhu).setOnClickListener(this);
        pop1.findViewById(R.id.heimingdan).setOnClickListener(this);
        pop1.findViewById(R.id.xingbiao).setOnClickListener(this);
        pop1.findViewById(R.id.delete).setOnClickListener(this);
        pop1.findViewById(R.id.cancel1).setOnClickListener(this);

        // Both ok and cancel close the confirmation popup through enable(true).
        popView.findViewById(R.id.ok).setOnClickListener(this);
        popView.findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                enable(true);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.title_more:
                enablepop1(false);
                break;
            case R.id.delete:
                ((TextView) popView.findViewById(R.id.text)).setText("确认删除该好友？");
                enable(false);
                break;
            case R.id.send:
                finish();
                break;
            case R.id.dial:
                // ACTION_DIAL only opens the dialer with the number filled in; a phone text of "
                // 138 " is trimmed to give tel:138.
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone.getText().toString().trim()));
                startActivity(intent);
                break;
            case R.id.cancel:
                enable(true);
                break;
            case R.id.heimingdan:
                ((TextView) popView.findViewById(R.id.text)).setText("确认将好友加入黑名单？");
                enable(false);
                break;
            case R.id.cancel1:
                enablepop1(true);
                break;
            default:
                break;
        }
    }

    /**
     * A true flag dismisses the confirmation popup; false shows it centered on the container view
     * with zero offset.
     */
    private void enable(boolean flag) {
        if (flag) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation((View) findViewById(R.id.container),
                    Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Same show and dismiss rule as enable, applied to the operations popup.
     */
    private void enablepop1(boolean flag) {
        if (flag) {
            popwindow1.dismiss();
        } else {
            popwindow1.showAtLocation((View) findViewById(R.id.container),
                    Gravity.CENTER, 0, 0);
        }
    }
}
