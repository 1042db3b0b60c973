/*
 * Stand-in for the Futronic SDK's USB context (a device driver, not served here): no Futronic reader
 * is ever attached, so opening fails and the app's own "no reader" paths run.
 */
package com.futronictech;

import android.app.Activity;
import android.os.Handler;

public class UsbDeviceDataExchangeImpl {

    public UsbDeviceDataExchangeImpl(Activity context, Handler handler) {
    }

    public static boolean IsFutronicDevice(int vendorId, int productId) {
        return false;
    }

    public boolean ValidateContext() {
        return false;
    }

    public boolean OpenDevice(int deviceId, boolean forceAdd) {
        return false;
    }

    public boolean IsPendingOpen() {
        return false;
    }

    public void CloseDevice() {
    }

    public void Destroy() {
    }
}
