package com.lanronix.smscommandernew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public class StartUpChecker extends Activity {

    final int adminRequestCode = 1;
    SettingsDatabase loginManager;


    private void openMainActivity() {
        Intent mainActivityIntent = new Intent(this,MainActivity.class);
        mainActivityIntent.putExtra("logged","true");
        startActivity(mainActivityIntent);
        finish();
    }

    private void openFirstTimeDialog() {
        Intent firstTimeIntent = new Intent(this,FirstTimeDialog.class);
        firstTimeIntent.setFlags(firstTimeIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(firstTimeIntent);
        finish();
    }

    private void openLoginDialog() {
        Intent loginIntent = new Intent(this,LoginDialog.class);
        loginIntent.setFlags(loginIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if (requestCode == adminRequestCode)
        {
            if (resultCode == Activity.RESULT_CANCELED)
            {
                AlertDialog.Builder alertBox = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialog));
                alertBox.setMessage(R.string.admin_description)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).show();
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                if(loginManager.isPasswordUnset()) {
                    openFirstTimeDialog();
                } else {
                    openLoginDialog();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        loginManager = new SettingsDatabase(this);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(this, Admin.class);

        if(!devicePolicyManager.isAdminActive(adminComponent)) {

            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,getString(R.string.admin_description));
            startActivityForResult(intent, adminRequestCode);

        } else {

            if(loginManager.isPasswordUnset()) {
                openFirstTimeDialog();
            } else {
                if(loginManager.isAskForLogin()) {
                    openLoginDialog();
                } else {
                    openMainActivity();
                }
            }
        }
    }
}
