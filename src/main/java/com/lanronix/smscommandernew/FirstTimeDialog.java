package com.lanronix.smscommandernew;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * First-run screen that sets the app password and then opens the main screen.
 */
public class FirstTimeDialog extends Activity {
    //Globals
    EditText passwordField;
    EditText rewritePasswordField;
    Button submitButton;
    SettingsDatabase passwordDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_dialog);

        //change recent activity color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_name), icon, getResources().getColor(R.color.statusBar)));
        }

        //Db helper
        passwordDb = new SettingsDatabase(this);

        submitButton = (Button) findViewById(R.id.button);
        passwordField = (EditText) findViewById(R.id.passwdTxt);
        rewritePasswordField = (EditText) findViewById(R.id.rewritePasswdTxt);

        setSubmitListener();

        //make done action result in hitting "save" button
        rewritePasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Routes the keyboard Done action through the same checks as the button.
                    submitButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }


    //Listener for submit button (set or change password)
    private void setSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Change password
                String password = passwordField.getText().toString();
                String rewritePassword = rewritePasswordField.getText().toString();
                AlertDialog.Builder alert = new AlertDialog.Builder(FirstTimeDialog.this);

                // Accepted lengths are 6 to 40 characters inclusive; both bounds show the same
                // message.
                if(password.length() > 40) {
                    //Error message
                    alert.setMessage(R.string.password_length);
                    alert.setPositiveButton(android.R.string.ok, null);
                    alert.show();
                }

                else if(password.length() < 6) {
                    //Error message
                    alert.setMessage(R.string.password_length);
                    alert.setPositiveButton(android.R.string.ok, null);
                    alert.show();
                }

                else if(!password.equals(rewritePassword) || password.length() < 6 || password.length() > 40) {
                    //Error message
                    alert.setMessage(R.string.passwords_not_match);
                    alert.setPositiveButton(android.R.string.ok, null);
                    alert.show();
                }

                else {
                    // The main screen opens marked as logged in and first start; finishing keeps
                    // Back from returning to this screen.
                    if (passwordDb.setPassword(password)) {
                        Intent goToMainActivity = new Intent(FirstTimeDialog.this, MainActivity.class);
                        goToMainActivity.putExtra("logged", "true");
                        goToMainActivity.putExtra("firstStart", "true");
                        startActivity(goToMainActivity);
                        finish();
                    }
                    else {
                        alert.setMessage("SQL Error. Reinstall the application or contact support otherwise");
                        alert.setPositiveButton(android.R.string.ok, null);
                        alert.show();
                    }
                }
            }
        });
    }

}
