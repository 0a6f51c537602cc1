package com.evledex.scanlib.callback;

import com.google.zxing.r;

/**
 * Reports either the raw result through onResult or a cancellation through onCancel.
 */
public interface ScanResultListener {

    void onResult(r rawResult);

    void onCancel();
}
