package com.lanronix.smscommandernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {
    static final String OWNER = "+48600100200";

    final Phone phone = new Phone();
    final SettingsDatabase settings = new SettingsDatabase(phone.app);
    final DevicePolicyManager dpm = (DevicePolicyManager) phone.app.getSystemService(Context.DEVICE_POLICY_SERVICE);

    @Before
    public void setUp() {
        phone.grantAdmin();
    }

    boolean locked() {
        return ((KeyguardManager) phone.app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    void locate(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(provider, true);
        shadowOf(manager).setLastKnownLocation(provider, location);
    }

    @Test
    public void lockCommandLocksTheScreen() {
        settings.addCommand("lock it", 0, null);
        phone.receiveSms(OWNER, "lock it");
        assertTrue(locked());
    }

    @Test
    public void wipeCommandLocksThenWipes() {
        settings.addCommand("wipe it", 1, null);
        phone.receiveSms(OWNER, "wipe it");
        assertTrue(locked());
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }

    @Test
    public void resetCommandSetsItsPasswordAndLocks() {
        settings.addCommandForType("new pin", 2, "4711lock", 2, null);
        phone.receiveSms(OWNER, "new pin");
        assertEquals("4711lock", shadowOf(dpm).getLastSetPassword());
        assertTrue(locked());
    }

    @Test
    public void ringCommandRingsAtFullVolumeUntilStopped() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(phone.app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        settings.addCommand("ring", 3, null);
        phone.receiveSms(OWNER, "ring");

        Notification notification = onlyNotification();
        assertEquals(StopSound.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        PlaySoundService service = (PlaySoundService) phone.running.get(PlaySoundService.class.getName()).get();
        assertTrue(service.ringtone.isPlaying());
        AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));

        Robolectric.buildActivity(StopSound.class).setup();
        Phone.pressOk();
        phone.runServices();
        assertFalse(service.ringtone.isPlaying());
    }

    @Test
    public void locationCommandTextsBothFixesToTheReceiver() {
        locate(LocationManager.GPS_PROVIDER, 52.25, 21.0);
        locate(LocationManager.NETWORK_PROVIDER, 52.5, 21.5);
        settings.addCommandForType("where", 4, "+48700200300", 4, null);
        phone.receiveSms(OWNER, "where");

        assertEquals("+48700200300", lastSms().getDestinationAddress());
        assertTrue(lastSms().getText().contains("GPS Latitude: 52.25\nGPS Longitude: 21.0\nNetwork Latitude: 52.5\nNetwork Longitude: 21.5"));
    }

    @Test
    public void locationWaitsForAFirstGpsFix() {
        LocationManager manager = (LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        settings.addCommandForType("where", 4, "+48700200300", 4, null);
        phone.receiveSms(OWNER, "where");
        assertNull(lastSms());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.5);
        fix.setLongitude(-3.25);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastSms().getText().contains("GPS Latitude: 10.5\nGPS Longitude: -3.25\nNetwork Latitude: N/A"));
    }

    @Test
    public void locationForAnEmailReceiverGoesThroughTheMailService() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File outbox = Files.createTempDirectory("outbox").toFile();
        String java = System.getProperty("java.home") + "/bin/java";
        Process service = new ProcessBuilder(java, "stubs/SendEmailService.java", String.valueOf(port), outbox.getPath()).start();
        try {
            new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
            PreferenceManager.getDefaultSharedPreferences(phone.app).edit()
                    .putString("email_service_url", "http://127.0.0.1:" + port + "/sms-commander/send-email.php").commit();
            locate(LocationManager.GPS_PROVIDER, 52.25, 21.0);
            locate(LocationManager.NETWORK_PROVIDER, 52.5, 21.5);
            settings.addCommandForType("mail me", 4, "owner@example.com", 4, null);
            phone.receiveSms(OWNER, "mail me");

            ExecuteFunction execute = (ExecuteFunction) phone.running.get(ExecuteFunction.class.getName()).get();
            for (int i = 0; i < 100 && !shadowOf(execute).isStoppedBySelf(); i++) Thread.sleep(100);
            String mail = new String(Files.readAllBytes(outbox.listFiles()[0].toPath()));
            assertTrue(mail.contains("To: owner@example.com"));
            assertTrue(mail.contains("GPS location: 52.25,21.0\nNetwork location: 52.5,21.5"));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void flashCommandBlinksTheTorchUntilStopped() throws Exception {
        settings.addCommand("torch", 5, null);
        phone.receiveSms(OWNER, "torch");

        assertEquals(StopFlash.class.getName(), shadowOf(onlyNotification().contentIntent).getSavedIntent().getComponent().getClassName());
        Camera camera = FlashBlinkService.camera;
        for (int i = 0; i < 50 && !FlashBlinkService.torchOn; i++) Thread.sleep(20);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        Robolectric.buildActivity(StopFlash.class).setup();
        Phone.pressOk();
        phone.runServices();
        assertTrue(FlashBlinkService.stopRequested);
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void locationReplyGoesBackToTheSender() {
        settings.addCommand("where are you", 6, null);
        phone.receiveSms(OWNER, "where are you");
        assertEquals(OWNER, lastSms().getDestinationAddress());
        assertTrue(lastSms().getText().startsWith("SMS COMMANDER\n"));
    }

    @Test
    public void batteryReplySendsTheLevel() {
        phone.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        settings.addCommand("battery", 7, null);
        phone.receiveSms(OWNER, "battery");
        assertEquals(OWNER, lastSms().getDestinationAddress());
        assertTrue(lastSms().getText().endsWith("42%"));
    }

    @Test
    public void restrictedCommandRunsOnlyFromItsNumber() {
        settings.addCommand("lock it", 0, "+48 600 100 200");
        phone.receiveSms("+48999888777", "lock it");
        assertFalse(locked());
        phone.receiveSms(OWNER, "lock it");
        assertTrue(locked());
    }

    @Test
    public void nothingRunsForAnUnknownTextOrWithoutAdmin() {
        settings.addCommand("lock it", 0, null);
        phone.receiveSms(OWNER, "lock it now");
        assertFalse(locked());

        dpm.removeActiveAdmin(new android.content.ComponentName(phone.app, Admin.class));
        phone.receiveSms(OWNER, "lock it");
        assertFalse(locked());
    }
}
