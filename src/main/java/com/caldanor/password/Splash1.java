/*
 * Shows a short launch screen, resets two preference flags off the UI thread, and then, after a
 * half-second pause, starts Splash and finishes itself. The AsyncTask's background step completes
 * before onPostExecute starts the delay thread, so both flags are written before Splash opens.
 */
package com.caldanor.password;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.caldanor.locker.R;
import com.caldanor.utils.Utils;

public class Splash1 extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash1);
        Utils.langInit(Splash1.this);

        new ProcessSplash().execute();
    }


    private class ProcessSplash extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... params) {

            // Sets "cleartask" to false in the "finish" preferences and "checkfake" to "false1" in
            // the "FakePassword" preferences; each commit() blocks until written, and here it runs
            // on the background thread rather than the UI thread.
            SharedPreferences editPrf = getSharedPreferences("finish", MODE_PRIVATE);
            SharedPreferences.Editor edi = editPrf.edit();
            edi.putBoolean("cleartask", false);
            edi.commit();

            SharedPreferences prf = getSharedPreferences("FakePassword", MODE_PRIVATE);
            final SharedPreferences.Editor editFakePrf = prf.edit();
            editFakePrf.putString("checkfake", "false1");
            editFakePrf.commit();

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
            // The 500 millisecond sleep runs on a plain thread so the UI thread is not blocked
            // while waiting.
            new Thread() {
                public void run() {
                    try {
                        sleep(500);
                        Intent i = new Intent(Splash1.this,
                                Splash.class);
                        startActivity(i);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

}
