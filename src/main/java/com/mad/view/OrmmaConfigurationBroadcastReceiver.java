/*
 * Forwards orientation changes to the display controller, but only when a configuration-change
 * broadcast arrives and the orientation differs from the last one recorded.
 */
package com.mad.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.OrmmaDisplayController;

public class OrmmaConfigurationBroadcastReceiver extends BroadcastReceiver {
    private OrmmaDisplayController displayController;
    private int lastOrientation;

    public OrmmaConfigurationBroadcastReceiver(OrmmaDisplayController displayController) {
        this.displayController = displayController;
        // Recording the starting orientation means the first broadcast is compared against the
        // real initial state.
        lastOrientation = this.displayController.getOrientation();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            final int newOrientation = displayController.getOrientation();
            // Other configuration changes, such as locale, leave the orientation unchanged and are
            // ignored here.
            if (newOrientation != lastOrientation) {
                lastOrientation = newOrientation;
                displayController.onOrientationChanged(lastOrientation);
            }
        }

    }
}
