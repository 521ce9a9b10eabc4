/*
 * Checks each settings screen, reached as a user would reach it: launch, settings icon, then a
 * menu button. On each screen it sends the screen's read command, answers as the unit through an
 * SMS reply from "91" plus the unit number, and compares the filled fields. It then saves and
 * checks the exact outgoing SMS text, or checks the refusal toast when input is bad. Before every
 * test the unit number is saved and the last sent SMS is cleared, so each screen starts with the
 * number and lastSms reflects only that test.
 */
package com.valnedor.www.motoron;

import static com.valnedor.www.motoron.MotorOnUnit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void unitNumberSaved() {
        saveNumber(sUnitNumber);
        forgetSms();
    }

    //=====> Main screen -> settings icon -> menu button, as a user gets there <=====
    static <T extends Activity> T fromMenu(int menuButtonId) throws Exception {
        MainActivity main = launch();
        click(main, R.id.imageViewSetting);
        // nextStarted hands over the intent the click just started, and open builds that activity
        // from the intent's component class name.
        Activity menu = open(nextStarted(main));
        click(menu, menuButtonId);
        return open(nextStarted(menu));
    }

    static boolean checked(Activity activity, int id) {
        // CompoundButton covers both the checkboxes and the radio buttons checked here.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    static void reply(String sText) {
        // The sender carries the "91" prefix the app accepts, since replies from other senders are
        // ignored.
        MotorOnUnit.reply("91" + sUnitNumber, sText);
    }

    @Test
    public void settingsIconOpensTheMenuAndEachScreenShowsTheSavedNumber() throws Exception {
        // Parallel to classes below: row i holds the menu button and that screen's number field,
        // and classes[i] is the screen it must open.
        int[][] screens = {
                {R.id.btnsNumbers, R.id.etnsDevMobileNumer},
                {R.id.btnsmSMS, R.id.etssMobileNumer},
                {R.id.btnsmTimer, R.id.ettDevMobileNumer},
                {R.id.btnsmLimits, R.id.etvsDevMobileNumer}};
        Class<?>[] classes = {NumberSettings.class, SMSSettings.class, timerSettings.class, VoltsAndAmps.class};
        // Each pass launches a fresh main screen, so the screens do not depend on each other.
        for (int i = 0; i < screens.length; i++) {
            Activity screen = fromMenu(screens[i][0]);
            assertEquals(classes[i], screen.getClass());
            assertEquals(sUnitNumber, text(screen, screens[i][1]));
        }
    }

    @Test
    public void numberSettingsReadsAndSavesNumbers() throws Exception {
        NumberSettings screen = fromMenu(R.id.btnsNumbers);
        click(screen, R.id.btnnsReadData);
        assertEquals(sUnitNumber + " mONRN", lastSms());
        // The reply carries three ten-digit numbers back to back, which fill the master, second
        // and third fields in that order.
        reply("mONRN" + "9000000001" + "9000000002" + "9000000003");
        assertEquals("9000000001", text(screen, R.id.tvnsMasterNo));
        assertEquals("9000000002", text(screen, R.id.etnsNo2));
        assertEquals("9000000003", text(screen, R.id.etnsNo3));
        click(screen, R.id.cbnsM1);
        click(screen, R.id.cbnsM2);
        click(screen, R.id.btnnsSaveData);
        // Ticking cbnsM1 and cbnsM2 sends M2 and M3 entries built from etnsNo2 and etnsNo3, joined
        // with no separator.
        assertEquals(sUnitNumber + " M2=9000000002M3=9000000003", lastSms());
        click(screen, R.id.cbnsMaster);
        // Ticking master clears both other boxes, and the save then sends only MASTER.
        assertFalse(checked(screen, R.id.cbnsM1) || checked(screen, R.id.cbnsM2));
        click(screen, R.id.btnnsSaveData);
        assertEquals(sUnitNumber + " MASTER", lastSms());
    }

    @Test
    public void numberSettingsRefusesShortNumberAndEmptyChoice() throws Exception {
        NumberSettings screen = fromMenu(R.id.btnsNumbers);
        click(screen, R.id.btnnsSaveData);
        // A save with no box ticked is refused before any number is checked.
        assertEquals(" Select some option option to be saved", toast());
        // Nine digits with its box ticked, so the save is refused and nothing is sent.
        type(screen, R.id.etnsNo2, "900000000");
        click(screen, R.id.cbnsM1);
        click(screen, R.id.btnnsSaveData);
        assertEquals(" invalid Mibile 2 number", toast());
        assertNull(lastSms());
    }

    @Test
    public void smsSettingsReadAndSaveTheFiveFlags() throws Exception {
        SMSSettings screen = fromMenu(R.id.btnsmSMS);
        click(screen, R.id.btnssReadData);
        assertEquals(sUnitNumber + " mONRS", lastSms());
        // Five digits, one per radio group, in the order power SMS, response SMS, auto restart,
        // power mode and output mode.
        reply("mONRS10110");
        assertTrue(checked(screen, R.id.rbssSendPowerSMSYes) && checked(screen, R.id.rbssSendResponseSMSNo)
                && checked(screen, R.id.rbssAutoRestartEnable) && checked(screen, R.id.rbssPowermode1phase)
                && checked(screen, R.id.rbssOPModeStarter));
        click(screen, R.id.btnssSaveData);
        // The save sends the same five digits after mONWS.
        assertEquals(sUnitNumber + " mONWS10110", lastSms());
        // Here the fourth digit "3" selects 3-phase, where "1" selected 1-phase.
        reply("mONRS01031");
        assertTrue(checked(screen, R.id.rbssSendPowerSMSNo) && checked(screen, R.id.rbssSendResponseSMSYes)
                && checked(screen, R.id.rbssAutoRestartDisable) && checked(screen, R.id.rbssPowermode3phase)
                && checked(screen, R.id.rbssOPModeOnOff));
        click(screen, R.id.rbssSendPowerSMSYes);
        assertFalse(checked(screen, R.id.rbssSendPowerSMSNo));
        click(screen, R.id.btnssSaveData);
        // Only the first digit changes, from 0 to 1, after the click on power SMS yes.
        assertEquals(sUnitNumber + " mONWS11031", lastSms());
    }

    @Test
    public void timerSettingsReadShowAndSave() throws Exception {
        timerSettings screen = fromMenu(R.id.btnsmTimer);
        click(screen, R.id.btntReadData);
        assertEquals(sUnitNumber + " mONRT", lastSms());
        // Fields per timer: enable digit, mode digit, then two HHMM values. Timer 1 is enabled
        // with mode 0, and timer 2 is disabled with mode 1.
        reply("mONRT" + "1" + "0" + "0630" + "0045" + "0" + "1" + "1800" + "0120");
        assertTrue(checked(screen, R.id.cbtTimer1Enable) && checked(screen, R.id.cbtTimer1Timer));
        assertFalse(checked(screen, R.id.cbtTimer2Enable) || checked(screen, R.id.cbtTimer2Timer));
        // The labels include their trailing spaces. Mode 0 leaves timer 1 with an OFF Time label,
        // and mode 1 gives timer 2 an ON Duration label.
        assertEquals("OFF Time   ", text(screen, R.id.tvtOnDurationLabel));
        assertEquals("ON Duration ", text(screen, R.id.tvtT2OnDurationLabel));
        assertEquals("0630", text(screen, R.id.tvttimer1Onhrs));
        assertEquals("0045", text(screen, R.id.tvttimerOffTIme));
        assertEquals("1800", text(screen, R.id.tvttimer2Onhrs));
        assertEquals("0120", text(screen, R.id.edttimer2OnDuration));
        click(screen, R.id.btntSaveData);
        // Disabled timer 2 is sent only as T2OFF, without its times.
        assertEquals(sUnitNumber + " T1ON 0 0630 0045 T2OFF", lastSms());
    }

    @Test
    public void timerModeAndTimePickers() throws Exception {
        timerSettings screen = fromMenu(R.id.btnsmTimer);
        // Ticking timer 2's timer mode relabels its second value as OFF Time. It also disables the
        // duration text field and enables the off-time picker button, and unticking reverses all
        // three.
        click(screen, R.id.cbtTimer2Timer);
        assertEquals("OFF Time   ", text(screen, R.id.tvtT2OnDurationLabel));
        assertFalse(screen.findViewById(R.id.edttimer2OnDuration).isEnabled());
        assertTrue(screen.findViewById(R.id.btntSetT2OffTime).isEnabled());
        click(screen, R.id.btntSetT2OnHours);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked 7:05 is written zero-padded as four HHMM digits.
        assertEquals("0705", text(screen, R.id.tvttimer2Onhrs));
        click(screen, R.id.cbtTimer2Timer);
        assertEquals("ON Duration ", text(screen, R.id.tvtT2OnDurationLabel));
        assertTrue(screen.findViewById(R.id.edttimer2OnDuration).isEnabled());
        assertFalse(screen.findViewById(R.id.btntSetT2OffTime).isEnabled());
        click(screen, R.id.btntSetT1OnHours);
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("0630", text(screen, R.id.tvttimer1Onhrs));
    }

    @Test
    public void timerSaveRefusesNonNumberDuration() throws Exception {
        timerSettings screen = fromMenu(R.id.btnsmTimer);
        click(screen, R.id.cbtTimer2Enable);
        // Timer 2 is enabled so its duration is checked, and "ab" is not a number, so nothing is
        // sent.
        type(screen, R.id.edttimer2OnDuration, "ab");
        click(screen, R.id.btntSaveData);
        assertEquals(" Invalid TImer 2 ON Duration", toast());
        assertNull(lastSms());
    }

    @Test
    public void voltsAndAmpsReadSaveAndRestart() throws Exception {
        VoltsAndAmps screen = fromMenu(R.id.btnsmLimits);
        click(screen, R.id.btnvasReadData);
        assertEquals(sUnitNumber + " mONRV", lastSms());
        // Eight 3-digit values. The first fills edsVoltsHigh and the last fills
        // edsOffRelayDruation.
        reply("mONRV" + "240180010150020005003002");
        assertEquals("240", text(screen, R.id.edsVoltsHigh));
        assertEquals("002", text(screen, R.id.edsOffRelayDruation));
        click(screen, R.id.btnvaSaveData);
        // The first six values go after VIL, and the last two become RON and ROFF.
        assertEquals(sUnitNumber + " VIL=240 180 010 150 020 005 RON=003 ROFF=002", lastSms());
        click(screen, R.id.btnvaRestart);
        assertEquals(sUnitNumber + " RESTART", lastSms());
    }

    @Test
    public void voltsAndAmpsNamesTheFirstBadField() throws Exception {
        VoltsAndAmps screen = fromMenu(R.id.btnsmLimits);
        reply("mONRV" + "240180010150020005003002");
        // Two fields are bad, but the toast names only amps high, so that field is checked before
        // the relay duration.
        type(screen, R.id.edsAmpsHigh, "1x");
        type(screen, R.id.edsOffRelayDruation, "");
        click(screen, R.id.btnvaSaveData);
        assertEquals(" Invalid amps high value", toast());
        assertNull(lastSms());
    }
}
