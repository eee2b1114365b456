package com.lanronix.smscommandernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    final Phone phone = new Phone();
    final SettingsDatabase settings = new SettingsDatabase(phone.app);
    Settings screen;
    PreferenceFragment fragment;

    @Before
    public void setUp() {
        settings.setPassword("secret12");
        screen = Robolectric.buildActivity(Settings.class).setup().get();
        fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a preference as its row in the list would. */
    void tap(String key) {
        PreferenceScreen preferences = fragment.getPreferenceScreen();
        ListAdapter rows = preferences.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            if (key.equals(((Preference) rows.getItem(i)).getKey())) preferences.onItemClick(null, null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String changePassword(String old, String fresh, String again) {
        tap("pref_key_change_password");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.oldPasswordDialog)).setText(old);
        ((EditText) dialog.findViewById(R.id.newPasswordDialog)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.reNewPasswordDialog)).setText(again);
        ((EditText) dialog.findViewById(R.id.reNewPasswordDialog)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        return Phone.lastMessage();
    }

    @Test
    public void loginPromptFollowsTheCheckbox() {
        phone.grantAdmin();
        assertTrue(((CheckBoxPreference) fragment.findPreference("pref_key_enable_login")).isChecked());
        tap("pref_key_enable_login");
        assertFalse(settings.isAskForLogin());
        StartUpChecker launcher = Robolectric.buildActivity(StartUpChecker.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        tap("pref_key_enable_login");
        launcher = Robolectric.buildActivity(StartUpChecker.class).setup().get();
        assertEquals(LoginDialog.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordRefusesEachBadEntryThenChanges() {
        String tooLong = "a123456789b123456789c123456789d123456789e";
        assertEquals(Phone.string(R.string.dialog_emptyfields), changePassword("", "newpass1", "newpass1"));
        assertEquals(Phone.string(R.string.password_length), changePassword("secret12", "short", "short"));
        assertEquals(Phone.string(R.string.password_length), changePassword("secret12", tooLong, tooLong));
        assertEquals(Phone.string(R.string.passwords_not_match), changePassword("secret12", "newpass1", "newpass2"));
        assertEquals(Phone.string(R.string.oldPassword_fail), changePassword("secret13", "newpass1", "newpass1"));
        assertTrue(settings.checkPassword("secret12"));

        assertEquals(Phone.string(R.string.changedPassword_successfully), changePassword("secret12", "newpass1", "newpass1"));
        assertTrue(settings.checkPassword("newpass1"));
        assertFalse(settings.checkPassword("secret12"));
    }

    @Test
    public void timeoutsStoreTheirSecondsAndTheServicesKeepThem() throws InterruptedException {
        String[][] timeouts = {{"pref_key_timeout_flash", "flash_timeout"}, {"pref_key_timeout_sound", "sound_timeout"}};
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(phone.app);
        for (String[] timeout : timeouts) {
            Preference preference = fragment.findPreference(timeout[0]);
            assertEquals("60 seconds", preference.getSummary().toString());
            tap(timeout[0]);
            ((NumberPicker) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setValue(2);
            Phone.pressOk();
            tap(timeout[0]);
            Phone.pressOk();
            assertEquals(2, shared.getInt(timeout[1], 60));
            assertEquals("2 seconds", preference.getSummary().toString());
        }

        Robolectric.buildActivity(StopFlash.class).setup();
        assertTrue(Phone.lastMessage().contains("2 seconds"));
        Robolectric.buildActivity(StopSound.class).setup();
        assertTrue(Phone.lastMessage().contains("2 seconds"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(phone.app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        PlaySoundService sound = Robolectric.buildService(PlaySoundService.class).create().get();
        Robolectric.buildService(FlashBlinkService.class).create();
        assertTrue(sound.ringtone.isPlaying());
        Thread.sleep(2500);
        assertFalse(sound.ringtone.isPlaying());
        assertTrue(FlashBlinkService.stopRequested);
    }

    @Test
    public void linksOpenTheStoreSearchOrTheWebsite() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(phone.app).checkActivities(true);

        tap("pref_key_lanronix_more_apps");
        assertEquals("http://play.google.com/store/search?q=pub:ExamplePublisher", shadowOf(phone.app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(phone.app).getNextStartedActivity());
        tap("pref_key_lanronix_go_to_website");
        assertEquals("http://publisher.example/?ref=sms-commander", shadowOf(phone.app).getNextStartedActivity().getDataString());
    }
}
