// Stand-in for the EaseMob chat SDK: the content of a message.
package com.easemob.chat;

import android.os.Parcelable;

public abstract class MessageBody implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}
}
