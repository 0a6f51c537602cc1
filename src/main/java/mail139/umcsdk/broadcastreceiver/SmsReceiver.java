package mail139.umcsdk.broadcastreceiver;

import android.content.BroadcastReceiver;

/**
 * A receiver of incoming SMS that BusinessUtils.smsReceiver may hold; BusinessUtils only
 * unregisters it, and nothing in the SDK registers one.
 */
public abstract class SmsReceiver extends BroadcastReceiver {
}
