package com.lanronix.smscommandernew;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one remote command per start request, chosen by the "FUNC" extra, and stops itself once the
 * command and any SMS reply have finished.
 */
public class ExecuteFunction extends Service implements LocationListener {

    //globals
    Context appContext;
    DevicePolicyManager devicePolicyManager;
    ActivityManager activityManager;
    ComponentName adminComponent;
    String password;
    String smsRecipient = "";
    BroadcastReceiver sentReceiver;
    BroadcastReceiver deliveredReceiver;
    Boolean sendByEmail = false;
    boolean smsPending = false;
    boolean waitingForLocation = false;
    LocationManager locationManager;
    SharedPreferences prefs;

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        super.onCreate();

        //Prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //receive intent extras
        Bundle extras = intent.getExtras();
        // Without extras there is no command to run, so the service asks not to be restarted.
        if(extras == null) {return START_NOT_STICKY;}

        //global context
        appContext = App.getAppContext();

        //prepare
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        adminComponent = new ComponentName(this, Admin.class);

        //if admin not active, don't even try to run functions!
        if(!devicePolicyManager.isAdminActive(adminComponent)){return START_NOT_STICKY;}

        // A start carries either a new password or a reply recipient; only the first key found is
        // read.
        if(extras.containsKey("PASSWD")){//save password to local object
            password = extras.getString("PASSWD");
        }
        else if(extras.containsKey("LOCATION")){//save recipient to lokal object
            smsRecipient = extras.getString("LOCATION");

            //check if mobile or email
            Log.d("LOC-RECEIVER", smsRecipient);
            // A recipient containing "@" gets the location by an HTTP request instead of an SMS.
            sendByEmail = smsRecipient.contains("@");
        }
        //run function
        runFunction(Integer.parseInt(extras.getString("FUNC")));
        return START_STICKY;
    } //[end OnStartCommand() method]

    /*--------------------------------------------------------------------------------------------*/

    //method to handle clearing/resetting password
    private void resetPasswordAndLock() {
        try{
            // Uses the password from the last PASSWD start, so it is applied before the screen
            // locks.
            devicePolicyManager.resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
            devicePolicyManager.lockNow();
        }
        catch (Exception e){//catch exception if occurred
            Log.e("ERROR", e.getMessage());
        }
        // While an SMS reply is outstanding, the sent or delivered receiver stops the service
        // instead.
        if(!smsPending){stopSelf();}

    }   //[End resetPasswordAndLock() function]

    /*--------------------------------------------------------------------------------------------*/

    //method to lock screen
    private void lockScreen() {
        try{devicePolicyManager.lockNow();}//lock out
        catch (Exception e){//catch exception if occurred
            Log.e("ERROR", e.getMessage());
        }
        if(!smsPending){stopSelf();}

    }   //[End lockScreen() function]

    /*--------------------------------------------------------------------------------------------*/

    //method to wipe device
    private void wipeDevice() {
        try{
            // Locking first keeps the screen covered while the wipe begins.
            devicePolicyManager.lockNow();
            devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
        }
        catch (Exception e){
            Log.e("ERROR", e.getMessage());
        }

    }   //[End wipeDevice() function]

    /*--------------------------------------------------------------------------------------------*/

    private void requestLocation() {

        try {
            Log.d("Execute Function", "FUNCTION IN");             //Gets the location manager from the system
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            //Contains cached location from GPS
            Location gpsLoc = null;
            boolean isGPS = false;

            // Only the GPS provider is checked for a cached fix here; network location is read
            // later in sendLocation.
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                isGPS = true;
                //get GPS location
                gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            //if we have cached values send them
            if(gpsLoc != null) {
                sendLocation(gpsLoc);
            }
            //if GPS provider disabled, send without GPS location
            else if(!isGPS){
                sendLocation(null);
            }
            //if got provider
            else {
                //request location updates
                waitingForLocation = true;
                // Asks for updates every 1000 ms with no minimum distance, so the first fix is
                // delivered as soon as one exists.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);

                //set timeout for GPS fix
                Timer timer = new Timer();
                // Gives GPS 10000 ms (10 s) to produce a fix before replying with network location
                // or N/A only.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        //if couldn't get gps location in time, use networkloc or send n/a
                        if(waitingForLocation){
                            waitingForLocation = false;
                            try{locationManager.removeUpdates(ExecuteFunction.this);}
                            catch (SecurityException e){
                                Log.e("Location", e.getMessage());
                            }
                            sendLocation(null);
                        }
                    }
                }, 10000);
            }

        }
        catch (SecurityException e){
        }

    }   //[End requestLocation() function]

    /*--------------------------------------------------------------------------------------------*/

    private void sendLocation(Location gpsLoc) {

        //attempt network location
        String netLatitude = "N/A";
        // Each coordinate falls back to the text N/A when its provider is off or has no fix.
        String netLongitude = "N/A";
        Location netLoc = null;

        try{
            // locationManager is set by requestLocation, which always runs before this method.
            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        catch (SecurityException e){Log.e("Send Location", e.getMessage());}

        if(netLoc != null) {
            netLatitude = String.valueOf(netLoc.getLatitude());
            netLongitude = String.valueOf(netLoc.getLongitude());
        }

        //attempt gps location
        String gpsLatitude = "N/A";
        String gpsLongitude = "N/A";
        if(gpsLoc != null) {
            gpsLatitude = String.valueOf(gpsLoc.getLatitude());
            gpsLongitude = String.valueOf(gpsLoc.getLongitude());
        }


        if(sendByEmail) {
            // Final copies let the worker thread read the values.
            final String capturedNetLatitude = netLatitude;
            final String capturedNetLongitude = netLongitude;
            final String capturedGpsLatitude = gpsLatitude;
            final String capturedGpsLongitude = gpsLongitude;

            // The HTTP request runs off the main thread, where Android does not allow network
            // access.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        //merge values with coma
                        String netLoc = capturedNetLatitude + "%2C" + capturedNetLongitude;
                        String gpsLoc = capturedGpsLatitude + "%2C" + capturedGpsLongitude;

                        // Only the recipient is encoded; coordinates hold just digits, signs, dots
                        // or N/A.
                        URL contactUrl = new URL(prefs.getString("email_service_url", "https://webapp.example/sms-commander/send-email.php") + "?networkLocation=" + netLoc + "&gpsLocation=" + gpsLoc + "&to=" + URLEncoder.encode(smsRecipient, "UTF-8"));
                        HttpURLConnection conn = (HttpURLConnection) contactUrl.openConnection();
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.connect();
                        try {
                            InputStream input = conn.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(input));
                            StringBuilder sb = new StringBuilder();
                            String line;

                            // The response body is read to the end and not used.
                            while ((line = br.readLine()) != null) {
                                sb.append(line + '\r');
                            }
                            br.close();
                        } finally {
                            conn.disconnect();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Stops the service after the request whether it succeeded or threw.
                    stopSelf();
                }
            }).start();

        }

        else {
            // Tells the other commands and onDestroy that receivers are registered and a reply is
            // in flight.
            smsPending = true;

            //Pending intents for sent and delivered
            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0);

            //Sent receiver
            sentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any listed sent result stops the service; whichever of sent or delivered
                    // arrives first ends it.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Log.d("SMS:", "SMS Sent");
                            stopSelf();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Log.d("SMS:", "Generic failure");
                            stopSelf();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Log.d("SMS:", "No Service");
                            stopSelf();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Log.d("SMS:", "Null PDU");
                            stopSelf();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Log.d("SMS:", "Radio OFF");
                            stopSelf();
                            break;
                    }
                }
            };

            //subscribe receiver for delivered message
            deliveredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Log.d("SMS:", "SMS Delivered");
                            stopSelf();
                            break;
                        case Activity.RESULT_CANCELED:
                            Log.d("SMS:", "SMS Not delivered");
                            stopSelf();
                            break;
                    }
                }
            };

            // Receivers are registered before sending so a fast result is not missed.
            this.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
            this.registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"));

            // The timestamp uses the device locale and time zone.
            String smsText = "SMS COMMANDER\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) + "\nGPS Latitude: " + gpsLatitude + "\nGPS Longitude: " + gpsLongitude + "\nNetwork Latitude: " + netLatitude + "\nNetwork Longitude: " + netLongitude + "\n";


            //get sms manager
            SmsManager smsManager = SmsManager.getDefault();

            try{
                // An empty or malformed recipient throws here, and then neither receiver fires.
                smsManager.sendTextMessage(smsRecipient, null, smsText, sentPI, deliveredPI);
            }
            catch (IllegalArgumentException e){
                Log.e("Sms Manager", e.getMessage());
            }
        }
    }   //[End sendLocation() function]

    /*--------------------------------------------------------------------------------------------*/

    //method to call sound notification
    private void showSoundNotification() {
        //unique PendingIntent
        PendingIntent unique = PendingIntent.getActivity(this, 1, new Intent(this, StopSound.class), 0);

        //get timeout length
        int timeout = prefs.getInt("sound_timeout", 60);

        // The same timeout text fills both the short and expanded views.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notif_sound_title))
                .setContentText(String.format(getString(R.string.notif_sound_desc), timeout))
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(String.format(getString(R.string.notif_sound_desc), timeout)))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(unique);

        //set accent color and//set lockscreen visibility to public
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.statusBar));
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        //utilise notification manager
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //show notification
        notificationManager.notify(0, builder.build());

        //start play sound service
        startService(new Intent(this, PlaySoundService.class));

        // The sound keeps playing in its own service after this one stops.
        if(!smsPending){stopSelf();}

    } //[end showSoundNotification() function]

    /*--------------------------------------------------------------------------------------------*/

    private void showFlashNotification() {
        //unique PendingIntent
        PendingIntent unique = PendingIntent.getActivity(this, 1, new Intent(this, StopFlash.class), 0);

        //get timeout length
        int timeout = prefs.getInt("flash_timeout", 60);

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notif_flash_title))
                .setContentText(String.format(getString(R.string.notif_flash_desc), timeout))
                .setAutoCancel(true)
                .setStyle(new Notification.BigTextStyle().bigText(String.format(getString(R.string.notif_flash_desc), timeout)))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(unique);

        //set accent color and//set lockscreen visibility to public
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.statusBar));
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        //utilise notification manager
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //show notification
        notificationManager.notify(1, builder.build());

        //start flash blink service
        startService(new Intent(this, FlashBlinkService.class));

        if(!smsPending){stopSelf();}

    } //[end showFlashNotification() function]

    /*--------------------------------------------------------------------------------------------*/

    private void sendBatteryLevel() {


        //Battery level:

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the last sticky battery broadcast without registering anything.
        Intent batteryStatus = this.registerReceiver(null, iFilter);
        // Gives -1 when the level extra is absent.
        int batLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);


        Log.d("GET-BATTERY-LEVEL", String.valueOf(batLevel));


        smsPending = true;

        //Pending intents for sent and delivered
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0);

        //Sent receiver
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.d("SMS:", "SMS Sent");
                        stopSelf();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Log.d("SMS:", "Generic failure");
                        stopSelf();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Log.d("SMS:", "No Service");
                        stopSelf();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Log.d("SMS:", "Null PDU");
                        stopSelf();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Log.d("SMS:", "Radio OFF");
                        stopSelf();
                        break;
                }
            }
        };

        //subscribe receiver for delivered message
        deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.d("SMS:", "SMS Delivered");
                        stopSelf();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d("SMS:", "SMS Not delivered");
                        stopSelf();
                        break;
                }
            }
        };

        this.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
        this.registerReceiver(deliveredReceiver, new IntentFilter("SMS_DELIVERED"));

        // Level and "%" are passed as format arguments, so the resource string decides where the
        // sign goes.
        String smsText = "SMS COMMANDER\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()) + "\n" + String.format(getString(R.string.battery_level), String.valueOf(batLevel), "%");
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(smsRecipient, null, smsText, sentPI, deliveredPI);
    }

    /*--------------------------------------------------------------------------------------------*/

    //function to collect user choice and use switch-case branching to run apropriate method
    public void runFunction(int funcID) {
        // Codes 4 and 6 both send location; an unknown code runs nothing and the service keeps
        // running.
        switch(funcID) {
            case 0:
                lockScreen();
                break;
            case 1:
                wipeDevice();
                break;
            case 2:
                resetPasswordAndLock();
                break;
            case 3:
                showSoundNotification();
                break;
            case 4:
                requestLocation();
                break;
            case 5:
                showFlashNotification();
                break;
            case 6:
                requestLocation();
                break;
            case 7:
                sendBatteryLevel();
                break;
        }

    } //[end runFunction() method]

    /*--------------------------------------------------------------------------------------------*/

    //override method needed to implement functionality of Service
    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Receivers exist only once an SMS reply was started, so unregistering is skipped
        // otherwise.
        if(smsPending) {
            try{
            unregisterReceiver(sentReceiver);
            unregisterReceiver(deliveredReceiver);
            }
            catch (IllegalArgumentException e) {e.printStackTrace();}
        }

        Log.d("Excecute Function", "Service Stopped");
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("Excecute Function", "LOCATION TRACK IN");

        // The flag stops a second send when the timeout fires as well.
        if(waitingForLocation) {
            waitingForLocation = false;
            sendLocation(location);
            try{locationManager.removeUpdates(ExecuteFunction.this);}
            catch (SecurityException e){
                Log.e("Location Changed", e.getMessage());
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


} //[end class]
