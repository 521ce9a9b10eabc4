/*
 * Reads and writes the controller's stored phone numbers over SMS. The read button sends "mONRN".
 * SMSManager routes the reply to displayParameters through the static instance set in onStart, and
 * updateScreen splits it into three 10-digit numbers. The save button builds a command from the
 * checked options and sends it to the controller number held in the same MOBILE_NO preferences
 * that the main screen uses.
 */
package com.valnedor.www.motoron;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NumberSettings extends AppCompatActivity {

    /**
     * Read by SMSManager to deliver "mONRN" replies. It is null until this screen first starts.
     */
    private static NumberSettings instNS;
    private String sMobileNumber="";
    TextView tvMaster;
    EditText etDevMobileNumber,etM2,etM3;
    Button btnRead,btnSave;
    CheckBox cbMaster,cbM2,cbM3;
    public static NumberSettings instance()
    {
        return instNS;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_settings);
        btnRead= findViewById(R.id.btnnsReadData);
        btnSave= findViewById(R.id.btnnsSaveData);
        etDevMobileNumber= findViewById(R.id.etnsDevMobileNumer);
        tvMaster= findViewById(R.id.tvnsMasterNo);
        etM2= findViewById(R.id.etnsNo2);
        etM3= findViewById(R.id.etnsNo3);
        cbMaster= findViewById(R.id.cbnsMaster);
        cbM2= findViewById(R.id.cbnsM1);
        cbM3= findViewById(R.id.cbnsM2);
        // Restores the controller number saved by either screen's sendSms. If none is stored, the
        // catch shows the prompt.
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
                etDevMobileNumber.setText(sMobileNumber);

            }
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), " Please enter mobile number in the motorON unit",Toast.LENGTH_SHORT).show();
        }

        // Master excludes the other two options: checking it clears M2 and M3, and checking either
        // of those clears master. A save therefore sends either MASTER alone or any mix of M2 and
        // M3.
        cbMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbM2.setChecked(false);
                cbM3.setChecked(false);
            }
        });

        cbM2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbMaster.setChecked(false);
            }
        });

        cbM3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbMaster.setChecked(false);
            }
        });

        btnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms("mONRN");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command is the concatenation of the checked parts. For example, M2 and M3
                // checked with 0123456789 and 9876543210 give "M2=0123456789M3=9876543210". If
                // either checked number is not 10 characters long, the method returns before
                // anything is sent.
                String sMsg="";
                if(cbMaster.isChecked())
                {
                    sMsg="MASTER";
                }
                if(cbM2.isChecked())
                {
                    if(etM2.length()!=10)
                    {
                        Toast.makeText(getApplicationContext(), " invalid Mibile 2 number",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sMsg=sMsg + "M2="+ etM2.getText().toString();
                }
                if(cbM3.isChecked())
                {
                    if(etM3.length()!=10)
                    {
                        Toast.makeText(getApplicationContext(), " invalid Mobile 3 number",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sMsg=sMsg + "M3="+ etM3.getText().toString();
                }
                // The shortest possible command is "MASTER" at 6 characters and a number entry
                // takes 13, so this only rejects the empty case where nothing is checked.
                if(sMsg.length()>5)
                {
                    sendSms(sMsg);
                }else
                {
                    Toast.makeText(getApplicationContext(), " Select some option option to be saved",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same validation and send as the main screen. Saving under the shared MOBILE_NO/NUMBER key
     * also changes the number that MainActivity shows and that SMSManager accepts replies from.
     */
    public void sendSms(String sMessage)
    {
        String sSendToNumber=etDevMobileNumber.getText().toString();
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
                smsManager.sendTextMessage(sSendToNumber, null, sMessage, null, null);
                Toast.makeText(getApplicationContext(), "Request sent, Please wait...", Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(),"SMS failed, please try again.",    Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            // Runs even when sending fails, so the entered number is stored either way.
            SharedPreferences loginInfo=getSharedPreferences("MOBILE_NO", MODE_PRIVATE);
            SharedPreferences.Editor editor = loginInfo.edit();
            editor.putString("NUMBER", sSendToNumber);
            editor.commit();
        }
    }

    /**
     * Reads three 10-character numbers at offsets 5–14 (master), 15–24 (M2) and 25–34 (M3). A
     * reply shorter than 35 characters throws, and the catch reports "Packet error" after any
     * fields already set.
     */
    public void updateScreen(String sMessage)
    {
        try
        {
            String sMaster=sMessage.substring(5,15);
            tvMaster.setText(sMaster);

            String sM2=sMessage.substring(15,25);
            etM2.setText(sM2);

            String sM3=sMessage.substring(25,35);
            etM3.setText(sM3);


        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(),"Packet error",  Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Receives every SMS body from the controller joined by newlines and acts only when it
     * contains "mONRN".
     */
    public void displayParameters(String sMessage)
    {
        if(sMessage.contains("mONRN"))
        {
            Toast.makeText(getApplicationContext(), " SMS Received, updating screen",Toast.LENGTH_SHORT).show();
            updateScreen(sMessage);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        instNS = this;
    }
}
