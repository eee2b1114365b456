package com.lanronix.smscommandernew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the app password and opens the main screen when it matches.
 */
public class LoginDialog extends Activity {
    //Globals
    EditText passwordField;
    Button submitButton;
    SettingsDatabase passwordDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dialog);

        //Db helper
        passwordDb = new SettingsDatabase(this);

        submitButton = (Button) findViewById(R.id.button);
        passwordField = (EditText) findViewById(R.id.passwdTxt);

        setSubmitListener();

        //make done action result in hitting "log in" button
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    //Listener for submit button (check password)
    private void setSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password never matches, since a stored one has at least 6 characters.
                if (passwordDb.checkPassword(passwordField.getText().toString())) {
                    Intent goToMainActivity = new Intent(LoginDialog.this, MainActivity.class);
                    goToMainActivity.putExtra("logged", "true");
                    startActivity(goToMainActivity);
                    finish();
                }
                else {
                    //Error message
                    AlertDialog.Builder alert = new AlertDialog.Builder(LoginDialog.this);
                    alert.setMessage(R.string.wrong_password);
                    alert.setPositiveButton(android.R.string.ok, null);
                    alert.show();
                }
            }
        });
    }

}
