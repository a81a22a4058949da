// Stand-in for the EaseMob chat SDK: where received chat files are kept (the app's files folder).
package com.easemob.util;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getFilePath() {
		File dir = new File(EMChat.getInstance().getAppContext().getFilesDir(), "file");
		dir.mkdirs();
		return dir;
	}
}
