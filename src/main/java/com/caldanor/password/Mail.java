package com.caldanor.password;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldanor.locker.R;
import com.caldanor.lockerapp.Start;
import com.caldanor.utils.HomeWatcher;
import com.caldanor.utils.OnHomePressedListener;
import com.caldanor.utils.ScreenReceiver;
import com.caldanor.utils.ShakeEventListener;
import com.caldanor.utils.Utils;

public class Mail extends AppCompatActivity implements View.OnClickListener{

	EditText e_mail_address;
	Button submit;
	Toolbar toolbar;
    boolean shakeState;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    BroadcastReceiver mReceiver;
    HomeWatcher mHomeWatcher;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail);
        Utils.langInit(this);
		setupToolbar();
		initViews();
        setupOtherSettings();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHomeWatcher != null)
            mHomeWatcher.stopWatch();

        unregisterReceiver(mReceiver);

        if (shakeState)
            mSensorManager.unregisterListener(mSensorListener);

    }

    @Override
    protected void onStop() {
        if (ScreenReceiver.screenOff){
            System.out.println("SCREEN TURNED OFF");
            Intent intent = new Intent(this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else {
            System.out.println("this is when onPause() is called when the screen state has not changed ");
        }
        super.onStop();
    }

    private void setupToolbar(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.pic_lock));
        toolbar.setSubtitle(getResources().getString(R.string.hide_photos_videos));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

	private void initViews(){
		e_mail_address = findViewById(R.id.email_text);
		submit = findViewById(R.id.submit_button);
		submit.setOnClickListener(this);
	}

    private void setupOtherSettings(){

        shakeState = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("shake", false);
        if (shakeState){
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startActivity(startMain);
                }
            });
        }
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHomeLongPressed() {
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mHomeWatcher.startWatch();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenReceiver();
        registerReceiver(mReceiver, filter);
    }

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.submit_button){
			
			String mail = e_mail_address.getText().toString();
			     	if (!mail.contains("@") || !mail.contains(".")) {
			    		Toast toast = Toast.makeText(this, getResources().getString(R.string.valid_email),
						Toast.LENGTH_SHORT);
			    		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			    		toast.show();
				}
			    else {
			    	SharedPreferences settings = getSharedPreferences("Email", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("mail", mail);
					editor.commit();
					System.out.println("Shared Preference Created");
			  	Intent i = new Intent(Mail.this, Start.class);
				startActivity(i);
				finish();
			    }
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (shakeState)
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shakeState)
            mSensorManager.unregisterListener(mSensorListener);
    }
}
