/*
 * Sets up a second, decoy PIN on the same two-entry keypad, refusing one that equals the stored
 * real PIN. initViews reads the real PIN from key "pass" of the "Password" preferences once at
 * creation, and the adapter's click handler checks against it when the confirmation arrives.
 * Digits and Del edit typed; the first Ok stores password and moves stage to 1. The second Ok
 * saves the PIN under "fakepass" only when both entries match and differ from the real one;
 * otherwise a toast names the failed test and the entry restarts. Shake, home-press and screen-off
 * handling is wired in setupOtherSettings and follows onResume, onPause, onStop and onDestroy.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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

public class FakeActivity extends AppCompatActivity {

    EditText et;
    TextView tv;
    String password;
    /**
     * Digits of the current entry; emptied whenever Ok advances or restarts, so earlier digits
     * never carry into the next entry.
     */
    String typed = "";
    /**
     * 0 for the first entry and 1 for the confirmation; changed only by the Ok handler.
     */
    int stage = 0;
    int saved=0;
    String password1;
    GridView gridView;
    String text;
    String realPassword;

    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    boolean shakeState;

    FakeAdapter adapter;

    HomeWatcher mHomeWatcher;
    BroadcastReceiver mReceiver;

    /**
     * Index 9 is "Ok" and 11 is "Del"; the handler's == tests match because text always comes from
     * this array.
     */
    private final String[] numbers={"1","2","3","4","5","6","7","8","9","Ok","0","Del"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_activity);
        Utils.langInit(this);
        initViews();
        // initViews must run first, because setupAdapter uses gridView and the click handler
        // relies on realPassword and et.
        setupAdapter();
        setupOtherSettings();
    }

    private void setupOtherSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read once; the sensor fields exist only when this is true, and onResume, onPause and
        // onDestroy check the same flag before using them.
        shakeState = prefs.getBoolean("shake", false);

        if(shakeState) {
            mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                public void onShake() {
                    // The MAIN/HOME intent brings up the launcher's home screen, sending this
                    // activity through onPause and onStop.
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
                    // Ends the process immediately, so cleanup in onPause and onDestroy cannot be
                    // relied on after a home press.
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

        mHomeWatcher.startWatch();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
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
        // Active only between onResume and onPause, at the UI update rate.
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
            // NEW_TASK with CLEAR_TASK leaves Login as the only activity in the task, so Back
            // cannot come back here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else {
            System.out.println("this is when onPause() is called when the screen state has not changed ");
        }
        super.onStop();
    }

    private void initViews() {
        gridView = findViewById(R.id.grid3);
        et = findViewById(R.id.editText1_create_password);
        et.getBackground().mutate().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        et.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        tv = findViewById(R.id.register_tv_pin_create_password);

        // real password, which the fake one must differ from
        SharedPreferences passwordPref = getSharedPreferences("Password",MODE_PRIVATE);
        // Read once at creation. With no real PIN stored, the default "0" is used, so a decoy PIN
        // of "0" is then refused as the same.
        realPassword = passwordPref.getString("pass", "0");

        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void setupAdapter() {
        adapter=new FakeAdapter();

        gridView.setAdapter(adapter);
    }

    private class FakeAdapter extends BaseAdapter {
        private class ViewHolder {
            Button but_pass;
        }

        /**
         * Shared by every getView call; listeners capture position, not holder, so reassigning it
         * does not affect buttons already bound.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return numbers.length;
        }

        @Override
        public Object getItem(int i) {
            return numbers[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A recycled view comes back non-null with its ViewHolder already stored in the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.password_row, viewGroup, false);
                holder.but_pass = view.findViewById(R.id.button_pass);
                view.setTag(holder);
            } else {
                // get holder back...much faster than inflate
                holder = (ViewHolder) view.getTag();
            }

            holder.but_pass.setText(numbers[position]);
            holder.but_pass.setTextSize(24);
            // Position 9 holds the "Ok" label, which gets a tinted background.
            if(position==9){
                holder.but_pass.setBackgroundColor(Color.parseColor("#48eb3a3b"));
            }

                // Each bind sets a fresh listener, replacing the one a recycled button carried, so
                // a click always reads the label at its current position.
                holder.but_pass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        text = numbers[position];

                        //for Del button
                        if(text == "Del"){
                            if(typed.length()>0) {
                                // Removes the last digit, e.g. "56" becomes "5"; pressing Del with
                                // nothing typed does nothing.
                                typed = typed.substring(0, typed.length() - 1);
                                et.setText(typed);
                            }
                        }

                        //for Ok button
                        else if(text == "Ok"){

                            //second entry confirms the first one
                            if(stage == 1){
                                // An empty confirmation reaches this branch rather than the empty
                                // check below and fails the match, since password is never empty.
                                password1 = et.getText().toString();
                                // Ignoring case changes nothing for digit-only PINs. This tests
                                // the confirmation, which must equal password for a save anyway.
                                boolean sameAsReal = password1.equalsIgnoreCase(realPassword);
                                boolean matches = password.equals(password1);

                                // Example with real PIN 1234: entries 5678 and 5678 are saved;
                                // 1234 and 1234 match but equal the real PIN and give the
                                // same-password toast; 5678 and 5679 give the wrong-password
                                // toast.
                                if(matches && !sameAsReal){
                                    SharedPreferences pass1 = getSharedPreferences("Password",MODE_PRIVATE);
                                    SharedPreferences.Editor editor2 = pass1.edit();
                                    editor2.putString("fakepass", password);
                                    // commit writes synchronously before returning, so the value
                                    // is stored before finish runs; it goes into the same file as
                                    // the real PIN, under its own key.
                                    editor2.commit();
                                    Toast toast1 = Toast.makeText(FakeActivity.this, FakeActivity.this.getResources().getString(R.string.fake_password_sucessfully_changed), Toast.LENGTH_SHORT);
                                    toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    toast1.show();
                                    saved = 1;
                                    finish();
                                }

                                else {
                                    if (!matches) {
                                        Toast toast1 = Toast.makeText(FakeActivity.this, FakeActivity.this.getResources().getString(R.string.Password_Wrong), Toast.LENGTH_SHORT);
                                        toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast1.show();
                                    } else {
                                        Toast toast1 = Toast.makeText(FakeActivity.this, FakeActivity.this.getResources().getString(R.string.same_password), Toast.LENGTH_SHORT);
                                        toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast1.show();
                                    }
                                    // Either failure discards both entries and restarts at stage 0
                                    // with the first-entry prompt.
                                    tv.setText(FakeActivity.this.getResources().getString(R.string.enter_pin));
                                    et.setText("");
                                    stage = 0;
                                    typed = "";
                                }
                            }
                            // An empty entry is refused, so no empty fake PIN is ever saved.
                            else if(et.getText().length() == 0){
                                Toast.makeText(FakeActivity.this, FakeActivity.this.getResources().getString(R.string.Enter_Passcode_First), Toast.LENGTH_SHORT).show();
                            }
                            else{
                                // First entry accepted: it is kept in password, the field is
                                // emptied, and the next Ok compares against it.
                                password = et.getText().toString();
                                et.setText("");
                                tv.setText(FakeActivity.this.getResources().getString(R.string.Re_Enter_Password));
                                typed = "";
                                stage = 1;
                            }
                        }

                        //For digits 0-9
                        else{
                            // typed is the source of the shown digits. The PIN itself is read back
                            // from et on Ok.
                            typed = typed.concat(text);
                            et.setText(typed);
                        }
                    }
                });
            return view;

        }
    }
}
