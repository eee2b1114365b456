/*
 * Holds one stored SMS command: its database id, trigger text and function number, plus an
 * optional per-command password, location receiver and sender restriction. The full constructor
 * takes those optional values directly and leaves functionName unset. The short one leaves the
 * optional values null and looks up functionName through FunctionLookup. Each getter for an
 * optional value falls back to a fresh SettingsDatabase query by id when its field is null.
 */
package com.lanronix.smscommandernew;

import android.content.Context;

class Command {
    private int id;
    private String command;
    private int function;
    private String functionName;
    private String passwd, locationReceiver, restrictSenderNumber;
    /**
     * Created in both constructors and used only by the fallback getters below.
     */
    private SettingsDatabase settings;

    Command(int id, String command, int function, String passwd, String locationReceiver, String restrictSenderNumber, Context context) {
        settings = new SettingsDatabase(context);
        this.id = id;
        this.command = command;
        this.function = function;
        this.passwd = passwd;
        this.locationReceiver = locationReceiver;
        this.restrictSenderNumber = restrictSenderNumber;
    }

    Command(int id, String command, int function, Context context) {
        settings = new SettingsDatabase(context);
        this.id = id;
        this.command = command;
        this.function = function;
        functionName = FunctionLookup.getFunctionName(context, function);
    }

    int getId() {
        return id;
    }

    String getCommand() {
        return command;
    }

    int getFunction() {
        return function;
    }

    String getFunctionName() {
        return functionName;
    }

    /**
     * A column that is NULL in the database also leaves the field null, so such a command queries
     * the database on every call and still gets null back.
     */
    String getRestrictSenderNumber() {
        return restrictSenderNumber == null ? settings.getRestrictSenderNumber(id) : restrictSenderNumber;
    }

    String getLocationReceiver() {
        return locationReceiver == null ? settings.getLocationReceiver(id) : locationReceiver;
    }

    String getPasswd() {
        return passwd == null ? settings.getCommandPassword(id) : passwd;
    }
}
