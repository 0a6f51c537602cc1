package cn.evledex.pns.helper;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the device id persisted in a lock file under the app's data directory.
 */
public class DDSManager {
	private File mFile;

	public DDSManager(Context context, String path) {
		mFile = new File(context.getApplicationInfo().dataDir + path);
	}

	/**
	 * The file's text, or null when there is none.
	 */
	public String readDeviceId() {
		if (!mFile.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(mFile);
			byte[] buff = new byte[(int) mFile.length()];
			int n = in.read(buff);
			return n > 0 ? new String(buff, 0, n, "UTF-8").trim() : null;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
	}
}
