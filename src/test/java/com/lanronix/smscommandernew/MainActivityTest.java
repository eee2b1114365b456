package com.lanronix.smscommandernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Phone phone = new Phone();
    final SettingsDatabase settings = new SettingsDatabase(phone.app);

    MainActivity open(String extra) {
        Intent intent = new Intent(phone.app, MainActivity.class).putExtra("logged", "true").putExtra(extra, "true");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The list once the adapter's filter, which works on its own thread, has published. */
    static ListView list(MainActivity main) {
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.findViewById(R.id.commandList);
    }

    static void addCommand(MainActivity main, String text, int function, String extra) {
        main.findViewById(R.id.addButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.commandText)).setText(text);
        ((Spinner) dialog.findViewById(R.id.functionSpinner)).setSelection(function);
        ((EditText) dialog.findViewById(R.id.extraText)).setText(extra);
        Phone.pressOk();
    }

    @Test
    public void mainScreenWithoutLoginGoesBackToTheStartUpChecks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(StartUpChecker.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void listsCommandsWithTheirFunctionsAndSearches() {
        settings.addCommand("lock it", 0, null);
        settings.addCommand("battery", 7, null);
        MainActivity main = open("none");
        ListView list = list(main);
        assertEquals(2, list.getAdapter().getCount());
        TextView function = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_function);
        assertEquals("Reply with the battery level", function.getText().toString());

        ((EditText) main.findViewById(R.id.searchField)).setText("lock");
        list = list(main);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("lock it", ((Command) list.getAdapter().getItem(0)).getCommand());
    }

    @Test
    public void addsAndRemovesCommands() {
        MainActivity main = open("none");
        addCommand(main, "", 0, "");
        assertEquals(Phone.string(R.string.empty_command), Phone.lastMessage());
        addCommand(main, "where", 4, "");
        assertEquals(Phone.string(R.string.empty_extra), Phone.lastMessage());
        assertEquals(0, settings.getCommands(true).size());

        addCommand(main, "where", 4, "owner@example.com");
        Command saved = settings.getCommands(true).get(0);
        assertEquals(4, saved.getFunction());
        assertEquals("owner@example.com", saved.getLocationReceiver());
        ListView list = list(main);
        assertEquals(1, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Phone.pressOk();
        assertEquals(0, settings.getCommands(true).size());
        assertEquals(0, list(main).getAdapter().getCount());
    }

    @Test
    public void firstStartShowsTheHowToAndSettingsOpen() {
        MainActivity main = open("firstStart");
        assertEquals(Phone.string(R.string.how_to_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        main.findViewById(R.id.settingsButton).performClick();
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
