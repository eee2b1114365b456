package com.lanronix.smscommandernew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Main screen: lists, searches, adds and removes the SMS commands, and opens the settings.
 */
public class MainActivity extends Activity {
    //Globals
    SettingsDatabase settingsDb;
    CommandAdapter adapter;
    ListView commandList;
    EditText searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the login and first-run screens mark the start as logged; any other start goes
        // through the start-up checks.
        if (!"true".equals(getIntent().getStringExtra("logged"))) {
            startActivity(new Intent(this, StartUpChecker.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        DialogActivity.context = this;
        settingsDb = new SettingsDatabase(this);

        commandList = (ListView) findViewById(R.id.commandList);
        searchField = (EditText) findViewById(R.id.searchField);
        refreshCommands();

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s);
            }
        });

        //long press removes a command
        commandList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmRemove(adapter.getCommandAt(position));
                return true;
            }
        });

        findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Settings.class));
            }
        });

        if ("true".equals(getIntent().getStringExtra("firstStart")))
            DialogActivity.showHtmlMessage(getString(R.string.how_to), getString(R.string.how_to_title), this);
    }

    //reloads the commands and keeps the current search
    private void refreshCommands() {
        adapter = new CommandAdapter(this, settingsDb.getCommands(false));
        commandList.setAdapter(adapter);
        adapter.getFilter().filter(searchField.getText());
    }

    private void showAddDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.add_command_dialog, null);
        final EditText commandText = (EditText) dialogView.findViewById(R.id.commandText);
        final Spinner functionSpinner = (Spinner) dialogView.findViewById(R.id.functionSpinner);
        final EditText extraText = (EditText) dialogView.findViewById(R.id.extraText);
        final EditText senderNumber = (EditText) dialogView.findViewById(R.id.senderNumber);

        //function names, in the order of allFunctions
        ArrayList<String> functionNames = new ArrayList<String>();
        for (String function : getResources().getStringArray(R.array.allFunctions))
            functionNames.add(function.split("#")[1]);
        functionSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, functionNames));

        new AlertDialog.Builder(this)
                .setTitle(R.string.add_command)
                .setView(dialogView)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String command = commandText.getText().toString();
                        int function = FunctionLookup.getFunctionId(MainActivity.this, (String) functionSpinner.getSelectedItem());
                        String extra = extraText.getText().toString();
                        String sender = senderNumber.getText().toString();
                        if (sender.length() == 0) sender = null;

                        // Functions 2 and 4 need the new lock password or the location receiver.
                        boolean needsExtra = function == 2 || function == 4;
                        if (command.length() == 0)
                            DialogActivity.showMessage(getString(R.string.empty_command), getString(R.string.add_command));
                        else if (needsExtra && extra.length() == 0)
                            DialogActivity.showMessage(getString(R.string.empty_extra), getString(R.string.add_command));
                        else if (needsExtra)
                            settingsDb.addCommandForType(command, function, extra, function, sender);
                        else
                            settingsDb.addCommand(command, function, sender);
                        refreshCommands();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmRemove(final Command command) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.remove_command, command.getCommand()))
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingsDb.removeCommand(command.getId());
                        refreshCommands();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
