/*
 * Shows a new-friends list: initWeight builds five ContactFind entries locally and binds them
 * through a ContactFindAdapter to the list view, and the back button closes the screen.
 */
package cn.callatro.jmk.activity.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.callatro.jmk.BaseActivity;
import cn.callatro.jmk.R;
import cn.callatro.jmk.adapter.ContactFindAdapter;
import cn.callatro.jmk.data.ContactFind;

import java.util.ArrayList;
import java.util.List;

public class ContactFindActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView back;
    private ListView list;
    private TextView title_name;

    @Override
    protected void init() {

    }

    @Override
    protected void initWeight() {
        setContentView(R.layout.activity_contact_find);
        back = (ImageView) findViewById(R.id.back);
        list = (ListView) findViewById(R.id.list);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("新朋友");

        // Entries are generated in place, named name0 through name4, and each one has the same
        // description text.
        List<ContactFind> lists = new ArrayList<ContactFind>();
        ContactFind c;
        for (int i = 0; i < 5; i++) {
            c = new ContactFind();
            c.name = "name" + i;
            c.des = "请求添加好友";
            lists.add(c);
        }
        ContactFindAdapter contactFindAdapter = new ContactFindAdapter(this,lists);
        list.setAdapter(contactFindAdapter);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
    }

    /**
     * Back is the only view this class registers in setListener, so it is the only case with an
     * action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;

            default:
                break;
        }
    }

}
