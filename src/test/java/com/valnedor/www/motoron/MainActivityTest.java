/*
 * Drives the main screen the way a user and the motorON unit would. It launches through the
 * launcher intent, types or preloads the unit number, and clicks buttons. Each click is checked
 * through the SMS text sent, the toast shown and the saved preference. The unit's status replies
 * are fed back as SMS broadcasts, and the tests check how the screen's fields are filled and
 * coloured. Tests that need a stored number save it before launch, because the screen reads it
 * when it is created.
 */
package com.valnedor.www.motoron;

import static com.valnedor.www.motoron.MotorOnUnit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensFromLauncherWithSavedNumber() throws Exception {
        // Saved before launch so the new activity finds it and fills etdMobileNumer on start.
        saveNumber(sUnitNumber);
        MainActivity main = launch();
        assertEquals(sUnitNumber, text(main, R.id.etdMobileNumer));
        System.out.println("motorON started: " + main.getLocalClassName() + " for unit " + text(main, R.id.etdMobileNumer));
    }

    @Test
    public void opensWithoutSavedNumberAsksForIt() throws Exception {
        MainActivity main = launch();
        // With nothing saved the field stays empty and a toast asks for the number instead.
        assertEquals("", text(main, R.id.etdMobileNumer));
        assertEquals(" Please enter mobile number in the motorON unit", toast());
    }

    @Test
    public void statusAndMotorButtonsSendTheirCommandsAndSaveTheNumber() throws Exception {
        MainActivity main = launch();
        type(main, R.id.etdMobileNumer, sUnitNumber);
        click(main, R.id.btndGetStatus);
        // The sent message reads as "<number> <text>", and the number is saved only once a command
        // has actually been sent.
        assertEquals(sUnitNumber + " mONST", lastSms());
        assertEquals("Request sent, Please wait...", toast());
        assertEquals(sUnitNumber, savedNumber());
        click(main, R.id.btndTurnOn);
        assertEquals(sUnitNumber + " mONDON", lastSms());
        click(main, R.id.btndTurnOff);
        assertEquals(sUnitNumber + " mONDOFF", lastSms());
    }

    @Test
    public void emptyOrShortNumberSendsNothing() throws Exception {
        // Clearing the last sent message first makes the null check at the end mean this test sent
        // nothing.
        forgetSms();
        MainActivity main = launch();
        click(main, R.id.btndGetStatus);
        assertEquals(" Please enter mobile number in the motorON unit", toast());
        // Nine digits, one short of the ten-digit unit number, so the turn-on click is refused.
        type(main, R.id.etdMobileNumer, "987654321");
        click(main, R.id.btndTurnOn);
        assertEquals(" Invalid mobile number", toast());
        assertNull(lastSms());
        assertNull(savedNumber());
    }

    @Test
    public void callDialsTheUnitOnlyWithPermission() throws Exception {
        saveNumber(sUnitNumber);
        MainActivity main = launch();
        click(main, R.id.btndCall);
        assertEquals(" Grant permission to make calls from app menu", toast());
        // Without CALL_PHONE granted no activity is started, only the toast.
        assertNull(nextStarted(main));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(main, R.id.btndCall);
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number gets a +91 prefix, while replies are expected from "91" plus the
        // number.
        assertEquals("tel:+91" + sUnitNumber, call.getDataString());
    }

    @Test
    public void statusReplyFromTheUnitFillsTheScreen() throws Exception {
        saveNumber(sUnitNumber);
        MainActivity main = launch();
        // The body is the status fields in a row, and the asserts below fix their meaning: "1"
        // gives ON, "2" gives SMS, three 3-digit voltages, and "125" is shown as "12.5". It is
        // followed by a 5-digit start count and an 8-digit run-hours value.
        reply("91" + sUnitNumber, "mONST" + "1" + "2" + "0" + "230231229" + "125" + "00012" + "00001234" + "1" + "0");
        assertEquals("ON", text(main, R.id.etdmaStatus));
        assertEquals("SMS", text(main, R.id.etdmaReason));
        assertEquals("230", text(main, R.id.etdmaVolts1));
        assertEquals("231", text(main, R.id.etdmaVolts2));
        assertEquals("229", text(main, R.id.etdmaVolts3));
        assertEquals("12.5", text(main, R.id.etdmaAmps));
        assertEquals("00012", text(main, R.id.etdmaNoOfStarts));
        assertEquals("00001234", text(main, R.id.etdmaRunHrs));
        TextView tvVolts3 = main.findViewById(R.id.etdmaVolts3);
        // For this reply the third voltage is drawn orange on white.
        assertEquals(Color.rgb(255, 165, 0), tvVolts3.getCurrentTextColor());
        assertEquals(Color.rgb(255, 255, 255), ((ColorDrawable) tvVolts3.getBackground()).getColor());
    }

    @Test
    public void singlePhaseStatusBlanksVolts2And3() throws Exception {
        saveNumber(sUnitNumber);
        MainActivity main = launch();
        // Status "0" gives OFF and reason "6" gives Voltage Err. Amps "abc" is shown as it
        // arrives, with no decimal point inserted.
        reply("91" + sUnitNumber, "mONST" + "0" + "6" + "1" + "250000000" + "abc" + "00012" + "00001234" + "2" + "0");
        assertEquals("OFF", text(main, R.id.etdmaStatus));
        assertEquals("Voltage Err", text(main, R.id.etdmaReason));
        assertEquals("abc", text(main, R.id.etdmaAmps));
        TextView tvVolts1 = main.findViewById(R.id.etdmaVolts1);
        TextView tvVolts2 = main.findViewById(R.id.etdmaVolts2);
        assertEquals(Color.rgb(255, 0, 0), tvVolts1.getCurrentTextColor());
        // Black text on a black background leaves the second voltage unreadable, which is how this
        // reply blanks it.
        assertEquals(Color.rgb(0, 0, 0), tvVolts2.getCurrentTextColor());
        assertEquals(Color.rgb(0, 0, 0), ((ColorDrawable) tvVolts2.getBackground()).getColor());
    }

    @Test
    public void replyFromAnotherNumberChangesNothing() throws Exception {
        saveNumber(sUnitNumber);
        MainActivity main = launch();
        // The body has the same shape as a valid status reply, but because it comes from another
        // sender the fields stay empty.
        reply("919999999999", "mONST1200230231229125000120000123410");
        assertEquals("", text(main, R.id.etdmaStatus));
        assertEquals("", text(main, R.id.etdmaVolts1));
    }
}
