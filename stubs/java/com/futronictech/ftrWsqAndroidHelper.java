/*
 * Stand-in for the Futronic SDK's WSQ converter (a device library, not served here): without a
 * reader's device handle it converts nothing.
 */
package com.futronictech;

public class ftrWsqAndroidHelper {

    public int mWSQ_size = 0;

    public boolean ConvertRawToWsq(long deviceHandle, int width, int height, float bitrate, byte[] rawImage, byte[] wsqImage) {
        return false;
    }
}
