package com.lanronix.smscommandernew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

public class StopFlash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        int flashTime = shared.getInt("flash_timeout",60);
        final AlertDialog.Builder stop = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialog));
        stop.setTitle(R.string.dialog_stopFlash_title)
                .setMessage(String.format(getResources().getString(R.string.stop_flash_desc),flashTime))
                .setPositiveButton(R.string.StopFlash, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            stopService(new Intent(StopFlash.this, FlashBlinkService.class));

                        }
                        catch(RuntimeException ex)
                        {
                            // Do nothing
                        }

                        finish();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).show();

    }
}
