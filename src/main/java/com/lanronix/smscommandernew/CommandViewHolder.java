/*
 * Caches a list row's two text views so that a recycled row can be refilled without looking them
 * up again.
 */
package com.lanronix.smscommandernew;

import android.widget.TextView;

class CommandViewHolder {
    TextView commandView;
    TextView functionView;
}
