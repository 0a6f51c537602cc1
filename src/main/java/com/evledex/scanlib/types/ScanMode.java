/*
 * Enum with three constants naming all, barcode and QR code scan modes.
 */
package com.evledex.scanlib.types;

public enum  ScanMode {

    ALL_MODE,
    BARCODE_MODE,
    QRCODE_MODE;

}
