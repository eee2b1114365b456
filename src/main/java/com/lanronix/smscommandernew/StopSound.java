package com.lanronix.smscommandernew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

public class StopSound extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        int soundTime = shared.getInt("sound_timeout",60);
        final AlertDialog.Builder stop = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialog));
        stop.setTitle(R.string.dialog_stopSound_title)
                .setMessage(String.format(getResources().getString(R.string.stop_sound_desc),soundTime))
                .setPositiveButton(R.string.StopSound, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try
                        {
                            stopService(new Intent(StopSound.this, PlaySoundService.class));

                        }
                        catch(Exception ex) {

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
