package cn.evledex.fmk.appupdate;

import java.io.File;

/**
 * Told on the main thread how an update download ended.
 */
public interface UpdateDownloadListener {
    void onComplete(File apk);

    void onFail(String reason);
}
