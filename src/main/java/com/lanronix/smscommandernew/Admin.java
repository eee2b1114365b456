package com.lanronix.smscommandernew;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver; while the owner keeps it active, ExecuteFunction may lock, wipe and reset
 * the lock password (policies in xml/device_admin).
 */
public class Admin extends DeviceAdminReceiver {
}
