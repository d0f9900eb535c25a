/*
 * Receives incoming SMS broadcasts and pulls a verification code out of each message, passing it
 * to a TextCallback. The code is the text after the vcode_sms_start_tag string and before the
 * vcode_sms_end_tag string, or up to the end of the body when no end tag follows. register and
 * unregister must be called as a pair on the same context.
 */
package com.welrerio.panguso.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.welrerio.panguso.R;

import unnamed.TextCallback;

public class VCodeSMSReceiver extends BroadcastReceiver {
    private TextCallback codeListener = null;

    public VCodeSMSReceiver(TextCallback codeListener) {
        this.codeListener = codeListener;
    }

    /**
     * Listens for the SMS_RECEIVED action, and the permission argument limits delivery to senders
     * holding BROADCAST_SMS.
     */
    public final void register(Context context) {
        context.registerReceiver(this, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
                "android.permission.BROADCAST_SMS", null);
    }

    /**
     * Android's unregisterReceiver throws IllegalArgumentException when this receiver is not
     * registered with the context.
     */
    public final void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String startTag = context.getString(R.string.vcode_sms_start_tag);
        String endTag = context.getString(R.string.vcode_sms_end_tag);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The "pdus" extra holds one raw PDU per message part; each part becomes its own
            // SmsMessage and is searched on its own.
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] message = new SmsMessage[pdus.length];
            for (int i = 0; i < message.length; i++) {
                message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String sender = message[i].getOriginatingAddress();
                String body = message[i].getMessageBody().toString();
                Log.d("VCodeSMSReceiver", "From: " + sender);
                // the code is the text between the start tag and the end tag (or the end of the message)
                int start = body.indexOf(startTag);
                if (start >= 0) {
                    start += startTag.length();
                    // The end tag is searched from just after the start tag; if the tags were S
                    // and E, body "aS123Eb" gives start 2, end 5 and code "123", while "aS123" has
                    // no end and gives "123".
                    int end = body.indexOf(endTag, start);
                    String vcode;
                    if (end >= start) {
                        vcode = body.substring(start, end);
                    } else {
                        vcode = body.substring(start);
                    }
                    Log.d("VCodeSMSReceiver", "vcode received");
                    // With no listener the code is dropped; a broadcast with several matching
                    // parts calls the listener once for each.
                    if (codeListener != null) {
                        codeListener.handleText(vcode);
                    }
                }
            }
        }
    }
}
