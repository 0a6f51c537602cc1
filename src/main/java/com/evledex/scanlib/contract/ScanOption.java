/*
 * Empty marker interface, implemented here by ScanManager and the ScanType enum.
 */
package com.evledex.scanlib.contract;

public interface ScanOption {

}
