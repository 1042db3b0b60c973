/*
 * Stand-in for the Futronic SDK's Scanner (a device driver, not served here): there is no reader,
 * so every open fails with its error message.
 */
package com.futronictech;

public class Scanner {

    public boolean OpenDevice() {
        return false;
    }

    public boolean OpenDeviceOnInterfaceUsbHost(UsbDeviceDataExchangeImpl context) {
        return false;
    }

    public String GetErrorMessage() {
        return "Leitor biométrico não encontrado";
    }

    public long GetDeviceHandle() {
        return 0;
    }

    public int GetImageWidth() {
        return 0;
    }

    public int GetImageHeight() {
        return 0;
    }

    public boolean GetFrame(byte[] image) {
        return false;
    }

    public boolean CloseDevice() {
        return true;
    }

    public boolean CloseDeviceUsbHost() {
        return true;
    }
}
