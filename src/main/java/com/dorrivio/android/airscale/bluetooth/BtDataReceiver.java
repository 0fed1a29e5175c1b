/*
 * Lets a subclass handle each received intent through one abstract method that is given only the
 * intent, not the context.
 */
package com.dorrivio.android.airscale.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each broadcast of the scale to doAffterReceive.
 */
public abstract class BtDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        doAffterReceive(intent);
    }

    public abstract void doAffterReceive(Intent intent);
}
