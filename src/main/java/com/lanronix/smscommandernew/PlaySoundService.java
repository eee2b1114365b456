package com.lanronix.smscommandernew;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Timer;
import java.util.TimerTask;

public class PlaySoundService extends Service {

    static Timer timer;
    Ringtone ringtone;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        final int timeoutValue = shared.getInt("sound_timeout",60)*1000;
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int amStreamRingMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, amStreamRingMaxVol, 0);
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), defaultRingtoneUri);
        ringtone.play();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ringtone.stop();
            }
        },timeoutValue);
    }

    @Override
    public void onDestroy() {
        ringtone.stop();
        timer.cancel();
        super.onDestroy();
    }
}
