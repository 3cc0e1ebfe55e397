package com.taldatec.bridge.changdupay.util;

import android.content.Context;

/**
 * Finds a resource id by its type and name in the app's package.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
