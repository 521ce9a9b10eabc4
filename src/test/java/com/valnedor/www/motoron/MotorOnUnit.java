package com.valnedor.www.motoron;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

//=====> Plays the motorON unit (a device, not rebuilt) in the tests: it reads what the app sends
//=====> through the SmsManager shadow and replies with SMS_RECEIVED broadcasts carrying a GSM PDU <=====
final class MotorOnUnit {

    /**
     * Ten digits, which the app accepts as a full number; the tests use nine digits as the
     * too-short case.
     */
    static final String sUnitNumber = "9876543210";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void saveNumber(String sNumber) {
        // Mode 0 is MODE_PRIVATE. commit() writes before it returns, so an activity launched next
        // already reads the number.
        context().getSharedPreferences("MOBILE_NO", 0).edit().putString("NUMBER", sNumber).commit();
    }

    static String savedNumber() {
        return context().getSharedPreferences("MOBILE_NO", 0).getString("NUMBER", null);
    }

    //=====> "<number> <text>" of the last SMS the app sent, or null <=====
    static String lastSms() {
        ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Matches the asserts' "<number> <text>" form, with the destination as the app passed it.
        return params == null ? null : params.getDestinationAddress() + " " + params.getText();
    }

    static void forgetSms() {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    //=====> The unit's reply, as the phone hands it to the app <=====
    static void reply(String sFrom, String sText) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(sFrom, sText)});
        // Tells the platform to decode the pdus as GSM (3GPP), not CDMA.
        intent.putExtra("format", "3gpp");
        context().sendBroadcast(intent);
        // The receiver runs on the main looper, so idle it before asserting on the screen.
        idle();
    }

    //=====> SMS-DELIVER: no SMSC, international sender, UCS2 body <=====
    static byte[] pdu(String sFrom, String sText) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Zero-length SMSC field: no service centre address precedes the message.
        out.write(0x00);
        // SMS-DELIVER (type bits 00) with the more-messages-to-send bit cleared, so this is the
        // only part.
        out.write(0x04);
        // Address length counts digits, not octets. For example, "919876543210" gives 12.
        out.write(sFrom.length());
        out.write(0x91);
        // Digits go two per octet, low nibble first. An odd count is padded with F in the high
        // nibble of the last octet.
        String sDigits = sFrom.length() % 2 == 0 ? sFrom : sFrom + "F";
        for (int i = 0; i < sDigits.length(); i += 2) {
            // Swap each pair: "91" becomes 0x19.
            out.write(Integer.parseInt("" + sDigits.charAt(i + 1) + sDigits.charAt(i), 16));
        }
        out.write(0x00);
        // Protocol id 0, then data coding 0x08 for a UCS2 body.
        out.write(0x08);
        byte[] timestamp = {0x62, 0x21, 0x11, 0x01, 0x00, 0x00, 0x00};
        // Seven-octet service centre timestamp. No test reads it.
        out.write(timestamp, 0, timestamp.length);
        byte[] body = sText.getBytes(StandardCharsets.UTF_16BE);
        // User data length in octets for UCS2. write() keeps only the low byte, and one SMS holds
        // 140 octets, so replies must stay within 70 characters.
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    //=====> Starts the activity an intent names, as the system would <=====
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The intent must name its component. A null intent fails here.
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its views are ready.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    //=====> The app's start: the launcher intent the manifest declares <=====
    static MainActivity launch() throws Exception {
        // Uses whichever activity the manifest marks as the launcher, not MainActivity directly.
        return open(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets posted work from the click, such as toasts and sends, finish before the asserts.
        idle();
    }

    static void type(Activity activity, int id, String sText) {
        ((TextView) activity.findViewById(id)).setText(sText);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
