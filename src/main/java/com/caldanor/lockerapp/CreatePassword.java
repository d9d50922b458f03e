/*
 * Collects a new numeric PIN twice on an on-screen keypad and saves it once both entries agree.
 * The grid adapter turns each label in numbers into a button whose click edits the shared fields
 * typed, stage and password: digits append, Del removes the last digit, and Ok either records the
 * first entry or checks the confirmation. A matching PIN goes into the "Password" preferences
 * under "pass", or under "fakepass" when the "FakePassword" preferences hold checkfake as "true1".
 * Shake, home-press and screen-off handling is set up in setupOtherSettings, with the shake sensor
 * following onResume and onPause, and onStop returning to Login after the screen turns off.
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

public class CreatePassword extends AppCompatActivity {

    EditText et;
    TextView tv;
    /**
     * First entry, set when Ok is pressed at stage 0 with a non-empty field.
     */
    String password;
    /**
     * Digits entered so far in the current entry; emptied whenever Ok moves to the next entry or
     * restarts.
     */
    String typed = "";
    /**
     * 0 while the first entry is typed and 1 while its confirmation is typed; only the Ok handler
     * changes it.
     */
    int stage = 0;
    int saved=0;
    String password1;
    GridView gridView;
    String text;
    CreateNewPasswordAdapter adapter;

    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    boolean shakeState;

    HomeWatcher mHomeWatcher;
    BroadcastReceiver mReceiver;

    /**
     * Keypad labels in grid order: index 9 is "Ok" and 11 is "Del". The click handler compares
     * labels with ==, which matches because text is always taken from this same array of literals.
     */
    private final String[] numbers={"1","2","3","4","5","6","7","8","9","Ok","0","Del"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_password);
        Utils.langInit(this);
        initViews();
        // setupAdapter needs gridView from initViews, so these two calls must keep this order.
        setupAdapter();
        setupOtherSettings();
    }

    private void setupOtherSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read once at creation; the sensor fields below exist only when this is true, and the
        // lifecycle methods test the same flag before using them.
        shakeState = prefs.getBoolean("shake", false);

        if(shakeState) {
            mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();

            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

                public void onShake() {
                    // Starts the launcher's home screen through the standard MAIN/HOME intent,
                    // which sends this activity through onPause and onStop.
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
                    // Ends the whole app process at once, so cleanup in onPause and onDestroy
                    // cannot be relied on after a home press.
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
        // Unregistered in onDestroy; the pair must stay matched, since unregistering a receiver
        // that was never registered throws IllegalArgumentException.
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
        // Sensor registration follows the foreground: added here and removed in onPause, at the UI
        // update rate.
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
            // cannot return to this screen.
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
        // mutate() keeps the white tint on this field's own drawable instead of every view sharing
        // it.
        et.getBackground().mutate().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        et.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        tv = findViewById(R.id.register_tv_pin_create_password);

        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void setupAdapter() {
        adapter = new CreateNewPasswordAdapter();
        gridView.setAdapter(adapter);
    }

    private class CreateNewPasswordAdapter extends BaseAdapter {
        private class ViewHolder {
            Button but_pass;
        }

        /**
         * One field reused by every getView call; click listeners capture position rather than
         * holder, so overwriting it does not affect buttons already bound.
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

            // Recycled views arrive non-null and already carry their ViewHolder in the tag set
            // below.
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
            // The float overload of setTextSize uses scaled pixels, so this follows the user's
            // font size setting.
            holder.but_pass.setTextSize(24);

            // A new listener replaces any listener a recycled button had, so each click reads the
            // label at the position the button now shows.
            holder.but_pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    text = numbers[position];

                    //for Del button
                    if(text == "Del"){
                        if(typed.length()>0) {
                            // Drops the last digit, e.g. "123" becomes "12"; with nothing typed
                            // the press is ignored.
                            typed = typed.substring(0, typed.length() - 1);
                            et.setText(typed);
                        }
                    }

                    //for Ok button
                    else if(text == "Ok"){

                        //second entry confirms the first one
                        if(stage == 1){
                            // An empty confirmation lands here rather than in the empty check
                            // below; because password is never empty, it is handled as a mismatch
                            // and restarts the entry.
                            password1 = et.getText().toString();
                            // password is only set on the first Ok (stage == 0), so this branch runs
                            // only after that step.
                            if (password.equals(password1)){

                                SharedPreferences passwordPref = getSharedPreferences("Password", MODE_PRIVATE);
                                SharedPreferences.Editor editor = passwordPref.edit();
                                SharedPreferences fakePref = getSharedPreferences("FakePassword", MODE_PRIVATE);
                                // A missing flag falls back to "false1", so the PIN is then stored
                                // as the real one under "pass"; "TRUE1" also counts as set because
                                // the test ignores case.
                                String fake_check = fakePref.getString("checkfake", "false1");
                                System.out.println("fake_check : " + fake_check);
                                if (fake_check.equalsIgnoreCase("true1")) {
                                    // Both keys live in the same "Password" preferences file, so
                                    // only the key name separates the two PINs.
                                    editor.putString("fakepass", password);
                                    editor.apply();
                                }

                                else {
                                    editor.putString("pass", password);
                                    editor.apply();
                                }
                                Toast toast1 = Toast.makeText(CreatePassword.this, CreatePassword.this.getResources().getString(R.string.password_sucessfully_changed), Toast.LENGTH_SHORT);
                                toast1.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast1.show();
                                saved = 1;
                                finish();
                            }
                            else {
                                // A mismatch throws away both entries and restarts at stage 0:
                                // entering 1234 and then 1243 shows the wrong-password text and
                                // asks for a fresh first entry.
                                tv.setText(CreatePassword.this.getResources().getString(R.string.Password_Wrong));
                                et.setText("");
                                stage = 0;
                                typed = "";
                            }
                        }
                        // An empty entry is refused, so no empty PIN is ever saved.
                        else if(et.getText().length() == 0){
                            Toast.makeText(CreatePassword.this, CreatePassword.this.getResources().getString(R.string.Enter_Passcode_First), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // Example: pressing 1, 2, 3, 4 and then Ok stores "1234" here, empties
                            // the field and moves to stage 1; entering 1234 and Ok again saves it.
                            password = et.getText().toString();
                            et.setText("");
                            tv.setText(CreatePassword.this.getResources().getString(R.string.Re_Enter_Password));
                            typed = "";
                            stage = 1;
                        }
                    }

                    //For digits 0-9
                    else{
                        // typed holds the digits, and et only mirrors it. Both Ok paths clear
                        // typed so old digits don't carry into the next entry.
                        typed = typed.concat(text);
                        et.setText(typed);
                    }
                }
            });
            return view;

        }

    }
}
