/*
 * Drives a remote motor controller by SMS from the main screen. It restores the controller's
 * 10-digit number from the MOBILE_NO preferences and wires buttons that send the "mONST", "mONDON"
 * and "mONDOFF" commands or place a phone call. SMSManager reaches the screen through the static
 * instance set in onStart and hands it each reply. displayParameters checks the reply for "mONST"
 * before updateScreen reads its fixed-position fields into the status, reason, volts, amps, starts
 * and run-hours views. sendSms also saves the number it used, and the receiver filters incoming
 * SMS by that number.
 */
package com.valnedor.www.motoron;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onStart and returned by instance() so the SMS receiver can push replies into this
     * screen. It stays null until the activity first starts.
     */
    private static MainActivity inst;
    /**
     * Written only in onCreate. makeCall and sendSms read the number straight from etMobileNumer,
     * so edits in that field take effect without updating this.
     */
    private String sMobileNumber="";
    public static MainActivity instance() {
        return inst;
    }
    TextView tvStatus,tvReason,tvVolts1,tvVolts2,tvVolts3,tvAmps,tvNoiOfStarts,tvTotalRunHrs;
    EditText etMobileNumer;
    Button btnGetData,btnTurnON,btnTurnOFF,btnCall,btnSetting;
    ImageView ivSettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnGetData= findViewById(R.id.btndGetStatus);
        btnTurnON= findViewById(R.id.btndTurnOn);
        btnTurnOFF= findViewById(R.id.btndTurnOff);
        btnCall= findViewById(R.id.btndCall);
        ivSettings= findViewById(R.id.imageViewSetting);
        tvStatus= findViewById(R.id.etdmaStatus);
        tvReason= findViewById(R.id.etdmaReason);
        tvVolts1= findViewById(R.id.etdmaVolts1);
        tvVolts2= findViewById(R.id.etdmaVolts2);
        tvVolts3= findViewById(R.id.etdmaVolts3);
        tvAmps= findViewById(R.id.etdmaAmps);
        tvNoiOfStarts= findViewById(R.id.etdmaNoOfStarts);
        tvTotalRunHrs= findViewById(R.id.etdmaRunHrs);
        etMobileNumer= findViewById(R.id.etdMobileNumer);
        // Restores the number that sendSms last saved under MOBILE_NO/NUMBER. If none is stored or
        // reading fails, the catch shows the same prompt and the field stays empty.
        try
        {
            SharedPreferences loginInfo=getSharedPreferences("MOBILE_NO", MODE_PRIVATE);
            String sMobNo = loginInfo.getString("NUMBER", null);
            if(sMobNo.equals(null))
            {
                Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit",Toast.LENGTH_SHORT).show();
            }
            else
            {
                sMobileNumber=sMobNo;
                etMobileNumer.setText(sMobileNumber);

            }
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit",Toast.LENGTH_SHORT).show();
        }

        // Each command button sends a fixed text to the controller. A reply containing "mONST" is
        // routed back to displayParameters by SMSManager.
        btnGetData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms("mONST");

            }
        });
        btnTurnON.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms("mONDON");
            }
        });
        btnTurnOFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms("mONDOFF");
            }
        });
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeCall();
            }
        });

        // The settings icon opens settingsMenu. The other settings screens reach the controller
        // through the same saved number.
        ivSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, settingsMenu.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Dials the controller with the same empty and 10-digit checks as sendSms, but it does not
     * save the number.
     */
    public void makeCall()
    {
        String sSendToNumber=etMobileNumer.getText().toString();
        if(sSendToNumber.length()==0)
        {
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit",Toast.LENGTH_SHORT).show();
        }
        else if(sSendToNumber.length()!=10)
        {
            Toast.makeText(getApplicationContext(), " Invalid mobile number",Toast.LENGTH_SHORT).show();
        }
        else // All good
        {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // A 10-digit entry such as 0123456789 becomes "tel:+910123456789". Entering the
                // number with its country code would fail the length check above.
                callIntent.setData(Uri.parse("tel:+91"+sSendToNumber));
                // ACTION_CALL needs CALL_PHONE at runtime. Without it only a toast is shown and no
                // permission request is made here.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(getApplicationContext(), " Grant permission to make calls from app menu",Toast.LENGTH_SHORT).show();
                }
                else {
                    startActivity(callIntent);
                }

            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), " unable to make call",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends sMessage to the 10-digit number in etMobileNumer. An empty or wrong-length entry only
     * shows a toast and sends nothing.
     */
    public void sendSms(String sMessage)
    {
        String sSendToNumber=etMobileNumer.getText().toString();
        if(sSendToNumber.length()==0)
        {
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit",Toast.LENGTH_SHORT).show();
        }
        else if(sSendToNumber.length()!=10)
        {
            Toast.makeText(getApplicationContext(), " Invalid mobile number",Toast.LENGTH_SHORT).show();
        }
        else // All good
        {
            try
            {
                SmsManager smsManager = SmsManager.getDefault();
                // Passing null for both the sent and delivery intents means "Request sent" only
                // confirms the platform accepted the message, not that it was delivered.
                smsManager.sendTextMessage(sSendToNumber, null, sMessage, null, null);
                Toast.makeText(getApplicationContext(), "Request sent, Please wait...", Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(),"SMS failed, please try again.",    Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            // The save sits outside the try, so the number is stored even when sending throws. The
            // stored number is what SMSManager uses to accept replies and what onCreate restores.
            SharedPreferences loginInfo=getSharedPreferences("MOBILE_NO", MODE_PRIVATE);
            SharedPreferences.Editor editor = loginInfo.edit();
            editor.putString("NUMBER", sSendToNumber);
            editor.commit();
        }
    }

    /**
     * Parses a status reply by fixed character offsets counted from the start of sMessage; the
     * first five characters are skipped. The layout is: index 5 status, 6 reason, 7 mode, 8–16
     * three 3-digit voltages, 17–19 current in tenths, 20–24 start count, 25–32 run hours, 33
     * voltage flag.
     */
    public void updateScreen(String sMessage)
    {
        // Because this is set before parsing, it stays "ok" if the message is too short to hold
        // index 5. A shorter packet throws partway through; views updated before that point keep
        // their new values and the empty catch hides the error.
        tvStatus.setText("ok");
        try
        {
            String sStatus=sMessage.substring(5,6);
            // Only "1" means on. Any other character shows OFF.
            if(sStatus.equals("1"))
            {
                tvStatus.setText("ON");
            }
            else
            {
                tvStatus.setText("OFF");
            }

            String sStatusCause=sMessage.substring(6,7);
            // Each test is on a single character, so contains works as equality here. A character
            // outside 0–8 leaves the previous reason on screen.
            if(sStatusCause.contains("0"))
            {
                tvReason.setText("");
            }
            else if(sStatusCause.contains("1"))
            {
                tvReason.setText("Call");
            }
            else if(sStatusCause.contains("2"))
            {
                tvReason.setText("SMS");
            }
            else if(sStatusCause.contains("3"))
            {
                tvReason.setText("TImer 1");
            }
            else if(sStatusCause.contains("4"))
            {
                tvReason.setText("TImer 2");
            }
            else if(sStatusCause.contains("5"))
            {
                tvReason.setText("End of Day");
            }
            else if(sStatusCause.contains("6"))
            {
                tvReason.setText("Voltage Err");
            }
            else if(sStatusCause.contains("7"))
            {
                tvReason.setText("Current error");
            }
            else if(sStatusCause.contains("8"))
            {
                tvReason.setText("No Power");
            }


            String sDevMode=sMessage.substring(7,8);
            // Mode "1" paints the second and third voltage fields black. Together with the black
            // text set further down, those two readings are not visible against the background.
            if(sDevMode.contains("1"))
            {
                tvVolts2.setBackgroundColor(Color.rgb(0,0,0));
                tvVolts3.setBackgroundColor(Color.rgb(0, 0, 0));
            }
            else {
                tvVolts2.setBackgroundColor(Color.rgb(255,255,255));
                tvVolts3.setBackgroundColor(Color.rgb(255,255,255));
            }

            String sVolts1=sMessage.substring(8,11);
            tvVolts1.setText(sVolts1);

            String sVolts2=sMessage.substring(11,14);
            tvVolts2.setText(sVolts2);

            String sVolts3=sMessage.substring(14,17);
            tvVolts3.setText(sVolts3);

            String sAmps=sMessage.substring(17,20);
            try
            {
                // The three digits hold tenths of an amp, so "123" becomes 12.3 and "045" becomes
                // 4.5. Text that does not parse as a number is shown unchanged.
                float fAmps = Float.parseFloat(sAmps)/10;
                tvAmps.setText(String.format("%.1f", fAmps));
            }
            catch (Exception e)
            {
                tvAmps.setText(sAmps);
            }

            // Both fields are shown as received, including any leading zeros.
            String sNoOfStarts=sMessage.substring(20,25);
            tvNoiOfStarts.setText(sNoOfStarts);

            String sTotalRunHours=sMessage.substring(25,33);
            tvTotalRunHrs.setText(sTotalRunHours);

            String sVoltageErrorFlag=sMessage.substring(33,34);
            // The flag colours all three voltages: 0 black, 1 orange and 2 red. Any other value
            // keeps the colours from the previous update.
            if(sVoltageErrorFlag.contains("0"))
            {
                tvVolts1.setTextColor(Color.rgb(0,0,0));
                tvVolts2.setTextColor(Color.rgb(0, 0, 0));
                tvVolts3.setTextColor(Color.rgb(0, 0, 0));
            }
            if(sVoltageErrorFlag.contains("1"))
            {
                tvVolts1.setTextColor(Color.rgb(255,165,0));
                tvVolts2.setTextColor(Color.rgb(255, 165, 0));
                tvVolts3.setTextColor(Color.rgb(255, 165, 0));
            }
            if(sVoltageErrorFlag.contains("2"))
            {
                tvVolts1.setTextColor(Color.rgb(255,0,0));
                tvVolts2.setTextColor(Color.rgb(255, 0, 0));
                tvVolts3.setTextColor(Color.rgb(255, 0, 0));
            }
            // This must come after the flag colouring so that mode "1" overrides the warning
            // colour on the second and third voltages.
            if(sDevMode.contains("1"))
            {
                tvVolts2.setTextColor(Color.rgb(0,0,0));
                tvVolts3.setTextColor(Color.rgb(0, 0, 0));
            }
            String sOverCurrentDetectionFlag=sMessage.substring(34,35);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Called by SMSManager with every SMS body received from the controller, joined by newlines.
     * Only text containing "mONST" updates the screen.
     */
    public void displayParameters(String sMessage)
    {
        if(sMessage.contains("mONST"))
        {
            Toast.makeText(getApplicationContext(), " SMS Received, updating screen",Toast.LENGTH_SHORT).show();
            updateScreen(sMessage);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Publishing the instance here rather than in onCreate means replies can be delivered once
        // the screen has started.
        inst = this;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
