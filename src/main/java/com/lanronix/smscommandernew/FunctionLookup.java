/*
 * Maps between numeric function ids and display names using the allFunctions string-array
 * resource, whose entries have the form id#name. Both lookups scan the array in order and stop at
 * the first match.
 */
package com.lanronix.smscommandernew;

import android.content.Context;
import android.util.Log;

public class FunctionLookup {
    public static int getFunctionId(Context context, String functionName) {
        String[] allFunctions = context.getResources().getStringArray(R.array.allFunctions);
        for (String function : allFunctions) {
            String[] splitFunction = function.split("#");
            Log.d("ID", splitFunction[0]);
            // Returns -1 when no entry has this name.
            if (splitFunction[1].equals(functionName)) return Integer.parseInt(splitFunction[0]);
        }
        return -1;
    }

    public static String getFunctionName(Context context, int functionId) {
        String[] allFunctions = context.getResources().getStringArray(R.array.allFunctions);
        for (String function : allFunctions) {
            String[] splitFunction = function.split("#");
            // Compares the id's decimal string with the part before '#'; returns null when no
            // entry matches.
            if (splitFunction[0].equals(String.valueOf(functionId))) return splitFunction[1];
        }
        return null;
    }
}
