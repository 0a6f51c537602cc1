/*
 * Callback interface delivering a Bitmap image or a cancellation to its implementer.
 */
package com.evledex.scanlib.callback;

import android.graphics.Bitmap;

public interface ImageListener {

    void onImage(Bitmap bitmap);

    void onCancel();
}
