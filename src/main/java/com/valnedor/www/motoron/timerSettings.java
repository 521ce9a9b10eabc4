/*
 * Lets the user read and change two timers on a remote motor unit over SMS. The Read button sends
 * the query "mONRT". The Save button builds a space-separated command from the two timer rows and
 * passes it to sendSms, which texts the 10-digit number in the number field and stores that number
 * for the next launch. A reply comes in from outside through the static instance() handle to
 * displayParameters, which checks for the same token and has updateScreen unpack fixed-position
 * fields into the widgets. Each row's mode checkbox switches between typing an ON duration and
 * picking an OFF time in a clock dialog.
 */
package com.valnedor.www.motoron;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

public class timerSettings extends AppCompatActivity {

    EditText etDevMobileNumber;
    Button btnRead;
    Button btnSave;
    CheckBox cbTimer1Enable;
    CheckBox cbTimer2Enable;
    /**
     * Checked means clock mode, where the second value is an OFF time picked in a dialog and sent
     * as mode 0. Unchecked means a typed ON duration, sent as mode 1.
     */
    CheckBox cbTimer1TimerMode;
    /**
     * Holds the ON time as four digits HHMM, set only by the picker or by a reply, and sent on
     * save without further checks.
     */
    TextView tvTimer1Onhrs;
    Button btnTimer1OnHours;
    TextView tvOnDurationLabel;
    /**
     * Despite its name this field holds either an OFF time or an ON duration, depending on the
     * mode checkbox; on save it must parse as an int.
     */
    EditText etTimer1OffTime;
    Button btnTimer1OffTime;

    CheckBox cbTimer2TimerMode;
    TextView tvTimer2Onhrs;
    Button btnTimer2OnHours;
    TextView tvT2OnDurationLabel;
    EditText etTimer2OffTime;
    Button btnTimer2OffTime;

    /**
     * Set in onStart and never cleared here, so instance() returns null before the first start and
     * the last started screen afterwards.
     */
    private static timerSettings instTS;
    private String sMobileNumber = "";

    public static timerSettings instance() {
        return instTS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_settings);
        etDevMobileNumber = findViewById(R.id.ettDevMobileNumer);
        btnRead = findViewById(R.id.btntReadData);
        btnSave = findViewById(R.id.btntSaveData);
        cbTimer1TimerMode = findViewById(R.id.cbtTimer1Timer);
        tvTimer1Onhrs = findViewById(R.id.tvttimer1Onhrs);
        btnTimer1OnHours = findViewById(R.id.btntSetT1OnHours);
        tvOnDurationLabel = findViewById(R.id.tvtOnDurationLabel);
        etTimer1OffTime = findViewById(R.id.tvttimerOffTIme);
        btnTimer1OffTime = findViewById(R.id.btntSetT1OffTime);

        cbTimer2TimerMode = findViewById(R.id.cbtTimer2Timer);
        tvTimer2Onhrs = findViewById(R.id.tvttimer2Onhrs);
        btnTimer2OnHours = findViewById(R.id.btntSetT2OnHours);
        tvT2OnDurationLabel = findViewById(R.id.tvtT2OnDurationLabel);
        etTimer2OffTime = findViewById(R.id.edttimer2OnDuration);
        btnTimer2OffTime = findViewById(R.id.btntSetT2OffTime);

        cbTimer1Enable = findViewById(R.id.cbtTimer1Enable);
        cbTimer2Enable = findViewById(R.id.cbtTimer2Enable);

        // get device phone number
        try {
            // Reads the same preferences file and key that sendSms writes after each send, so the
            // field comes back pre-filled.
            SharedPreferences settings = getSharedPreferences("MOBILE_NO", MODE_PRIVATE);
            String sMobNo = settings.getString("NUMBER", null);
            // Any failure to get a stored number ends in the same prompt, through either this
            // branch or the catch below.
            if (sMobNo.equals(null)) {
                Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
            } else {
                sMobileNumber = sMobNo;
                etDevMobileNumber.setText(sMobileNumber);
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
        }
        // checkbox click
        cbTimer1TimerMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clock mode turns off typing and turns on the picker button, and duration mode
                // does the reverse, so only one input path is live at a time.
                if (cbTimer1TimerMode.isChecked()) {
                    tvOnDurationLabel.setText("OFF Time   ");
                    etTimer1OffTime.setEnabled(false);
                    btnTimer1OffTime.setEnabled(true);
                } else {
                    tvOnDurationLabel.setText("ON Duration ");
                    etTimer1OffTime.setEnabled(true);
                    btnTimer1OffTime.setEnabled(false);
                }
            }
        });

        btnTimer1OnHours.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens at the current clock time in 12-hour display, but the listener
                // still receives an hour from 0 to 23.
                Calendar cal = Calendar.getInstance();
                int hours = cal.get(Calendar.HOUR);
                int minutes = cal.get(Calendar.MINUTE);
                TimePickerDialog tpd = new TimePickerDialog(timerSettings.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int h, int m) {
                                // Hours and minutes are zero-padded and joined without a
                                // separator, so 14:05 becomes "1405", the four-digit layout that
                                // updateScreen also reads.
                                String sTime = String.format("%02d", h) + String.format("%02d", m);
                                tvTimer1Onhrs.setText(sTime);
                            }
                        }, hours, minutes, false);

                tpd.show();
            }
        });

        btnTimer1OffTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button acts only in clock mode; in duration mode the mode toggle has already
                // disabled it.
                if (cbTimer1TimerMode.isChecked()) {
                    Calendar cal = Calendar.getInstance();
                    int hours = cal.get(Calendar.HOUR);
                    int minutes = cal.get(Calendar.MINUTE);
                    TimePickerDialog tpd = new TimePickerDialog(timerSettings.this,
                            new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view, int h, int m) {
                                    String sTime = String.format("%02d", h) + String.format("%02d", m);
                                    etTimer1OffTime.setText(sTime);
                                }
                            }, hours, minutes, false);

                    tpd.show();
                }
            }
        });

        // Same toggle as timer 1, applied to the second row's label, field and button.
        cbTimer2TimerMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cbTimer2TimerMode.isChecked()) {
                    tvT2OnDurationLabel.setText("OFF Time   ");
                    etTimer2OffTime.setEnabled(false);
                    btnTimer2OffTime.setEnabled(true);
                } else {
                    tvT2OnDurationLabel.setText("ON Duration ");
                    etTimer2OffTime.setEnabled(true);
                    btnTimer2OffTime.setEnabled(false);
                }
            }
        });

        btnTimer2OnHours.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                int hours = cal.get(Calendar.HOUR);
                int minutes = cal.get(Calendar.MINUTE);
                TimePickerDialog tpd = new TimePickerDialog(timerSettings.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int h, int m) {
                                String sTime = String.format("%02d", h) + String.format("%02d", m);
                                tvTimer2Onhrs.setText(sTime);
                            }
                        }, hours, minutes, false);

                tpd.show();
            }
        });

        btnTimer2OffTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cbTimer2TimerMode.isChecked()) {
                    Calendar cal = Calendar.getInstance();
                    int hours = cal.get(Calendar.HOUR);
                    int minutes = cal.get(Calendar.MINUTE);
                    TimePickerDialog tpd = new TimePickerDialog(timerSettings.this,
                            new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view, int h, int m) {
                                    String sTime = String.format("%02d", h) + String.format("%02d", m);
                                    etTimer2OffTime.setText(sTime);
                                }
                            }, hours, minutes, false);

                    tpd.show();
                }
            }
        });

        ////READ Settings
        btnRead.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the query token is sent; the answer arrives later as an SMS handed to
                // displayParameters.
                sendSms("mONRT");
            }
        });

        //////SEND Changed Settings
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Worked example: timer 1 enabled in clock mode with ON time 0630 and field "45",
                // and timer 2 disabled, gives "T1ON 0 0630 0045 T2OFF".
                String sSMSMessage= "";
                // A disabled timer adds only its OFF token; its mode and times are not sent.
                if (!cbTimer1Enable.isChecked()){
                    sSMSMessage += "T1OFF";
                }else{
                    sSMSMessage += "T1ON";
                    if (cbTimer1TimerMode.isChecked()){
                        sSMSMessage += " 0";
                    }else{
                        sSMSMessage += " 1";
                    }
                    sSMSMessage += " " + tvTimer1Onhrs.getText();

                    // Validation runs before anything is sent, so one bad field cancels the whole
                    // message.
                    if (!checkIfInteger(etTimer1OffTime.getText().toString())){
                        Toast.makeText(getApplicationContext()," Invalid TImer 1 ON Duration", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int number = Integer.parseInt(etTimer1OffTime.getText().toString());
                    // %04d pads the value to four digits so each timer's fields keep a fixed
                    // width, so 45 becomes 0045.
                    sSMSMessage += " "+String.format("%04d", number);

                }
                if (!cbTimer2Enable.isChecked()){
                    // Timer 2's part starts with a space because timer 1's part always comes
                    // before it.
                    sSMSMessage += " T2OFF";
                }else{
                    sSMSMessage += " T2ON";
                    if (cbTimer2TimerMode.isChecked()){
                        sSMSMessage += " 0";
                    }else{
                        sSMSMessage += " 1";
                    }
                    sSMSMessage += " " + tvTimer2Onhrs.getText();
                    if (!checkIfInteger(etTimer2OffTime.getText().toString())){
                        Toast.makeText(getApplicationContext()," Invalid TImer 2 ON Duration", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int number = Integer.parseInt(etTimer2OffTime.getText().toString());
                    sSMSMessage += " "+String.format("%04d", number);
                }
                sendSms(sSMSMessage);
            }
        });

    }

    public void sendSms(String sMessage){
        // The number is read from the field rather than sMobileNumber, so edits made on screen are
        // used.
        String sSendToNumber = etDevMobileNumber.getText().toString();
        if (sSendToNumber.length() == 0){
            Toast.makeText(getApplicationContext()," Please enter mobile number in the motorON unit", Toast.LENGTH_SHORT).show();
        }else{
            // Exactly ten characters are required; this step does not check that they are digits.
            if (sSendToNumber.length()!=10){
                Toast.makeText(getApplicationContext()," Invalid mobile number", Toast.LENGTH_SHORT).show();
            }else{
                try {
                    SmsManager smsManager = SmsManager.getDefault();
                    // The text goes out as one plain message with no sent or delivery intents, so
                    // the toast below means only that the system accepted the request.
                    smsManager.sendTextMessage(sSendToNumber, null, sMessage, null, null);
                    Toast.makeText(getApplicationContext(), "Request sent, Please wait...", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            "SMS failed, please try again.",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // This saves mobile numbers and retrieves it when application is reopened
                SharedPreferences loginInfo = getSharedPreferences("MOBILE_NO", MODE_PRIVATE);
                SharedPreferences.Editor editor = loginInfo.edit();
                editor.putString("NUMBER", sSendToNumber);
                // commit writes synchronously, so the number is on disk before this method
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Parses a fixed-layout reply. It skips five leading characters, then reads timer 1's enable
     * flag, mode flag, four-digit ON time and four-digit second value, then the same eleven
     * characters for timer 2, so at least 25 characters are needed.
     */
    public void updateScreen(String sMessage){
        try {
            // Example: "mONRT10063000450118000030" enables timer 1 in clock mode with ON 0630 and
            // OFF 0045, and leaves timer 2 disabled in duration mode with 1800 and 0030.
            String T1Enable = sMessage.substring(5, 6);
            String T1Mode = sMessage.substring(6, 7);
            String T1OnTime = sMessage.substring(7, 11);
            String T1OffTime = sMessage.substring(11, 15);
            String T2Enable = sMessage.substring(15, 16);
            String T2Mode = sMessage.substring(16, 17);
            String T2OnTime = sMessage.substring(17, 21);
            String T2OffTime = sMessage.substring(21, 25);

            if (T1Enable.equals("1")) {
                cbTimer1Enable.setChecked(true);
            } else {
                cbTimer1Enable.setChecked(false);
            }

            // Mode "1" means duration, matching the " 1" that Save sends for an unchecked box, so
            // values read and saved round-trip.
            if (T1Mode.equals("1")) {
                cbTimer1TimerMode.setChecked(false);
                tvOnDurationLabel.setText("ON Duration ");
            } else {
                cbTimer1TimerMode.setChecked(true);
                tvOnDurationLabel.setText("OFF Time   ");
            }

            tvTimer1Onhrs.setText(T1OnTime);
            etTimer1OffTime.setText(T1OffTime);

            if (T2Enable.equals("1")) {
                cbTimer2Enable.setChecked(true);
            } else {
                cbTimer2Enable.setChecked(false);
            }

            if (T2Mode.equals("1")) {
                cbTimer2TimerMode.setChecked(false);
                tvT2OnDurationLabel.setText("ON Duration ");
            } else {
                cbTimer2TimerMode.setChecked(true);
                tvT2OnDurationLabel.setText("OFF Time   ");
            }

            tvTimer2Onhrs.setText(T2OnTime);
            etTimer2OffTime.setText(T2OffTime);
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), "Packet error", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    public void displayParameters(String sMessage){
        // Any message containing the query token is passed on, and updateScreen then reads offsets
        // counted from the start of the whole message.
        if (sMessage.contains("mONRT")) {
            Toast.makeText(getApplicationContext()," SMS Received, updating screen", Toast.LENGTH_SHORT).show();
            updateScreen(sMessage);
        }
    }

    public boolean checkIfInteger (String input)
    {
        // Accepts what Integer.parseInt accepts, an optional sign and decimal digits within int
        // range; empty text or spaces give false.
        boolean parsable = true;
        try
        {
            Integer.parseInt(input);
        }
        catch(Exception e)
        {
            parsable = false;
        }
        return parsable;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registering here, not in onCreate, refreshes the handle each time the screen starts
        // again.
        instTS = this;
    }
}
