/*
 * Receives incoming SMS, keeps only the parts sent from the controller number stored in
 * MOBILE_NO/NUMBER, and joins their bodies with newlines. It then looks for reply markers and
 * passes the joined text to the matching screen's displayParameters through that screen's static
 * instance(). One message can match several markers and be delivered to each matching screen. If a
 * screen has not started, the call on its null instance throws and the empty catch drops that
 * reply.
 */
package com.valnedor.www.motoron;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSManager extends BroadcastReceiver {

    private static final String TAG = "motorON";
    public static final String SMS_BUNDLE = "pdus";
    public SMSManager() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle intentExtras = intent.getExtras();

        if (intentExtras != null)
        {
            // "pdus" is the standard extras key holding the raw message parts as byte arrays.
            Object[] sms = (Object[]) intentExtras.get(SMS_BUNDLE);
            if (sms == null)
            {
                return;
            }
            // Read once per broadcast. If no number has been saved yet, isFromDevice rejects every
            // part and no screen is updated.
            SharedPreferences loginInfo = context.getSharedPreferences("MOBILE_NO", Context.MODE_PRIVATE);
            String sDevNumber = loginInfo.getString("NUMBER", null);
            String smsMessageStr = "";
            for (int i = 0; i < sms.length; ++i)
            {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) sms[i]);
                String smsBody = smsMessage.getMessageBody();
                String address = smsMessage.getOriginatingAddress();

                if (!isFromDevice(address, sDevNumber))
                {
                    continue;
                }
                // The parts are joined in arrival order. The screens parse fixed offsets from the
                // start of this joined text.
                smsMessageStr += smsBody + "\n";
            }
            if(smsMessageStr.contains("mONST"))
            {
                try {
                    MainActivity inst = MainActivity.instance();
                    inst.displayParameters(smsMessageStr);
                }
                catch (Exception e)
                {
                }

            }
            if(smsMessageStr.contains("mONRN"))
            {
                try {
                    NumberSettings inst = NumberSettings.instance();
                    inst.displayParameters(smsMessageStr);
                }
                catch (Exception e)
                {
                }

            }

            if(smsMessageStr.contains("mONRS"))
            {
                try {
                    SMSSettings inst = SMSSettings.instance();
                    inst.displayParameters(smsMessageStr);
                }
                catch (Exception e)
                {
                }

            }
            if(smsMessageStr.contains("mONRT"))
            {
                try {
                    timerSettings inst = timerSettings.instance();
                    inst.displayParameters(smsMessageStr);
                }
                catch (Exception e)
                {
                }

            }

            if(smsMessageStr.contains("mONRV"))
            {

                try {
                    VoltsAndAmps inst = VoltsAndAmps.instance();
                    inst.displayParameters(smsMessageStr);
                }
                catch (Exception e)
                {
                }
           }
        }
    }

    /**
     * Compares only digits, so formatting and country code in the sender address do not matter.
     * For example, "+91 98765-43210" reduces to "919876543210", which ends with "9876543210". A
     * null address or an empty or missing stored number always returns false.
     */
    private static boolean isFromDevice(String address, String sDevNumber)
    {
        if (address == null || sDevNumber == null || sDevNumber.length() == 0)
        {
            return false;
        }
        String sDigits = address.replaceAll("[^0-9]", "");
        return sDigits.endsWith(sDevNumber);
    }
}
