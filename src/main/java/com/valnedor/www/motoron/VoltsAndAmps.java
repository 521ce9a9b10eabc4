package com.valnedor.www.motoron;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Screen for voltage and current limits, their error buffer times, and relay on/off durations.
 * These are sent to the unit and read back from it by SMS.
 */
public class VoltsAndAmps extends AppCompatActivity {

    //=====> Declarations <=====
    EditText etVoltsHigh, etVoltsLow, etVoltsErrorTimeBuffer;
    EditText etAmpsHigh, etAmpsLow, etAmpsErrorTimeBuffer;
    EditText etOnRelaySeconds, etOffRelaySeconds;
    EditText etDevMobileNumber;
    Button btnSave, btnRead, btnRestart;
    private  String sMobileNumber = "";

    private static VoltsAndAmps instVA;

    /**
     * instVA is set only in onStart, so this is null until the screen has started once. After that
     * it holds the latest started copy.
     */
    public static VoltsAndAmps instance() {
        return instVA;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volts_and_amps);

        //========> Locating Views <=====
        etVoltsHigh = findViewById(R.id.edsVoltsHigh);
        etVoltsLow = findViewById(R.id.edsVoltsLow);
        etVoltsErrorTimeBuffer = findViewById(R.id.edsVoltsTimerBuffer);
        etAmpsHigh = findViewById(R.id.edsAmpsHigh);
        etAmpsLow = findViewById(R.id.edsampsdry);
        etAmpsErrorTimeBuffer = findViewById(R.id.edsAmpsTImerBuffer);
        etOnRelaySeconds = findViewById(R.id.edsOnRelayDruation);
        etOffRelaySeconds = findViewById(R.id.edsOffRelayDruation);
        btnRead = findViewById(R.id.btnvasReadData);
        btnSave = findViewById(R.id.btnvaSaveData);
        btnRestart = findViewById(R.id.btnvaRestart);
        etDevMobileNumber = findViewById(R.id.etvsDevMobileNumer);

        //====> Load mobile number from the memory <====
        try {
            // This shares the file and key with SMSSettings, so both screens show whichever number
            // was saved last.
            SharedPreferences settings = getSharedPreferences("MOBILE_NO", MODE_PRIVATE);
            String sMobNo = settings.getString("NUMBER", null);

            //=====>Check for null condition (a missing number throws and lands in the catch)<====
            if (sMobNo.equals(null)) {
                //=====>Prompt the user to load all mobile numbers<====
                Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
            } else {
                // The field only mirrors the stored value, because sendSms reads the text box.
                sMobileNumber = sMobNo;
                //=====> Update mobile number on the editText<====
                etDevMobileNumber.setText(sMobileNumber);
            }
        } catch (Exception e) {
            //=====>Prompt the user to enter mobile number<====
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
        }

        //=====> Restart button action listener <=====
        btnRestart.setOnClickListener(new View.OnClickListener() {
            // Restart sends "RESTART". The toast below appears even when sendSms refused the
            // number.
            @Override
            public void onClick(View v) {
                //=====> Message asking motorON to restart <====
                String sSMSmessage = "RESTART";
                //=====> Send the restart SMS <=====
                sendSms(sSMSmessage);

                Toast.makeText(getApplicationContext(), " Please enter while the unit restarts", Toast.LENGTH_SHORT).show();
            }
        });

        //=====> Read button action listener <=====
        btnRead.setOnClickListener(new View.OnClickListener() {
            // Read sends "mONRV", and the reply must carry the same tag to be shown. The wait
            // toast appears even if nothing was sent.
            @Override
            public void onClick(View v) {
                //=====<> Send the message to ask motorON to send data to app<====
                String sSMSmessage = "mONRV";
                //=====> Send SMS enabling the device to send data <=====
                sendSms(sSMSmessage);

                Toast.makeText(getApplicationContext(), " Please wait till we get data from the unit", Toast.LENGTH_SHORT).show();
            }
        });

        //=====> SAVE button action listener <=====
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //=====> Retrieve the data from the screen <=====
                String sVoltsHigh = etVoltsHigh.getText().toString();
                String sVoltsLow = etVoltsLow.getText().toString();
                String sVoltsBuffTime = etVoltsErrorTimeBuffer.getText().toString();
                String sAmpsHigh = etAmpsHigh.getText().toString();
                String sAmpsLow = etAmpsLow.getText().toString();
                String sAmpsBuffTime = etAmpsErrorTimeBuffer.getText().toString();
                String sRelayOnTime = etOnRelaySeconds.getText().toString();
                String sRelayOffTime = etOffRelaySeconds.getText().toString();

                // Outgoing format: "VIL=", then six space-separated values, then " RON=" and "
                // ROFF=" values. For example, 230, 180, 10, 15, 2, 10, 5, 5 give "VIL=230 180 010
                // 015 002 010 RON=005 ROFF=005", which is 44 characters.
                String sSMSMessage = "VIL=";

                //=====> Now start validation <=====
                if (checkIfInteger(sVoltsHigh)) {  //==> If it is an integer <==
                    // Fields are checked in screen order. The first invalid one shows its own
                    // toast and stops, so nothing is sent unless all eight parse. %03d pads but
                    // does not cap: 1234 stays four digits and -5 becomes "-05", so fields are
                    // three wide only for 0 to 999.
                    int number = Integer.parseInt(sVoltsHigh);
                    //=====> Formatting the number to 3 figures <=====
                    sSMSMessage = sSMSMessage + String.format("%03d", number);

                    //===> Now validate voltage Low <===
                    if (checkIfInteger(sVoltsLow)) {
                        number = Integer.parseInt(sVoltsLow);
                        sSMSMessage = sSMSMessage + " " + String.format("%03d", number);

                        //=====> Now validate Voltage buffer time <=====
                        if (checkIfInteger(sVoltsBuffTime)) {
                            number = Integer.parseInt(sVoltsBuffTime);
                            sSMSMessage = sSMSMessage + " " + String.format("%03d", number);

                            //=====> Now validate amps high <=====
                            if (checkIfInteger(sAmpsHigh)) {
                                number = Integer.parseInt(sAmpsHigh);
                                sSMSMessage = sSMSMessage + " " + String.format("%03d", number);

                                //=====> Now validate amps low <=====
                                if (checkIfInteger(sAmpsLow)) {
                                    number = Integer.parseInt(sAmpsLow);
                                    sSMSMessage = sSMSMessage + " " + String.format("%03d", number);

                                    //=====> Now validate Amps buffer time <=====
                                    if (checkIfInteger(sAmpsBuffTime)) {
                                        number = Integer.parseInt(sAmpsBuffTime);
                                        sSMSMessage = sSMSMessage + " " + String.format("%03d", number);

                                        //=====> Now validate Relay on time <=====
                                        if (checkIfInteger(sRelayOnTime)) {
                                            number = Integer.parseInt(sRelayOnTime);
                                            sSMSMessage = sSMSMessage + " RON=" + String.format("%03d", number);

                                            //=====> Now validate Relay off time <=====
                                            if (checkIfInteger(sRelayOffTime)) {
                                                number = Integer.parseInt(sRelayOffTime);
                                                sSMSMessage = sSMSMessage + " ROFF=" + String.format("%03d", number);

                                                //=====> Now it is time to send sms <=====
                                                sendSms(sSMSMessage);
                                            } else {      //==> Invalid value for Relay Off seconds. <==
                                                Toast.makeText(getApplicationContext(), " Invalid Relay OFF time", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {  //===> Invalid value for Relay ON seconds <===
                                            Toast.makeText(getApplicationContext(), " Invalid Relay ON time", Toast.LENGTH_SHORT).show();
                                        }


                                    } else {  //===> Invalid value for Amps Buffer seconds <===
                                        Toast.makeText(getApplicationContext(), " Invalid Amps buffer time", Toast.LENGTH_SHORT).show();
                                    }

                                } else {  //===> Invalid value for Amps low <===
                                    Toast.makeText(getApplicationContext(), " Invalid Amps low value", Toast.LENGTH_SHORT).show();
                                }

                            } else { //===> Invalid value for Amps High <===
                                Toast.makeText(getApplicationContext(), " Invalid amps high value", Toast.LENGTH_SHORT).show();
                            }

                        } else {   //===> Invalid value for Voltage buffer time <===
                            Toast.makeText(getApplicationContext(), " Invalid voltage Buffer time", Toast.LENGTH_SHORT).show();
                        }

                    } else {    //===> Invalid value for voltage low <===
                        Toast.makeText(getApplicationContext(), " Invalid voltage low value", Toast.LENGTH_SHORT).show();
                    }

                } else {  //==> If it is not an integer <==
                    Toast.makeText(getApplicationContext(), " Invalid voltage high value", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    //=====> send sms function <=====
    public void sendSms(String sMessage) {

        // The number is read from the text box each time, not from the stored preference.
        String sSendToNumber = etDevMobileNumber.getText().toString();


        if (sSendToNumber.length() == 0) {
            //=====>Prompt the user to enter mobile number<====
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
        } else {
            // Only the length is checked. Anything other than exactly 10 characters is neither
            // sent nor saved.
            if (sSendToNumber.length() != 10) {
                //=====>Tell the user the mobile number is invalid<====
                Toast.makeText(getApplicationContext(), " Invalid mobile number", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // With null intents, "Request sent" only means the message was handed over,
                    // not that it was delivered.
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
                // Saving happens after the try, so the number is kept even if sending threw.
                SharedPreferences.Editor editor = loginInfo.edit();

                editor.putString("NUMBER", sSendToNumber);
                // commit blocks until written, and its result is ignored.
                editor.commit();         //====> Save the data.==>
            }
        }
    }

    //=====> Check for integer <=====
    public boolean checkIfInteger(String input) {
        // parseInt rejects empty text, spaces and values outside int range. A leading + or - is
        // accepted.
        try {
            Integer.parseInt(input);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //=====> Function to update values on screen <=====
    public void updateScreen(String sMessage) {
        try {
            // The reply layout differs from the save request: a five-character tag, then eight
            // three-character fields back to back from index 5 to 28, with no spaces or names,
            // e.g. "mONRV230180010015002010005005". At least 29 characters are needed. All
            // substrings are taken before any setText, so a shorter reply only shows the toast and
            // changes nothing.
            String sVoltsHigh = sMessage.substring(5,8);
            String sVoltsLow = sMessage.substring(8,11);
            String sVoltsBufferSeconcs = sMessage.substring(11,14);
            String sAmpsHigh = sMessage.substring(14,17);
            String sAmpsLow = sMessage.substring(17,20);
            String sAmpsBuffer = sMessage.substring(20,23);
            String sRelayOnSec = sMessage.substring(23,26);
            String sRelayOffSec = sMessage.substring(26,29);
            //====================> updating values on screen <======================
            etVoltsHigh.setText(sVoltsHigh);
            etVoltsLow.setText(sVoltsLow);
            etVoltsErrorTimeBuffer.setText(sVoltsBufferSeconcs);
            etAmpsHigh.setText(sAmpsHigh);
            etAmpsLow.setText(sAmpsLow);
            etAmpsErrorTimeBuffer.setText(sAmpsBuffer);
            etOnRelaySeconds.setText(sRelayOnSec);
            etOffRelaySeconds.setText(sRelayOffSec);

        } catch (Exception e) {Toast.makeText(getApplicationContext(), " invalid sms received", Toast.LENGTH_SHORT).show(); }
    }

    //=====> Handle a received SMS and update the screen if it is a limits reply <=====
    public void displayParameters(String sMessage) {
        // contains accepts the tag anywhere, but the fixed positions in updateScreen line up only
        // when it starts the message.
        if (sMessage.contains("mONRV")) {
            //=====>Warn the user about receiving the sms<=====
            Toast.makeText(getApplicationContext(), " SMS Received, updating screen" , Toast.LENGTH_SHORT).show();
            //=====> Update the screen <=====
            updateScreen(sMessage);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart, so a recreated screen takes over the reference once visible.
        instVA = this;
    }

}
