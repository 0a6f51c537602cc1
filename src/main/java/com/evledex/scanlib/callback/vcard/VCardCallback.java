/*
 * Single-method callback that receives one VCardInfo value.
 */
package com.evledex.scanlib.callback.vcard;

import com.evledex.scanlib.data.bean.VCardInfo;

public interface VCardCallback {

    void onVCard(VCardInfo vCardInfo);
}
