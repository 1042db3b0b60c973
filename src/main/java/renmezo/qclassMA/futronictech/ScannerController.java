/*
 * Drives a Futronic fingerprint reader from an Android dialog: it opens the USB device, runs an
 * FPScan capture, draws each captured grey image into an on-screen bitmap and saves the last image
 * when the user presses Save. init must be called first, because it supplies the activity and the
 * USB context that every later step uses. validaFingerPrint2 then builds the dialog, which in USB
 * host mode starts a capture at once. Device and scan events arrive on mHandler, which logs text,
 * redraws the image, starts scanning when the device becomes ready, or rebuilds the USB context
 * after an error. Image buffers and flags are static, so InitFingerPictureParameters must size
 * them before any image is shown.
 */
package renmezo.qclassMA.futronictech;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.futronictech.Scanner;
import com.futronictech.UsbDeviceDataExchangeImpl;
import com.futronictech.ftrWsqAndroidHelper;

import java.io.File;
import java.io.FileOutputStream;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.util.ByteToBitmap;
import renmezo.qclassMA.util.Utilidade;

public class ScannerController {
    public final static int REQUEST_FILE_FORMAT = 1;

    /**
     * What codes handled by mHandler; the handler also handles the literal codes 255 (device
     * ready) and 256 (permission denied).
     */
    public final static int MESSAGE_SHOW_MSG = 1;
    public final static int MESSAGE_SHOW_SCANNER_INFO = 2;
    public final static int MESSAGE_SHOW_IMAGE = 3;
    public final static int MESSAGE_ERROR = 4;
    public final static int MESSAGE_TRACE = 5;


    /**
     * Set true whenever a running scan is stopped and reset to false before each new capture;
     * dialogFingerPrint restarts capture if it is still true.
     */
    public static boolean mStop = false;
    /**
     * ShowBitmap calls notifyAll on this object after each image is drawn, waking any thread
     * waiting on it.
     */
    public static Object mSyncObj = new Object();
    private FPScan mFPScan = null;

    public static Paint mPaint;
    public static Bitmap mBitmapFP;
    public static Canvas mCanvas;
    /**
     * One grey byte per pixel, width times height long, filled outside this class and read by
     * ShowBitmap and every save format.
     */
    public static byte[] mImageFP;
    /**
     * ARGB copy of mImageFP, rebuilt on each ShowBitmap before it is drawn into mBitmapFP.
     */
    public static int[] mPixels;
    public static boolean mLFD;
    public static boolean mFrame = true;
    public static boolean mInvertImage = false;
    public static String TAG = "ScannerController";
    private String mFilename;
    public static int mImageWidth;
    public static int mImageHeight;
    /**
     * Replaced in init and again after MESSAGE_ERROR, so code must not hold on to an old
     * reference.
     */
    public static UsbDeviceDataExchangeImpl usb_host_ctx;
    public static ImageView mFingerImage;
    /**
     * Picks the branch in SaveImageByFileFormat: WSQ, BMP or JPEG; any other value saves nothing.
     */
    private String mFileFormat = "BMP";
    public static boolean mUsbHostMode = true;

    public Activity activity;
    private AlertDialog dialogResumo;
    private AlertDialog dialogFingerPrint;
    private Button btnDialogFingerPrint;
    private Button btnDialogResumo;
    private Button btnStartScan;
    /**
     * Base file name with no extension; SaveImageByFileFormat appends .wsq, .bmp or .jpeg.
     */
    public String nomeArquivoBiometria;
    /**
     * Must be set before Save is pressed, since the Save handler calls it without a null check.
     */
    private Utilidade.callbackBoolean callbackSuccess;
    private DaysoftDetran application;
    private EditText mInputRenach;
    private Spinner mSpinnerTipoPessoa;
    private String mTipoPessoa;
    private Spinner mSpinnerDedos;
    private String mDedo;
    private String mCpfBiometria = "";

    /**
     * All three buffers hold width times height entries; for example, a 320 by 480 image gives
     * 153,600 bytes in mImageFP and 153,600 ints in mPixels. Must run before the first
     * MESSAGE_SHOW_IMAGE, because ShowBitmap indexes these arrays.
     */
    public static void InitFingerPictureParameters(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        mImageFP = new byte[mImageWidth * mImageHeight];
        mPixels = new int[mImageWidth * mImageHeight];
        mBitmapFP = Bitmap.createBitmap(mImageWidth, mImageHeight,
                Bitmap.Config.RGB_565);

        mCanvas = new Canvas(mBitmapFP);

        mPaint = new Paint();

        ColorMatrix cm = new ColorMatrix();
        ColorMatrixColorFilter f;

        // Zero saturation strips colour, so anything drawn through mPaint comes out grey.
        cm.setSaturation(0.0f);

        f = new ColorMatrixColorFilter(cm);

        mPaint.setColorFilter(f);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this controller; toasts and button changes here need that to be the UI thread.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_MSG: {
                    // For these two codes msg.obj must be a String, or the cast throws.
                    String TraceMsg = (String) msg.obj;
                    Log.e(TAG, TraceMsg);
                    break;
                }
                case MESSAGE_SHOW_SCANNER_INFO: {
                    String TraceMsg = (String) msg.obj;
                    Log.e(TAG, TraceMsg);
                    break;
                }
                case MESSAGE_SHOW_IMAGE: {
                    ShowBitmap();
                    break;
                }
                // USB device ready
                case 255: {
                    // A scan starts only if the reopened context is still valid; otherwise the
                    // user gets a toast and capture stays idle.
                    if (usb_host_ctx.ValidateContext()) {
                        if (StartScan()) {
                            if (btnStartScan != null)
                                btnStartScan.setEnabled(false);
                            Log.e(TAG, "Iniciou fingerprint automaticamente");
                        }
                    } else {
                        Toast.makeText(activity, "Não foi possível acessar o leitor biométrico, favor tentar novamente.",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                }

                // USB permission denied
                case 256:
                    Toast.makeText(activity, "O usuário cancelou a permissão do leitor biométrico.", Toast.LENGTH_LONG).show();
                    break;

                case MESSAGE_ERROR: {
                    if (btnStartScan != null)
                        btnStartScan.setEnabled(true);
                    // The scan is stopped before the context it uses is destroyed.
                    StopScan();

                    // Recreate the USB host context after a device error
                    usb_host_ctx.Destroy();
                    // The new context gets the same handler, so later ready or denied messages
                    // still land here.
                    usb_host_ctx = new UsbDeviceDataExchangeImpl(activity,
                            mHandler);
                    Toast.makeText(
                            activity,
                            "Ocorreu um erro ao tentar abrir o leitor biométrico, favor tentar novamente.",
                            Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    };

    /**
     * Clearing both dialogs makes the next validaFingerPrint2 build a fresh dialog bound to this
     * activity.
     */
    public void init(Activity act, DaysoftDetran application) {
        activity = act;
        usb_host_ctx = new UsbDeviceDataExchangeImpl(activity, mHandler);
        this.application = application;

        dialogResumo = null;
        dialogFingerPrint = null;
    }

    public void setCallbackSuccess(Utilidade.callbackBoolean callbackSuccess) {
        this.callbackSuccess = callbackSuccess;
    }

    /**
     * Creates a new FPScan on every call, so any earlier one must be stopped first, as
     * iniciaFingerPrint does; always returns true.
     */
    private boolean StartScan() {
        mFPScan = new FPScan(this);
        mFPScan.start();
        return true;
    }

    /**
     * mStop changes only when a scan exists; mFPScan is not cleared, so later calls stop the same
     * object again.
     */
    private boolean StopScan() {
        if (mFPScan != null) {
            mFPScan.stop();
            mStop = true;
        }

        return true;
    }


    // Draw the captured image into the bitmap and show it
    private void ShowBitmap() {
        // Save stays disabled until at least one image has been drawn.
        if (btnDialogFingerPrint != null) {
            btnDialogFingerPrint.setEnabled(true);
        }
        for (int i = 0; i < (mImageWidth * mImageHeight); i++) {
            // The byte is read unsigned (0-255), so grey values above 127 keep their shade.
            mPixels[i] = Color.rgb(mImageFP[i] & 0xFF, mImageFP[i] & 0xFF, mImageFP[i] & 0xFF);
        }

        // The stride equals the width, so rows are packed with no padding, matching the mImageFP
        // layout.
        mCanvas.drawBitmap(mPixels, 0, mImageWidth, 0, 0, mImageWidth,
                mImageHeight, false, mPaint);

        mFingerImage.setImageBitmap(mBitmapFP);
        mFingerImage.invalidate();

        // notifyAll needs the monitor of mSyncObj, so the synchronized block is required.
        synchronized (mSyncObj) {
            mSyncObj.notifyAll();
        }
    }

    /**
     * Three cases: no dialog builds one; a showing dialog restarts capture; a dialog that exists
     * but is hidden gets no action.
     */
    public void validaFingerPrint2() {
        if (dialogFingerPrint != null) {
            if (dialogFingerPrint.isShowing()) {
                atualizaFingerprint();
            }
        } else {
            dialogFingerPrint();
        }
    }

    private void atualizaFingerprint() {
        iniciaFingerPrint();
    }

    private void dialogFingerPrint() {
        Log.e(TAG, nomeArquivoBiometria);
        dialogFingerPrint = new AlertDialog.Builder(activity)
                .setTitle("Validando Biometria")
                .setMessage(Html.fromHtml("Favor verificar biometria"))
                .setView(R.layout.dialog_fingerprint)
                .setCancelable(false)
                .setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the last captured buffer, stops capture, reports success, then
                        // clears the field so the next call builds a new dialog.
                        SaveImageByFileFormat(nomeArquivoBiometria);
                        StopScan();

                        callbackSuccess.onFinish(true);
                        dialogFingerPrint.dismiss();
                        dialogFingerPrint = null;
                    }
                }).create();

        // show() must come first, because the dialog's buttons and layout views are only available
        // after it is shown.
        dialogFingerPrint.show();

        btnDialogFingerPrint = dialogFingerPrint.getButton(AlertDialog.BUTTON_POSITIVE);
        // ShowBitmap enables this button once an image arrives.
        btnDialogFingerPrint.setEnabled(false);

        btnStartScan = dialogFingerPrint.findViewById(R.id.btnCapturarFingerprint);
        mFingerImage = dialogFingerPrint.findViewById(R.id.imageFinger);

        btnStartScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciaFingerPrint();
            }
        });

        if (mUsbHostMode) {
            iniciaFingerPrint();
        }

        // In USB host mode the call above already reset mStop to false, so this second start only
        // runs outside host mode while a stopped scan left mStop true.
        if (mStop) {
            iniciaFingerPrint();
        }
    }


    /**
     * Stops any running scan, resets mStop, then closes and reopens device 0 in USB host mode. If
     * the open is still pending, nothing starts here and the scan waits for the device-ready
     * message in mHandler. btnStartScan must already be set by dialogFingerPrint, since it is not
     * null-checked here.
     */
    public void iniciaFingerPrint() {
        if (mFPScan != null) {
            mStop = true;
            mFPScan.stop();
        }

        mStop = false;

        if (mUsbHostMode) {
            usb_host_ctx.CloseDevice();

            boolean bForceAdd = false;
            int device_id = 0;

            if (usb_host_ctx.OpenDevice(device_id, bForceAdd)) {
                if (StartScan()) {
                    btnStartScan.setEnabled(false);
                    Log.d("FingerprintImpl", "StartScan");
                }
            } else {
                if (!usb_host_ctx.IsPendingOpen()) {
                    Log.d("FingerprintImpl", "Não foi possível iniciar a operação de biometria, device não disponivel");
                }
            }
        } else {
            if (StartScan()) {
                btnStartScan.setEnabled(false);
                Log.d("FingerprintImpl", "StartScan sem USB HOST MODE");
            }
        }
    }

    /**
     * The path is the app's default directory plus the base name, with the extension taken from
     * mFileFormat.
     */
    private void SaveImageByFileFormat(String nomeArquivo) {
        String filePath = Utilidade.getDiretorioPadrao(activity.getApplicationContext()) + nomeArquivo;

        Log.e(TAG, "SaveImageByFile " + filePath);

        if (mFileFormat.compareTo("WSQ") == 0) {
            filePath += ".wsq";

            // WSQ conversion needs a device handle, so a second Scanner session is opened on the
            // same USB context and closed at the end. If the open fails, a toast shows the error
            // and nothing is saved.
            Scanner mScanner = new Scanner();
            boolean bRet = false;

            if (mUsbHostMode) {
                bRet = mScanner.OpenDeviceOnInterfaceUsbHost(usb_host_ctx);
            } else {
                bRet = mScanner.OpenDevice();
            }

            if (!bRet) {
                Toast.makeText(activity, mScanner.GetErrorMessage(),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // The output buffer is the size of the raw image, but only mWSQ_size bytes are
            // written.
            byte[] str_wsq_buffer = new byte[mImageWidth * mImageHeight];
            long device_handle = mScanner.GetDeviceHandle();

            ftrWsqAndroidHelper wsq_helper = new ftrWsqAndroidHelper();

            if (wsq_helper.ConvertRawToWsq(device_handle, mImageWidth,
                    mImageHeight, 2.25f, mImageFP,
                    str_wsq_buffer)) {
                File file = new File(filePath);

                try {
                    FileOutputStream out = new FileOutputStream(file);

                    out.write(str_wsq_buffer, 0, wsq_helper.mWSQ_size);
                    out.close();

                    Log.d("FingerprintImpl", "Saved as " + filePath);
                } catch (Exception e) {
                    Log.d("FingerprintImpl", "Exception in saving file");
                }
            } else {
                Log.d("FingerprintImpl", "Failed to convert the image!");
            }

            // Closes the session the same way it was opened.
            if (mUsbHostMode) {
                mScanner.CloseDeviceUsbHost();
            } else {
                mScanner.CloseDevice();
            }
        } else {
            if (mFileFormat.compareTo("BMP") == 0) {
                filePath += ".bmp";

                ByteToBitmap.BytesToBmp(mImageFP, mImageWidth, mImageHeight, filePath);
            } else {
                if (mFileFormat.compareTo("JPEG") == 0) {
                    filePath += ".jpeg";
                    File file = new File(filePath);

                    try {
                        FileOutputStream out = new FileOutputStream(file);

                        // The JPEG is compressed at quality 90 from the displayed bitmap, not from
                        // the raw bytes.
                        Bitmap bmp = mBitmapFP;
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);

                        // The bitmap file bytes are appended after the JPEG data
                        MyBitmapFile myBitmapFile = new MyBitmapFile(
                                mImageWidth, mImageHeight, mImageFP);
                        byte[] bytes = myBitmapFile.toBytes();
                        out.write(bytes);
                        out.close();

                        Log.d("FingerprintImpl", "Image is saved as " + filePath);

                    } catch (Exception e) {
                        Log.d("FingerprintImpl", "Exception in saving file");
                    }
                }
            }
        }
    }
}
