/*
 * Callback interface delivering a content string or a cancellation to its implementer.
 */
package com.evledex.scanlib.callback;

public interface ContentListener {

    void onContent(String content);

    void onCancel();
}
