package com.valnedor.www.motoron;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

/**
 * Screen for the five device options. Each option travels as one character after a five-letter
 * tag, both in the save request and in the unit's reply.
 */
public class SMSSettings extends AppCompatActivity {
    RadioButton rbPowerOnSMSYes, rbPowerOnSMSNo, rbRespmseSMSYes, rbRespmseSMSNo;
    RadioButton rbAutoRestartEnable, rbAutoRestartDisable, rbPowerMode1phase, rbPowerMode3phase;
    RadioButton rbModeStarter, rbModeOnOff;
    Button btnRead, btnSave;
    EditText etDeviceMobileNo;
    String sMobileNumber;

    private static SMSSettings inst;

    /**
     * inst is set only in onStart, so this returns null until the screen has started once. After
     * that it returns the most recently started copy, and callers passing replies in must allow
     * for null.
     */
    public static SMSSettings instance() {
        return inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smssettings);

        //=====> Locating Views.<======
        rbPowerOnSMSYes = findViewById(R.id.rbssSendPowerSMSYes);
        rbPowerOnSMSNo = findViewById(R.id.rbssSendPowerSMSNo);
        rbRespmseSMSYes = findViewById(R.id.rbssSendResponseSMSYes);
        rbRespmseSMSNo = findViewById(R.id.rbssSendResponseSMSNo);
        rbAutoRestartEnable = findViewById(R.id.rbssAutoRestartEnable);
        rbAutoRestartDisable = findViewById(R.id.rbssAutoRestartDisable);
        rbPowerMode1phase = findViewById(R.id.rbssPowermode1phase);
        rbPowerMode3phase = findViewById(R.id.rbssPowermode3phase);
        rbModeStarter = findViewById(R.id.rbssOPModeStarter);
        rbModeOnOff = findViewById(R.id.rbssOPModeOnOff);
        btnRead = findViewById(R.id.btnssReadData);
        btnSave = findViewById(R.id.btnssSaveData);
        etDeviceMobileNo = findViewById(R.id.etssMobileNumer);

        //====> Load mobile number from the memory <====
        try {
            // This is the same preference file and key as VoltsAndAmps, so a number saved on
            // either screen appears on both the next time they are created.
            SharedPreferences settings = getSharedPreferences("MOBILE_NO", MODE_PRIVATE);
            String sMobNo = settings.getString("NUMBER", null);

            //=====>Check for null condition (a missing number throws and lands in the catch)<====
            if (sMobNo.equals(null)) {
                //=====>Prompt the user to load all mobile numbers<====
                Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
            } else {
                // This field only mirrors the stored value. Sending reads the text box, so a
                // number the user edits takes precedence.
                sMobileNumber = sMobNo;
                //=====> Update mobile number on the editText<====
                etDeviceMobileNo.setText(sMobileNumber);
            }
        } catch (Exception e) {
            //=====>Prompt the user to enter mobile number<====
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
        }


        //====>Read button action listener <===
        btnRead.setOnClickListener(new View.OnClickListener() {
            // Read asks the unit to report its options. displayParameters accepts only replies
            // that carry the same "mONRS" tag.
            @Override
            public void onClick(View v) {
                //=====<> Send the message to ask motorON to send data to app<====
                String sSMSmessage = "mONRS";
                //=====> Send SMS enabling the device to send data <=====
                sendSms(sSMSmessage);
            }
        });

        //===> Save button action listener <===
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save request is "mONWS" followed by exactly five characters in this order:
                // power-on SMS, response SMS, auto restart, power mode, operating mode. For
                // example, yes, no, enabled, 1 phase and starter give "mONWS10110".
                String sMessage = "mONWS";
                String sStatus1 = "0";  //=====> 1 for sending power on SMS <=====
                String sStatus2 = "0";  //=====> 0 for not sending response SMS. <=====
                String sStatus3 = "0";  //=====> 0 for no auto restart. <=====
                String sStatus4 = "0";  //=====> 1 for 1 phase, 3 for 3 phase mode of operation. <=====
                String sStatus5 = "0";  //=====> 0 mode of operation 0- starter mode, 1- on/off mode <=====

                //=====> Determine the status byte 1 <=====
                if (rbPowerOnSMSYes.isChecked()) {
                    //===> If power on SMS is enabled <===
                    sStatus1 = "1";
                    sMessage = sMessage + sStatus1;
                } else sMessage = sMessage + sStatus1;

                //=====> Determine the status byte 2 <=====
                if (rbRespmseSMSYes.isChecked()) {
                    //===> If response SMS is enabled <===
                    sStatus2 = "1";
                    sMessage = sMessage + sStatus2;
                } else sMessage = sMessage + sStatus2;

                //=====> Determine the status byte 3 <=====
                if (rbAutoRestartEnable.isChecked()) {
                    //===> If auto restart is enabled <===
                    sStatus3 = "1";
                    sMessage = sMessage + sStatus3;
                } else sMessage = sMessage + sStatus3;

                //=====> Determine the status byte 4 <=====
                if (rbPowerMode1phase.isChecked()) {
                    //===> If 1 phase power mode is selected <===
                    sStatus4 = "1";
                    // Power mode is sent as 1 or 3, not 0 or 1. Whenever 1 phase is not checked,
                    // "3" is appended.
                    sMessage = sMessage + sStatus4;
                } else sMessage = sMessage + "3";

                //=====> Determine the status byte 5 <=====
                if (rbModeStarter.isChecked()) {
                    //===> If starter mode is selected <===
                    sStatus5 = "0";
                    // The operating mode character is "0" only when starter is checked, otherwise
                    // "1".
                    sMessage = sMessage + sStatus5;
                } else sMessage = sMessage + "1";

                //=====> Send save request <=====
                sendSms(sMessage);
            }
        });
    }

    //=====> send sms function <=====
    public void sendSms(String sMessage) {

        // The number is taken from the text box on every send.
        String sSendToNumber = etDeviceMobileNo.getText().toString();


        // Only the length is checked: empty text prompts, and anything other than exactly 10
        // characters is rejected. In both cases nothing is sent or saved. Digits are not checked.
        if (sSendToNumber.length() == 0) {
            //=====>Prompt the user to enter mobile number<====
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
        } else {
            if (sSendToNumber.length() != 10) {
                //=====>Tell the user the mobile number is invalid<====
                Toast.makeText(getApplicationContext(), " Invalid mobile number", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // With no sent or delivery intents, the toast below only means the message was
                    // handed over, not that it arrived.
                    SmsManager smsManager = SmsManager.getDefault();
                    smsManager.sendTextMessage(sSendToNumber, null, sMessage, null, null);
                    Toast.makeText(getApplicationContext(), "Request sent, Please wait...", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "SMS failed, please try again.",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                //====> Save the number in memory for later use <===
                SharedPreferences loginInfo = getSharedPreferences("MOBILE_NO", MODE_PRIVATE);
                // The number is saved after the try, so a 10-character number is kept even when
                // sending threw.
                SharedPreferences.Editor editor = loginInfo.edit();

                editor.putString("NUMBER", sSendToNumber);
                // commit writes synchronously on the UI thread, and its result is ignored.
                editor.commit();         //====> Save the data.==>
            }
        }
    }

    //=====> Function to update values on screen <=====
    public void updateScreen(String sMessage) {
        try {
            // Reply layout: a five-character tag, then one flag each at indexes 5 to 9, in
            // save-request order, e.g. "mONRS10110". All substrings are taken before any radio
            // changes. A reply shorter than 10 characters throws here, is swallowed, and leaves
            // the screen unchanged.
            String sPowerOnSMS = sMessage.substring(5, 6);
            String sResonseSMS = sMessage.substring(6, 7);
            String sAutoRestartEnable = sMessage.substring(7, 8);
            String sPowerMode = sMessage.substring(8, 9);
            String sOperatingMode = sMessage.substring(9, 10);

            //====================> updating values on screen <======================
            if (sPowerOnSMS.equals("1")) {
                rbPowerOnSMSYes.setChecked(true);
                rbPowerOnSMSNo.setChecked(false);
            } else {
                rbPowerOnSMSYes.setChecked(false);
                rbPowerOnSMSNo.setChecked(true);
            }

            if (sResonseSMS.equals("1")) {
                rbRespmseSMSYes.setChecked(true);
                rbRespmseSMSNo.setChecked(false);
            } else {
                rbRespmseSMSYes.setChecked(false);
                rbRespmseSMSNo.setChecked(true);
            }

            if (sAutoRestartEnable.equals("1")) {
                rbAutoRestartEnable.setChecked(true);
                rbAutoRestartDisable.setChecked(false);
            } else {
                rbAutoRestartEnable.setChecked(false);
                rbAutoRestartDisable.setChecked(true);
            }

            // Only "1" means 1 phase. "3" or any other character selects 3 phase.
            if (sPowerMode.equals("1")) {
                rbPowerMode1phase.setChecked(true);
                rbPowerMode3phase.setChecked(false);
            } else {
                rbPowerMode1phase.setChecked(false);
                rbPowerMode3phase.setChecked(true);
            }

            // This test is the reverse of the others: only "0" selects starter, and anything else
            // selects on/off.
            if (sOperatingMode.equals("0")) {
                rbModeStarter.setChecked(true);
                rbModeOnOff.setChecked(false);
            } else {
                rbModeStarter.setChecked(false);
                rbModeOnOff.setChecked(true);
            }

        } catch (Exception e) {
        }
    }

    //=====> Handle a received SMS and update the screen if it is a settings reply <=====
    public void displayParameters(String sMessage) {
        // contains matches the tag anywhere, but updateScreen reads fixed positions. Those line up
        // only when the tag starts the message.
        if (sMessage.contains("mONRS")) {
            //=====>Warn the user about receiving the sms<=====
            Toast.makeText(getApplicationContext(), " SMS Received, updating screen", Toast.LENGTH_SHORT).show();
            //=====> Update the screen <=====
            updateScreen(sMessage);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setting this in onStart lets a recreated screen replace the reference as soon as it
        // becomes visible.
        inst = this;
    }

}
