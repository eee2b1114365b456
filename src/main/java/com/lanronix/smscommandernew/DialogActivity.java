/*
 * Static helpers that pop up a dialog with a title, a message and a single close button. One shows
 * plain text, the other renders the message as HTML.
 */
package com.lanronix.smscommandernew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

public class DialogActivity extends Activity {

    /**
     * showMessage builds its dialog from this static context, so it must be assigned before that
     * method is called. showHtmlMessage takes its own context instead.
     */
    static Context context;

    public static void showMessage(String text, String title) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.close, null);

        builder.show();
    }

    public static void showHtmlMessage(String text, String title, Context context) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(Html.fromHtml(text));
        builder.setPositiveButton(R.string.close, null);

        builder.show();
    }
}
