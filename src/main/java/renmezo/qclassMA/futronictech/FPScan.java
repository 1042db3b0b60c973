/*
 * Runs Futronic capture on its own thread. It opens the reader, sizes ScannerController's shared
 * static buffers and bitmap from the reader's width and height, then loops reading frames into
 * mImageFP. After each frame it asks the controller's handler to show the image and waits on
 * mSyncObj before reading the next one. Errors are sent to the handler as MESSAGE_ERROR. After a
 * successful open, the device is closed however the loop ends.
 */
package renmezo.qclassMA.futronictech;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.futronictech.Scanner;

/**
 * Laço de captura do leitor Futronic: abre o leitor, lê quadros para ScannerController.mImageFP e
 * pede ao handler que os mostre, até ser parado.
 */
public class FPScan {

    private final ScannerController controller;
    private Thread thread;
    /**
     * volatile, so a stop call from another thread is seen at the loop's next check.
     */
    private volatile boolean parar;

    public FPScan(ScannerController controller) {
        this.controller = controller;
    }

    public void start() {
        parar = false;
        thread = new Thread(this::captura, "FPScan");
        thread.start();
    }

    public void stop() {
        parar = true;
    }

    private void captura() {
        Scanner scanner = new Scanner();
        boolean aberto = ScannerController.mUsbHostMode
                ? scanner.OpenDeviceOnInterfaceUsbHost(ScannerController.usb_host_ctx)
                : scanner.OpenDevice();
        if (!aberto) {
            controller.mHandler.obtainMessage(ScannerController.MESSAGE_ERROR, scanner.GetErrorMessage()).sendToTarget();
            return;
        }
        ScannerController.mImageWidth = scanner.GetImageWidth();
        ScannerController.mImageHeight = scanner.GetImageHeight();
        // One byte per pixel, for example a 320 × 480 reader gives 153,600 bytes.
        ScannerController.mImageFP = new byte[ScannerController.mImageWidth * ScannerController.mImageHeight];
        ScannerController.mPixels = new int[ScannerController.mImageWidth * ScannerController.mImageHeight];
        ScannerController.mBitmapFP = Bitmap.createBitmap(ScannerController.mImageWidth, ScannerController.mImageHeight, Bitmap.Config.RGB_565);
        ScannerController.mCanvas = new Canvas(ScannerController.mBitmapFP);
        try {
            while (!parar && !ScannerController.mStop) {
                if (!scanner.GetFrame(ScannerController.mImageFP)) {
                    controller.mHandler.obtainMessage(ScannerController.MESSAGE_ERROR, scanner.GetErrorMessage()).sendToTarget();
                    break;
                }
                synchronized (ScannerController.mSyncObj) {
                    controller.mHandler.obtainMessage(ScannerController.MESSAGE_SHOW_IMAGE).sendToTarget();
                    // wait releases mSyncObj while blocked, so a notify on it can let the next
                    // frame be read early. Otherwise the loop goes on after two seconds.
                    ScannerController.mSyncObj.wait(2000);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The finally block still closes the device.
            Thread.currentThread().interrupt();
        } finally {
            if (ScannerController.mUsbHostMode) scanner.CloseDeviceUsbHost(); else scanner.CloseDevice();
        }
    }
}
