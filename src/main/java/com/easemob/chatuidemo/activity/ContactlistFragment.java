package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.callatro.jmk.BaseFragmentActivity;
import cn.callatro.jmk.adapter.ContactAdapter;
import cn.callatro.jmk.data.Customer;

import com.easemob.chatuidemo.domain.UserEntity;
import com.easemob.chatuidemo2.R;
import com.easemob.net.IpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 我关注的人：每次显示时从服务器读取关注列表，按首字母分组排列
 */
public class ContactlistFragment extends Fragment {
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(R.layout.fragment_contact_list, container, false);
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		new Thread(new Runnable() {
			public void run() {
				List<UserEntity> users = IpUtil.getContactList(BaseFragmentActivity.YID);
				final List<Customer> contacts = new ArrayList<Customer>();
				if (users != null) {
					for (UserEntity user : users) {
						Customer contact = new Customer();
						contact.name = user.getLoginName();
						contact.header = user.getHeader();
						contact.avatar = user.getHeadImage();
						contacts.add(contact);
					}
				}
				Collections.sort(contacts, new Comparator<Customer>() {
					public int compare(Customer a, Customer b) {
						return a.header.compareTo(b.header);
					}
				});
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (getActivity() != null)
								listView.setAdapter(new ContactAdapter(getActivity(), R.layout.row_contact, contacts));
						}
					});
				}
			}
		}).start();
	}
}
