package com.lanronix.smscommandernew;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

public class Settings extends PreferenceActivity {

    static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        context = this;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getString(R.string.app_name), bm, getResources().getColor(R.color.statusBar));
            setTaskDescription(taskDesc);
        }
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            final SettingsDatabase settingsDb = new SettingsDatabase(context);
            final CheckBoxPreference enableLogin;
            Preference changePassword;
            Preference moreAppsPreference;
            Preference websitePreference;
            final SharedPreferences
                    shared = PreferenceManager.getDefaultSharedPreferences(context);
                final SharedPreferences.Editor editor = shared.edit();

            addPreferencesFromResource(R.xml.pref_general);

            enableLogin = (CheckBoxPreference)findPreference("pref_key_enable_login");
            enableLogin.setChecked(settingsDb.isAskForLogin());

            enableLogin.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return settingsDb.setAskForLogin((boolean) newValue);
                }
            });

            changePassword = findPreference("pref_key_change_password");

            changePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {

                    LayoutInflater inflater = LayoutInflater.from(context);
                    View changePasswordDialog = inflater.inflate(R.layout.change_password_dialog, null);
                    AlertDialog.Builder alertChanging = new AlertDialog.Builder(context);
                    alertChanging.setView(changePasswordDialog);
                    final EditText oldPass = (EditText) changePasswordDialog.findViewById(R.id.oldPasswordDialog);
                    final EditText newPass = (EditText) changePasswordDialog.findViewById(R.id.newPasswordDialog);
                    final EditText reNewPass = (EditText) changePasswordDialog.findViewById(R.id.reNewPasswordDialog);
                    AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);

                    //Building ChangingPassword main dialog
                    alertChanging.setTitle(R.string.change_password);
                    alertChanging.setCancelable(true)
                            .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String oldPassw = oldPass.getText().toString();
                                    String newPassw = newPass.getText().toString();
                                    String newPassw2 = reNewPass.getText().toString();

                                    if ((oldPass.getText().toString().length() == 0 || newPassw.length() == 0) || newPassw2.length() == 0) {
                                        errorDialog.setTitle(R.string.dialog_title_emptyfields);
                                        errorDialog.setMessage(R.string.dialog_emptyfields);
                                        errorDialog.setPositiveButton("OK", null);
                                        errorDialog.show();
                                    } else if (newPassw.length() > 40) {
                                        errorDialog.setMessage(R.string.password_length);
                                        errorDialog.setPositiveButton(android.R.string.ok, null);
                                        errorDialog.show();
                                    } else if (newPassw.length() < 6) {
                                        errorDialog.setMessage(R.string.password_length);
                                        errorDialog.setPositiveButton(android.R.string.ok, null);
                                        errorDialog.show();
                                    } else if (!newPassw.equals(newPassw2)) {
                                        errorDialog.setMessage(R.string.passwords_not_match);
                                        errorDialog.setPositiveButton(android.R.string.ok, null);
                                        errorDialog.show();
                                    } else if (!settingsDb.changePassword(oldPassw, newPassw)) {
                                        errorDialog.setMessage(R.string.oldPassword_fail);
                                        errorDialog.setPositiveButton(android.R.string.ok, null);
                                        errorDialog.show();
                                    } else {
                                        errorDialog.setTitle(R.string.dialog_title_success);
                                        errorDialog.setMessage(R.string.changedPassword_successfully);
                                        errorDialog.setPositiveButton(android.R.string.ok, null);
                                        errorDialog.show();
                                    }
                                }
                                }
                            )
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    final AlertDialog dialog = alertChanging.create();

                    reNewPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                                handled = true;
                            }
                            return handled;
                        }
                    });

                    dialog.show();
                    return false;
                }
            });

            final Preference flashTimeoutPreference = findPreference("pref_key_timeout_flash");
            int flashTimeout = shared.getInt("flash_timeout",60);

            flashTimeoutPreference.setSummary(getString(R.string.settings_timeout_common_desc,flashTimeout));

            flashTimeoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(getResources().getString(R.string.settings_timeout_flash));

                    final NumberPicker picker = new NumberPicker(context);
                    picker.setMaxValue(300);
                    picker.setMinValue(2);
                    picker.setValue(shared.getInt("flash_timeout",60));

                    alert.setView(picker);

                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int picked = picker.getValue();
                            editor.putInt("flash_timeout",picked);
                            editor.apply();
                            flashTimeoutPreference.setSummary(getString(R.string.settings_timeout_common_desc,picked));
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alert.show();


                    return true;
                }
            });

            final int soundTimeout = shared.getInt("sound_timeout",60);
            final Preference soundTimeoutPreference = findPreference("pref_key_timeout_sound");
            soundTimeoutPreference.setSummary(getString(R.string.settings_timeout_common_desc,soundTimeout));

            soundTimeoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(getResources().getString(R.string.settings_timeout_sound));

                    final NumberPicker picker = new NumberPicker(context);
                    picker.setMaxValue(300);
                    picker.setMinValue(2);
                    picker.setValue(shared.getInt("sound_timeout",60));

                    alert.setView(picker);

                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int picked = picker.getValue();
                            editor.putInt("sound_timeout",picked);
                            editor.apply();
                            soundTimeoutPreference.setSummary(getString(R.string.settings_timeout_common_desc,picked));
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alert.show();


                    return true;
                }
            });

            moreAppsPreference = findPreference("pref_key_lanronix_more_apps");

            moreAppsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("market://search?q=pub:ExamplePublisher")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher")));
                    }



                    return true;
                }
            });

            websitePreference = findPreference("pref_key_lanronix_go_to_website");

            websitePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://publisher.example/?ref=sms-commander")));
                    return true;
                }
            });
        }
    }

}
