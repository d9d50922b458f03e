/*
 * Lets the user view and replace a stored email address while guarding the screen against device
 * events. onCreate loads the layout and shows the address saved under key "mail" in the "Email"
 * preferences. It then wires the submit button, which writes a new address once it passes a simple
 * check and closes the screen. setupOtherSettings adds the event handling: a shake opens the home
 * screen, a home press ends the process, and screen on/off broadcasts are received so onStop can
 * send the user back to Login after the screen goes off. Each listener registered there is
 * released in onPause or onDestroy.
 */
package com.caldanor.lockerapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.locker.R;
import com.caldanor.password.Login;
import com.caldanor.utils.AsteriskPasswordTransformationMethod;
import com.caldanor.utils.HomeWatcher;
import com.caldanor.utils.OnHomePressedListener;
import com.caldanor.utils.ScreenReceiver;
import com.caldanor.utils.ShakeEventListener;
import com.caldanor.utils.Utils;

public class ConfigureMail extends AppCompatActivity {

    int saved=0;
    EditText e_mail_address1;
    Button submit1;

    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    boolean shakeState;

    TextView tv;

    HomeWatcher mHomeWatcher;
    BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_mail);
        Utils.langInit(this);
        // initViews must run before executeMail, which attaches its listener to submit1 and reads
        // e_mail_address1; both stay null until findViewById runs in initViews.
        initViews();
        executeMail();
        setupOtherSettings();
    }

    private void setupOtherSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read once at creation, so changing the preference later has no effect on this instance
        // until the activity is created again.
        shakeState = prefs.getBoolean("shake", false);

        // mSensorManager and mSensorListener are only created when the "shake" preference is on.
        // onResume, onPause and onDestroy rely on the same flag before touching them.
        if(shakeState) {
            mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                public void onShake() {
                    // The standard MAIN action with the HOME category starts the launcher's home
                    // screen, which sends this activity through onPause and onStop.
                    Intent dialogIntent = new Intent(Intent.ACTION_MAIN);
                    dialogIntent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(dialogIntent);
                }
            });
        }

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomeLongPressed() {
                try {
                    // Both home callbacks end the whole app process at once, so the lifecycle
                    // cleanup in onPause and onDestroy cannot be relied on after a home press.
                    Process.killProcess(Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onHomePressed() {
                try {
                    Process.killProcess(Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Paired with stopWatch in onDestroy.
        mHomeWatcher.startWatch();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        // Registered on every creation and unregistered in onDestroy; the two calls must stay
        // paired, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHomeWatcher != null){
            mHomeWatcher.stopWatch();
        }
        unregisterReceiver(mReceiver);

        if(shakeState)
        mSensorManager.unregisterListener(mSensorListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the accelerometer listener active
        // only while the screen is in the foreground; SENSOR_DELAY_UI is the rate meant for UI
        // updates.
        if(shakeState)
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(shakeState)
        mSensorManager.unregisterListener(mSensorListener);
    }

    protected void onStop() {
        // Screen went off: return to the login screen
        if (ScreenReceiver.screenOff) {
            System.out.println("SCREEN TURNED OFF");
            Intent i = new Intent(this, Login.class);
            // NEW_TASK together with CLEAR_TASK empties the current task, so Login becomes its
            // only activity and Back cannot return to this screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else {
            System.out.println("this is when onPause() is called when the screen state has not changed ");
        }
        super.onStop();
    }

    private void initViews() {
        e_mail_address1 = findViewById(R.id.email_text1);
        // mutate() gives this field its own copy of the background drawable, so the white tint
        // does not spread to other views sharing the same drawable state.
        e_mail_address1.getBackground().mutate().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        e_mail_address1.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        tv = findViewById(R.id.mail_text15);
        submit1 = findViewById(R.id.submit_button1);

        SharedPreferences configure_mailid = getSharedPreferences("Email",MODE_PRIVATE);
        // Shows "0" when no address has been saved yet.
        String mail1 = configure_mailid.getString("mail", "0");
        tv.setText(mail1);

        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so nothing happens when no view has focus.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void executeMail() {
        submit1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mail1 = e_mail_address1.getText().toString();

                if(mail1.contains("@") && mail1.contains(".")){
                    SharedPreferences mailid1 = getSharedPreferences("Email",MODE_PRIVATE);
                    SharedPreferences.Editor editor = mailid1.edit();
                    editor.putString("mail", mail1);
                    // apply writes to storage asynchronously, but later reads in this process see
                    // the new value at once.
                    editor.apply();
                    saved=1;
                    finish();
                }
                else{
                    Toast toast1 = Toast.makeText( ConfigureMail.this, ConfigureMail.this.getResources().getString(R.string.valid_email), Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast1.show();
                }
            }

        });
    }
}
