package com.lorlenix.scratchfinder.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the 4-digit code out of an incoming SMS and hands it to the code screen as the local
 * broadcast "otp-received".
 */
public class SmsReceiver extends BroadcastReceiver {

    private static final Pattern OTP = Pattern.compile("\\b\\d{4}\\b");

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            Matcher matcher = OTP.matcher(sms.getMessageBody());
            if (matcher.find()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("otp-received").putExtra("otp", matcher.group()));
            }
        }
    }
}
