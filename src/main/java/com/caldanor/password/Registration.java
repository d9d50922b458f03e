/*
 * Runs a two-step PIN setup on a twelve-key on-screen pad shown in a grid. Each key button built
 * by the adapter gets a click handler that edits the activity's input buffer and mirrors it into
 * the masked field. On Ok, the handler either accepts a first entry of 4 to 8 characters and moves
 * stage to 1, or compares the confirmation with that first entry. A match saves the PIN under
 * "pass" in the "Password" preferences and hands over to the Mail activity, while a mismatch
 * clears everything back to stage 0.
 */
package com.caldanor.password;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.locker.R;
import com.caldanor.utils.AsteriskPasswordTransformationMethod;
import com.caldanor.utils.Utils;

public class Registration extends AppCompatActivity {
    /**
     * Displays the typed keys; the Ok handler reads the PIN back from this field's text rather
     * than from input.
     */
    EditText passwordField;
    GridView gridView;
    PasswordAdapter adapter;
    String key;
    TextView pinTextView;
    /**
     * Buffer of keys typed in the current stage; each digit press appends to it and Del trims it,
     * then it is copied into passwordField. Reset to empty whenever a stage starts over.
     */
    String input = "";
    /**
     * Entry kept from stage 0; it is only read once stage is 1, and stage only becomes 1 after
     * this holds 4 to 8 characters.
     */
    String firstPassword;
    // 0 while the first password is entered, 1 while it is confirmed
    int stage = 0;
    int registered = 0;
    String confirmPassword;
    /**
     * Key labels in grid order; the adapter's count, each button's text and each button's action
     * all come from this array, so "Ok" and "Del" are recognised by these exact labels.
     */
    private final String[] numbers = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Ok", "0", "Del"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the system keyboard down so that input comes only from the grid keys.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.registration);
        Utils.langInit(Registration.this);
        initViews();
        setupAdapter();
    }


    private void initViews() {
        gridView = findViewById(R.id.grid1);
        passwordField = findViewById(R.id.editText1);

        // mutate() gives this field its own copy of the background drawable, so the white tint
        // does not spread to other views sharing the same drawable state.
        passwordField.getBackground().mutate()
                .setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

        // A transformation method only changes how the text is drawn; getText() still returns the
        // typed characters, which the Ok handler relies on.
        passwordField
                .setTransformationMethod(new AsteriskPasswordTransformationMethod());

        pinTextView = findViewById(R.id.register_tv_pin);
        hideSoftKeyboard();
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void setupAdapter() {
        adapter = new PasswordAdapter();
        gridView.setAdapter(adapter);
    }

    private class PasswordAdapter extends BaseAdapter {

        ViewHolder holder;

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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is passed in, storing its button in a
            // ViewHolder tag; recycled views reuse the tagged holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.password_row, parent,
                        false);
                holder.but_pass = convertView.findViewById(R.id.button_pass);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.but_pass.setText(numbers[position]);
            // The listener is replaced on every bind because a recycled button may now sit at a
            // different position, and the captured position selects the key.
            holder.but_pass.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    key = numbers[position];
                    System.out.println("Grid View onItemClick");

                    // Del removes the last character; on an empty buffer it does nothing.
                    if (key == "Del") {
                        if (0 < input.length()) {
                            input = input.substring(0, input.length() - 1);
                            passwordField.setText(input);
                            System.out.println("in X block");

                        }
                    } else if (key == "Ok") {
                        if (stage == 1) {
                            confirmPassword = passwordField.getText()
                                    .toString();
                            // For example, a first entry "1234" confirmed with "1234" saves the
                            // PIN, while "1243" shows the wrong-password toast and restarts at
                            // stage 0, so the first PIN must be typed again.
                            if (firstPassword.equals(confirmPassword)) {
                                SharedPreferences settings =
                                        getSharedPreferences("Password", MODE_PRIVATE);
                                SharedPreferences.Editor editor =
                                        settings.edit();
                                editor.putString("pass",
                                        firstPassword);
                                // commit() writes synchronously, so the PIN is stored before the
                                // Mail activity starts.
                                editor.commit();
                                System.out.println("Shared Preference Created");
                                registered = 1;
                                Intent intent = new Intent(Registration.this,
                                        Mail.class);
                                finish();
                                startActivity(intent);
                            } else {
                                Toast toast = Toast.makeText(Registration.this, getResources().getString(R.string.Password_Wrong), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                                passwordField.setText("");
                                stage = 0;
                                input = "";
                            }
                        } else {
                            firstPassword = passwordField
                                    .getText().toString();
                            // Accepts 4 to 8 characters: "123" fails 3 < 3 and "123456789" fails 9
                            // < 9; both show the minimum-length toast and clear the field while
                            // staying at stage 0.
                            if (3 < firstPassword.length() && firstPassword.length() < 9) {

                                // Clears the field and buffer for the confirmation entry and
                                // switches the hint to ask for re-entry.
                                passwordField.setText("");
                                passwordField
                                        .setHint(getResources().getString(R.string.Re_Enter_Password));
                                input = "";
                                stage = 1;
                            } else {
                                Toast.makeText(Registration.this, getResources().getString(R.string.Password_min_char),
                                        Toast.LENGTH_SHORT).show();
                                passwordField.setText("");
                                input = "";
                            }
                        }
                    } else {
                        System.out.println("in Else block");

                        // Any other key is a digit and is appended with no upper limit here;
                        // length is only checked when Ok is pressed.
                        input = input.concat(key);
                        System.out.println("in Else block");
                        passwordField.setText(input);

                    }
                }
            });

            return convertView;
        }


        private class ViewHolder {
            Button but_pass;

        }
    }
}
