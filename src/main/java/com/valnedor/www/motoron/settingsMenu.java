package com.valnedor.www.motoron;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Menu that only opens the four settings screens. It sends nothing itself, and no result comes
 * back to it.
 */
public class settingsMenu extends AppCompatActivity {
    Button btnSaveNumbers, btnSmsSettings, btnTimerSettings, btnVoltsandAmpsSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_menu);

        //=====> Locate all views <=====
        btnSaveNumbers = findViewById(R.id.btnsNumbers);
        btnSmsSettings = findViewById(R.id.btnsmSMS);
        btnTimerSettings = findViewById(R.id.btnsmTimer);
        btnVoltsandAmpsSettings = findViewById(R.id.btnsmLimits);

         //===> save numbers button action listener <===
        btnSaveNumbers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //=====> moving over to number settings activity <=====
                Intent startNewActivity = new Intent(getApplicationContext(),NumberSettings.class);
                startActivity(startNewActivity);
            }
        });

        //====> SMS settings Button action listener <===
        btnSmsSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //=====> moving over to SMS settings activity <=====
                Intent startNewActivity = new Intent(getApplicationContext(),SMSSettings.class);
                startActivity(startNewActivity);
            }
        });

        //=====> Timer settings button action listener <===
        btnTimerSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //=====> moving over to timer settings activity <=====
                Intent startNewActivity = new Intent(getApplicationContext(),timerSettings.class);
                startActivity(startNewActivity);
            }
        });

        //===> Volts and Amps settings button action listener <===
        btnVoltsandAmpsSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //=====> moving over to volts and amps settings activity <=====
                Intent startNewActivity = new Intent(getApplicationContext(),VoltsAndAmps.class);
                // VoltsAndAmps likewise registers itself in onStart, so replies reach it only
                // after it has started.
                startActivity(startNewActivity);
            }
        });
    }


}
