package com.lanronix.smscommandernew;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Blinks the torch on and off once a second until stopFlash runs or the timeout expires.
 */
public class FlashBlinkService extends Service{
    /**
     * Static so stopFlash can be called without an instance of the service.
     */
    static Boolean torchOn;
    static Camera camera;
    static Boolean stopRequested;

    long startTime;
    static Timer autoOffTimer;


    /**
     * Reached from the timer, onDestroy or other callers; the flag lets the blink loop exit after
     * its current sleep.
     */
    public static void stopFlash() {
        stopRequested = true;
        autoOffTimer.cancel();
        try{
            camera.stopPreview();
            camera.release();}
        catch (RuntimeException e){
            Log.e("Flash Exception", e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        torchOn = false;
        camera = null;
        stopRequested = false;

        //Prefs
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //get timeout length
        int timeout = prefs.getInt("flash_timeout", 60);
        //change to miliseconds
        timeout = timeout*1000;

        // "flash_timeout" is stored in seconds; the default 60 becomes 60000 ms.
        autoOffTimer = new Timer();
        autoOffTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopFlash();
            }
        }, timeout);

        startTime = System.currentTimeMillis();

        try {
            // If opening fails, camera stays null.
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                // Each pass flips the torch state then sleeps 1000 ms, so it stays on one second
                // and off one second.
                while (!stopRequested) {
                        if (torchOn) {
                                Camera.Parameters p = camera.getParameters();
                                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

                                camera.setParameters(p);
                                camera.stopPreview();
                                torchOn = false;

                        } else {
                                Camera.Parameters p = camera.getParameters();
                                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                                camera.setParameters(p);
                                camera.startPreview();
                                torchOn = true;

                        }
                        sleep(1000);
                    }
                }
                catch(InterruptedException e){
                    e.printStackTrace();

                }
            }
        };
        thread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Releases the camera when the service is stopped from outside too.
        stopFlash();
        super.onDestroy();
    }
}
