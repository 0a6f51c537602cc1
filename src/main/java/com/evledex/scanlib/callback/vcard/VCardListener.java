/*
 * Single-method listener that receives one VCardInfo value.
 */
package com.evledex.scanlib.callback.vcard;

import com.evledex.scanlib.data.bean.VCardInfo;

public interface VCardListener {

    void onVCard(VCardInfo vCardInfo);
}
