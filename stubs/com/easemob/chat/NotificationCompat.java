// Stand-in for the EaseMob chat SDK: its copy of NotificationCompat, handing on to support-v4's builder.
package com.easemob.chat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
	public static class Builder extends android.support.v4.app.NotificationCompat.Builder {
		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setSmallIcon(int icon) {
			super.setSmallIcon(icon);
			return this;
		}

		@Override
		public Builder setWhen(long when) {
			super.setWhen(when);
			return this;
		}

		@Override
		public Builder setAutoCancel(boolean autoCancel) {
			super.setAutoCancel(autoCancel);
			return this;
		}

		@Override
		public Builder setContentIntent(PendingIntent intent) {
			super.setContentIntent(intent);
			return this;
		}

		@Override
		public Builder setContentTitle(CharSequence title) {
			super.setContentTitle(title);
			return this;
		}

		@Override
		public Builder setContentText(CharSequence text) {
			super.setContentText(text);
			return this;
		}

		@Override
		public Builder setDefaults(int defaults) {
			super.setDefaults(defaults);
			return this;
		}

		@Override
		public Builder setTicker(CharSequence tickerText) {
			super.setTicker(tickerText);
			return this;
		}

		public Notification build() {
			return getNotification();
		}
	}
}
