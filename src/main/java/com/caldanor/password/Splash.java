/*
 * Routes the app by whether a PIN is saved. With none, it shows a splash screen whose registration
 * button opens Registration; otherwise it goes straight to Login. Either way this activity
 * finishes, so Back does not return to it.
 */
package com.caldanor.password;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.caldanor.locker.R;
import com.caldanor.utils.Utils;

public class Splash extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences passwordPreference;
    Button registrationBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.langInit(this);
        initViews();
    }

    private void initViews() {
        passwordPreference = getSharedPreferences("Password",
                MODE_PRIVATE);

        // "0" is the default when "pass" is missing; Registration only stores PINs of 4 to 8
        // characters, so a PIN saved there never equals it.
        String passwordStored = passwordPreference.getString("pass", "0");

        if (passwordStored.equalsIgnoreCase("0")) {
            setContentView(R.layout.splash);
            registrationBtn = findViewById(R.id.registrationBtn);
            registrationBtn.setOnClickListener(this);
        } else {
            Intent intent = new Intent(Splash.this,
                    Login.class);
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.registrationBtn) {
            Intent intent = new Intent(Splash.this,
                    Registration.class);
            startActivity(intent);
            finish();

        }

    }
}
