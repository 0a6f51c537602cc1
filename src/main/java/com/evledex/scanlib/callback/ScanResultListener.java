/*
 * Callback interface delivering a ZXing decode Result, or a cancellation, to its implementer.
 */
package com.evledex.scanlib.callback;

import com.google.zxing.Result;

public interface ScanResultListener {

    void onResult(Result rawResult);

    void onCancel();
}
