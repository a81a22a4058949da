/*
 * Shows the signed-in user's followed contacts, reloading them from the server on a background
 * thread each time the fragment resumes. refresh fetches the list, sorts it by header and maps
 * each entry to a Customer row for ContactAdapter. On the UI thread it then replaces the users
 * field and the adapter in one step, so a row position is also an index into users. A tap opens
 * ChatActivity for that row. A long press opens ContactContextMenu for a result; onActivityResult
 * then runs the chosen unfollow or block on a worker thread, shows a toast with the outcome and
 * refreshes.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.callatro.jmk.BaseFragmentActivity;
import cn.callatro.jmk.adapter.ContactAdapter;
import cn.callatro.jmk.data.Customer;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.domain.UserEntity;
import com.easemob.chatuidemo2.R;
import com.easemob.net.IpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 我关注的人：每次显示时从服务器读取关注列表，按首字母分组排列。点一下与其聊天，长按打开
 * ContactContextMenu：type 1 取消关注，2 拉黑
 */
public class ContactlistFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Request code for ContactContextMenu; onActivityResult ignores results carrying any other
	 * code.
	 */
	private static final int MENU = 1;
	private ListView listView;
	/**
	 * Entities behind the rows now shown, in row order; both click handlers index it by list
	 * position.
	 */
	private List<UserEntity> users = new ArrayList<UserEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(R.layout.fragment_contact_list, container, false);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		new Thread(new Runnable() {
			public void run() {
				// The network call runs off the main thread. A null result becomes an empty list,
				// so the sort and mapping still run and the list ends up empty.
				List<UserEntity> found = IpUtil.getContactList(BaseFragmentActivity.YID);
				final List<UserEntity> sorted = found != null ? found : new ArrayList<UserEntity>();
				// Orders entries by their header string, for example "A" before "B", so contacts
				// sharing an initial sit next to each other.
				Collections.sort(sorted, new Comparator<UserEntity>() {
					public int compare(UserEntity a, UserEntity b) {
						return a.getHeader().compareTo(b.getHeader());
					}
				});
				// The adapter only gets name, header and avatar; the click handlers read the full
				// entities from users instead.
				final List<Customer> contacts = new ArrayList<Customer>();
				for (UserEntity user : sorted) {
					Customer contact = new Customer();
					contact.name = user.getLoginName();
					contact.header = user.getHeader();
					contact.avatar = user.getHeadImage();
					contacts.add(contact);
				}
				// The fragment may have been detached while the fetch ran. The check is repeated
				// inside the posted runnable because detaching can also happen between posting and
				// running.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (getActivity() != null) {
								// users is assigned here rather than on the worker thread, so it
								// and the adapter change in the same UI step and positions stay
								// aligned.
								users = sorted;
								listView.setAdapter(new ContactAdapter(getActivity(), R.layout.row_contact, contacts));
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The yId is lower-cased before it is used as the chat user id.
		UserEntity user = users.get(position);
		startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", user.getyId().toLowerCase())
				.putExtra("nickName", user.getLoginName()).putExtra("mediaId", user.getHeadImage()));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		startActivityForResult(new Intent(getActivity(), ContactContextMenu.class)
				.putExtra("nick", users.get(position).getLoginName())
				.putExtra("username", users.get(position).getyId().toLowerCase()), MENU);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled menu or an unrelated request does nothing.
		if (requestCode != MENU || resultCode != Activity.RESULT_OK) {
			return;
		}
		final String username = data.getStringExtra("username");
		// A missing type reads as 0 and matches neither branch, so ok stays false and the toast
		// reports failure.
		final int type = data.getIntExtra("type", 0);
		// The activity is captured now because getActivity() may return null by the time the
		// worker thread finishes.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				try {
					String yid = BaseFragmentActivity.YID;
					if (type == 1) {
						ok = IpUtil.deleteContact(yid, username);
						Map<String, User> contacts = DemoApplication.getInstance().getContactList();
						if (ok && contacts != null) {
							// Removes both the given name and its upper-cased form, because the
							// cached map may hold the contact under either key.
							contacts.remove(username);
							contacts.remove(username.toUpperCase());
						}
					} else if (type == 2) {
						ok = IpUtil.addBlack(yid, username);
						// The local block list is updated only after the server accepted the
						// block.
						if (ok)
							EMContactManager.getInstance().addUserToBlackList(username, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = ok;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, success ? "操作成功" : "操作失败", Toast.LENGTH_SHORT).show();
						// Reloading drops an unfollowed or blocked contact from the list.
						refresh();
					}
				});
			}
		}).start();
	}
}
