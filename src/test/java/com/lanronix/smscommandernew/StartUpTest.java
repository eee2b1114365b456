package com.lanronix.smscommandernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    final Phone phone = new Phone();
    final SettingsDatabase settings = new SettingsDatabase(phone.app);

    static String nextScreen(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void refusedDeviceAdminIsExplainedAndTheAppCloses() {
        StartUpChecker launcher = Robolectric.buildActivity(StartUpChecker.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());

        shadowOf(launcher).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Phone.string(R.string.admin_description), Phone.lastMessage());
        Phone.pressOk();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void grantedDeviceAdminOpensTheScreenThePasswordStateAsksFor() {
        StartUpChecker launcher = Robolectric.buildActivity(StartUpChecker.class).setup().get();
        shadowOf(launcher).receiveResult(shadowOf(launcher).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(FirstTimeDialog.class.getName(), nextScreen(launcher));

        phone.grantAdmin();
        settings.setPassword("secret12");
        assertEquals(LoginDialog.class.getName(), nextScreen(Robolectric.buildActivity(StartUpChecker.class).setup().get()));

        settings.setAskForLogin(false);
        launcher = Robolectric.buildActivity(StartUpChecker.class).setup().get();
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("true", main.getStringExtra("logged"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void firstRunRefusesBadPasswordsAndStoresAGoodOneHashed() {
        FirstTimeDialog dialog = Robolectric.buildActivity(FirstTimeDialog.class).setup().get();
        String tooLong = "a123456789b123456789c123456789d123456789e";
        String[][] refused = {{"short", "short"}, {tooLong, tooLong}, {"secret12", "secret13"}};
        int[] messages = {R.string.password_length, R.string.password_length, R.string.passwords_not_match};
        for (int i = 0; i < refused.length; i++) {
            type(dialog, R.id.passwdTxt, refused[i][0]);
            type(dialog, R.id.rewritePasswdTxt, refused[i][1]);
            dialog.findViewById(R.id.button).performClick();
            assertEquals(Phone.string(messages[i]), Phone.lastMessage());
            assertTrue(settings.isPasswordUnset());
        }

        type(dialog, R.id.passwdTxt, "secret12");
        type(dialog, R.id.rewritePasswdTxt, "secret12");
        ((EditText) dialog.findViewById(R.id.rewritePasswdTxt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent main = shadowOf(dialog).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("true", main.getStringExtra("firstStart"));
        Cursor stored = settings.getReadableDatabase().rawQuery("SELECT passwd FROM user", null);
        stored.moveToFirst();
        assertEquals("e9424e7e2a8860a0d3198a794e94222d7a1083d2", stored.getString(0));
        stored.close();
    }

    @Test
    public void loginOpensTheMainScreenOnlyForTheRightPassword() {
        settings.setPassword("secret12");
        LoginDialog login = Robolectric.buildActivity(LoginDialog.class).setup().get();
        type(login, R.id.passwdTxt, "secret13");
        login.findViewById(R.id.button).performClick();
        assertEquals(Phone.string(R.string.wrong_password), Phone.lastMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        type(login, R.id.passwdTxt, "secret12");
        ((EditText) login.findViewById(R.id.passwdTxt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("true", main.getStringExtra("logged"));
        assertTrue(login.isFinishing());
    }
}
