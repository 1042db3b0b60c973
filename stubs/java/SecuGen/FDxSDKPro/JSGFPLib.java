/*
 * Stand-in for the SecuGen FDx SDK (a USB fingerprint reader's driver, not served here): no reader
 * is ever found, so every call answers "device not found" and the app's "no reader" paths run.
 */
package SecuGen.FDxSDKPro;

import android.hardware.usb.UsbManager;

public class JSGFPLib {

    public static final long SGFDX_ERROR_NONE = 0;
    public static final long SGFDX_ERROR_DEVICE_NOT_FOUND = 55;

    public JSGFPLib(UsbManager usbManager) {
    }

    public long Init() {
        return SGFDX_ERROR_DEVICE_NOT_FOUND;
    }

    public long OpenDevice() {
        return SGFDX_ERROR_DEVICE_NOT_FOUND;
    }

    public int GetImageWidth() {
        return 0;
    }

    public int GetImageHeight() {
        return 0;
    }

    public long GetImage(byte[] image) {
        return SGFDX_ERROR_DEVICE_NOT_FOUND;
    }

    public long CreateTemplate(byte[] image, byte[] template, boolean iso) {
        return SGFDX_ERROR_DEVICE_NOT_FOUND;
    }

    public boolean MatchTemplate(byte[] template1, byte[] template2) {
        return false;
    }

    public void CloseDevice() {
    }
}
