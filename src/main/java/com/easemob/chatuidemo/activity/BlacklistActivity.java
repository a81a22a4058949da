/*
 * setData rebuilds two parallel lists each time it runs: blacklist holds the SDK's user names, and
 * names holds the label shown at the same index, so a tapped position maps to both. The chosen
 * menu action runs on a worker thread. It goes first to the app's server through IpUtil and, only
 * on success, to the local SDK or contact map. The result is then shown and the list reloaded on
 * the UI thread.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callatro.jmk.BaseFragmentActivity;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.db.ConversationUserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.UserEntity;
import com.easemob.chatuidemo2.R;
import com.easemob.net.IpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "黑名单" screen: the users whose messages are blocked, named from ConversationUserDao
 * (MainActivity caches them there). A tap opens BlackContextMenu: type 1 takes the user off the
 * blacklist, type 2 follows them.
 */
public class BlacklistActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request code used to recognise BlackContextMenu's result.
	 */
	private static final int MENU = 1;
	private ListView list;
	private List<String> blacklist;
	private List<String> names = new ArrayList<String>();
	private ConversationUserDao dao;

	@Override
	protected void init() {
		dao = new ConversationUserDao(this);
	}

	@Override
	protected void initWeight() {
		setContentView(R.layout.activity_blacklist);
		((TextView) findViewById(R.id.title_name)).setText("黑名单");
		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.empty));
	}

	@Override
	protected void setListener() {
		findViewById(R.id.back).setOnClickListener(this);
		list.setOnItemClickListener(this);
	}

	@Override
	public void setData() {
		blacklist = EMContactManager.getInstance().getBlackListUsernames();
		names.clear();
		for (String username : blacklist) {
			UserEntity user = dao.getConservationUser(username);
			// Falls back to the raw user name when nothing is cached or the cached entry has no
			// login name.
			names.add(user != null && user.getLoginName() != null ? user.getLoginName() : username);
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivityForResult(new Intent(this, BlackContextMenu.class)
				.putExtra("nick", names.get(position))
				.putExtra("username", blacklist.get(position)), MENU);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled menu or any other request changes nothing.
		if (requestCode != MENU || resultCode != RESULT_OK) {
			return;
		}
		final String username = data.getStringExtra("username");
		// A missing type reads as 0, which matches neither action, so ok stays false and the toast
		// reports failure.
		final int type = data.getIntExtra("type", 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					if (type == 1) {
						ok = IpUtil.deleteBlack(YID, username);
						if (ok)
							EMContactManager.getInstance().deleteUserFromBlackList(username);
					} else if (type == 2) {
						ok = IpUtil.addContact(YID, username);
						Map<String, User> contacts = DemoApplication.getInstance().getContactList();
						// Contacts are keyed upper-case, so "ab12" is stored as "AB12" with an
						// empty User. If the map is not loaded yet, a server-side success is still
						// reported as success.
						if (ok && contacts != null)
							contacts.put(username.toUpperCase(), new User());
					}
				} catch (Exception e) {
					// Any exception leaves ok false.
					e.printStackTrace();
				}
				final boolean success = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BlacklistActivity.this, success ? "操作成功" : "操作失败",
								Toast.LENGTH_SHORT).show();
						setData();
					}
				});
			}
		}).start();
	}
}
