/*
 * Enum implementing ScanOption with NONE and PAY, holding the integers 1 and 2.
 */
package com.evledex.scanlib.types;

import com.evledex.scanlib.contract.ScanOption;

public enum ScanType implements ScanOption {

    NONE(1), PAY(2);


    int value;

    ScanType(int value) {
        this.value = value;
    }

}
