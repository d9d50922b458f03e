package com.caldanor.password;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldanor.locker.R;
import com.caldanor.lockerapp.Start;
import com.caldanor.mailsender.GMailSender;
import com.caldanor.utils.AsteriskPasswordTransformationMethod;
import com.caldanor.utils.ConnectionDetector;
import com.caldanor.utils.ShakeEventListener;
import com.caldanor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Login extends AppCompatActivity implements SurfaceHolder.Callback,
        View.OnClickListener {
    String password, savedPassword, fakePassword, mail_check;
    RelativeLayout pass_recovery;
    int state, no_of_attempts;
    SharedPreferences mailPref;
    String key;
    String e_mail_address;
    GridView gridView;
    ConnectionDetector connectionDetector;
    boolean shakeState;
    private ShakeEventListener mSensorListener;
    private SensorManager mSensorManager;
    private final String[] numbers = {"1", "2", "3", "4", "5", "6", "7",
            "8", "9", "Ok", "0", "Del"};
    int loggedIn = 0;
    String typed = "";
    EditText passwordField;
    private SurfaceView surfaceView;
    private SurfaceHolder sHolder;
    private Camera.Parameters parameters;
    private Camera mCamera;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.login);
        Utils.langInit(this);
        setupPreference();
        initViews();
        setupIntruder();
        setupDialerAdapter();
    }

    private void setupPreference() {
        mailPref = getSharedPreferences("Email", MODE_PRIVATE);
        mail_check = mailPref.getString("mail", null);
        SharedPreferences settings = getSharedPreferences(
                "finish", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("cleartask", false);
        editor.apply();
        SharedPreferences sharedPreferences = getSharedPreferences("Password", MODE_PRIVATE);
        savedPassword = sharedPreferences.getString("pass", "0");
        fakePassword = sharedPreferences.getString("fakepass", "0");
        shakeState = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("shake", false);
        if (shakeState) {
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
    }

    private void initViews() {
        gridView = findViewById(R.id.grid2);
        passwordField = findViewById(R.id.editText2);
        passwordField.getBackground().mutate().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        passwordField.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        pass_recovery = findViewById(R.id.recovery);
        pass_recovery.setOnClickListener(this);
        surfaceView = findViewById(R.id.front_surface_camera);
        connectionDetector = new ConnectionDetector(this);
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void setupIntruder() {
        sHolder = surfaceView.getHolder();
        sHolder.addCallback(this);
        sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void setupDialerAdapter() {
        MyAdapter adapter = new MyAdapter();
        gridView.setAdapter(adapter);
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


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean hasNotPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            System.out.println("hasNotPermission : " + hasNotPermission);
            if (!hasNotPermission) {

                mCamera = openFrontFacingCameraGingerbread();

                try {
                    if (mCamera != null) {
                        mCamera.setPreviewDisplay(holder);
                        mCamera.setDisplayOrientation(90);
                    }
                } catch (Exception exception) {
                    mCamera.release();
                    mCamera = null;
                }
            }

        } else {

            mCamera = openFrontFacingCameraGingerbread();

            try {
                if (mCamera != null) {
                    mCamera.setPreviewDisplay(holder);
                    mCamera.setDisplayOrientation(90);
                }
            } catch (Exception exception) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean hasNotPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            System.out.println("hasNotPermission : " + hasNotPermission);
            if (!hasNotPermission) {

                if (mCamera != null) {
                    parameters = mCamera.getParameters();
                    mCamera.setParameters(parameters);
                    mCamera.startPreview();
                }
            }
        } else {

            if (mCamera != null) {
                parameters = mCamera.getParameters();
                mCamera.setParameters(parameters);
                mCamera.startPreview();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean hasNotPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            System.out.println("hasNotPermission : " + hasNotPermission);
            if (!hasNotPermission) {

                if (mCamera != null) {
                    mCamera.stopPreview();
                    mCamera.release();
                    mCamera = null;
                }
            }
        } else {

            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recovery) {
            SharedPreferences mailPref = getSharedPreferences("Email", MODE_PRIVATE);
            e_mail_address = mailPref.getString("mail", "0");
            if (connectionDetector.isConnectingToInternet()) {

                if (e_mail_address.equalsIgnoreCase("0")) {
                    Toast.makeText(this, getResources().getString(R.string.error_mail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.Sending_Message),
                            Toast.LENGTH_SHORT).show();
                    new SendMail().execute();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.No_Internet),
                        Toast.LENGTH_SHORT).show();
            }

        }
    }


    Camera.PictureCallback mCall = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            long t = System.currentTimeMillis();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            int rotationAngle = 0;
            if (bitmap.getHeight() < bitmap.getWidth()) {
                rotationAngle = -90;
            }

            Bitmap bm = null;
            if (rotationAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                bm = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            }

            File file = new File(Environment.getExternalStorageDirectory() + "/.AndroidLibs");
            if (!file.exists()) {
                file.mkdirs();
            }

            File lockedFiles = new File(file + File.separator + convertPassMd5("28"));
            if (!lockedFiles.exists()) {
                lockedFiles.mkdirs();
            }

            try {
                File intruderFolder = new File(lockedFiles + "/" + ".Intruder");
                if (!intruderFolder.exists()) {
                    intruderFolder.mkdirs();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            File mediumImage = new File(lockedFiles + "/" + ".Intruder" + "/" + t + "hjhj.jpg");
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(mediumImage.getPath());
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                if (bm != null)
                    bm.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    public void ClickPhoto() {
        if (mCamera != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                boolean hasNotPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

                System.out.println("hasNotPermission : " + hasNotPermission);
                if (!hasNotPermission) {

                    mCamera.takePicture(null, null, mCall);
                }
            } else {
                mCamera.takePicture(null, null, mCall);
            }
        }
    }


    public static Camera openFrontFacingCameraGingerbread() {

        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return cam;
    }

    public String convertPassMd5(String password) {
        String code = null;
        try {
            MessageDigest messageDigest;

            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(password.getBytes(), 0, password.length());
            code = new BigInteger(1, messageDigest.digest()).toString(16);
            while (code.length() < 32) {
                code = "0" + code;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return code;
    }


    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return numbers.length;
        }

        @Override
        public Object getItem(int position) {
            return numbers[position];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        ViewHolder holder;

        private class ViewHolder {
            Button but_pass;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.password_row, parent, false);

                holder.but_pass = convertView
                        .findViewById(R.id.button_pass);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.but_pass.setText(numbers[position]);

            holder.but_pass.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (state == 1)
                        state = 0;

                    key = numbers[position];

                    if (key == "Ok") {

                        password = passwordField.getText().toString();
                        if (password.isEmpty()) {
                            Toast.makeText(Login.this, getResources().getString(R.string.Enter_Passcode_First),
                                    Toast.LENGTH_SHORT).show();
                        } else if (savedPassword.equals(password)) {

                            SharedPreferences settings = getSharedPreferences("FakePassword", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("checkfake", "false1");
                            editor.apply();

                            loggedIn = 1;

                            if (mail_check != null) {

                                Intent i = new Intent(Login.this, Start.class);
                                finish();
                                startActivity(i);

                            } else {
                                Intent i = new Intent(Login.this, Mail.class);
                                finish();
                                startActivity(i);
                            }


                        } else if (fakePassword.equals(password)) {

                            loggedIn = 1;
                            SharedPreferences settings = getSharedPreferences("FakePassword", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("checkfake", "true1");
                            editor.apply();

                            if (mail_check != null) {

                                Intent i = new Intent(Login.this, Start.class);
                                finish();
                                startActivity(i);

                            } else {
                                Intent i = new Intent(Login.this, Mail.class);
                                finish();
                                startActivity(i);
                            }


                        } else {

                            no_of_attempts++;
                            // On the second wrong attempt, silently photograph the user with the front camera
                            if (no_of_attempts == 2) {
                                ClickPhoto();
                            } else {
                                Toast.makeText(Login.this,
                                        getResources().getString(R.string.Password_Wrong),
                                        Toast.LENGTH_SHORT).show();
                            }
                            passwordField.setText("");
                            typed = "";
                        }
                    }

                    else if (key == "Del") {
                        if (typed.length() > 0) {
                            typed = typed.substring(0, typed.length() - 1);
                            passwordField.setText(typed);
                        }
                    }

                    else {
                        typed = typed.concat(key);
                        passwordField.setText(typed);
                    }
                }
            });
            return convertView;
        }
    }


		  private class SendMail extends AsyncTask<Void, Void, Void> {
        boolean sent;

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // The sender's password comes from the mail.smtp.password setting; none is built in.
                GMailSender sender = new GMailSender("noreply@sender.example", System.getProperty("mail.smtp.password"));
                sender.sendMail(getResources().getString(R.string.Password_Recovery),
                        getResources().getString(R.string.piclock_password) + savedPassword,
                        "noreply@sender.example", e_mail_address);
                sent = true;
            } catch (Exception e) {
                Log.e("SendMail", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            super.onPostExecute(unused);

            Toast.makeText(Login.this, getResources().getString(sent ? R.string.password_sent : R.string.password_not_sent), Toast.LENGTH_LONG).show();
        }
    }
}
