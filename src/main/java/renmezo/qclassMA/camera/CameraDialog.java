/*
 * Shows a full-screen dialog that cannot be cancelled. The dialog opens a camera, shows its live
 * preview and takes a photo. It then shows the captured still, rotated, and on confirm writes it
 * as a 600x800 JPEG to the given path. The result goes to a boolean callback. showDialog fills the
 * fields, shows the fragment and opens the camera through startCamera; onCreateDialog then builds
 * the layout and places mPreview in it. The isReleased flag records that the camera was released
 * and its preview view removed, so that retaking a photo or resuming can reopen the camera and put
 * the preview back.
 */
package renmezo.qclassMA.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.HomeKeyLocker;
import renmezo.qclassMA.util.LogAula;
import renmezo.qclassMA.util.Utilidade;

public class CameraDialog extends DialogFragment {

    private static final String TAG = "CameraDialog";
    private CameraPreview mPreview;
    private Camera mCamera;
    public static int REAR_CAMERA = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static int FRONT_CAMERA = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Used in two ways: as the camera id for Camera.open when the device has more than one camera,
     * and by scaleBitmap to choose between rotating and mirroring.
     */
    private int mCameraDirection;
    private TextView dialog_tirar_foto_titulo;
    private Activity mActivity;
    private LogAula mLogAula;
    private Utilidade.callbackBoolean mCallbackBoolean;
    private String preCaptureTitle;
    private String postCaptureTitle;
    private String mFilename;
    private View confirm_button;
    private View repeat_button;
    private View dialog_tirar_foto_opcoes;
    private View swap_button;
    private View capture_button;
    private HomeKeyLocker mHomeKeyLocker;
    /**
     * Elapsed-realtime milliseconds of the last accepted capture click, used to drop repeated
     * clicks.
     */
    private long mLastClickTime;
    /**
     * True once releaseCamera has removed the preview and freed the camera; onResume and
     * startCameraAndPreview use it to decide whether a new preview view must be added.
     */
    private Boolean isReleased = false;
    private View rootView;

    /**
     * Every early exit reports false through the callback, so the callback must not be null even
     * when activity is. An IllegalStateException from show, such as one thrown after the activity
     * saved its state, is also reported as false.
     */
    public static CameraDialog showDialog(Activity activity, int whichPhoto, String preCaptureTitle, String postCaptureTitle, String mFilename, Utilidade.callbackBoolean mCallbackBoolean) {
        if (activity == null) {
            mCallbackBoolean.onFinish(false);
            return null;
        }
        if (activity.isFinishing()) {
            mCallbackBoolean.onFinish(false);
            return null;
        }
        String tag = TAG;
        Log.e(tag, "showDialog");

        CameraDialog cameraDialog = CameraDialog.newInstance();
        cameraDialog.mCameraDirection = whichPhoto;
        cameraDialog.mActivity = activity;
        cameraDialog.preCaptureTitle = preCaptureTitle;
        cameraDialog.postCaptureTitle = postCaptureTitle;
        cameraDialog.mCallbackBoolean = mCallbackBoolean;
        cameraDialog.mFilename = mFilename;
        // mLogAula must be set before the dialog view is built, because initView writes to it.
        cameraDialog.mLogAula = new LogAula(activity);
        cameraDialog.setCancelable(false);
        try {
            // show commits a fragment transaction that runs later, so startCamera below creates
            // mPreview before onCreateDialog and initView add it to the layout.
            cameraDialog.show(activity.getFragmentManager(), tag);
            cameraDialog.startCamera();
            return cameraDialog;
        } catch (IllegalStateException e) {
            CrashLog.e(TAG, "could not start Dialog, error: " + e.getMessage());
            DaysoftDetran.tratarExceptionCrashlytics("could not start Dialog, error: " + e.getMessage(), e);
            mCallbackBoolean.onFinish(false);
            return null;

        }
    }

    public static CameraDialog newInstance(){
        Log.e(TAG, "newInstance");
        CameraDialog cameraDialog = new CameraDialog();
        Bundle args = new Bundle();
        cameraDialog.setArguments(args);
        return cameraDialog;
    }


    @Override
    public void onAttach(Activity activity) {
        Log.e(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Saved state is preferred over the fragment arguments; onSaveInstanceState copies the
        // arguments into the saved bundle, so either source holds the same keys.
        Bundle args = savedInstanceState;
        if(args == null){
            args = getArguments();
        }
    }

    public Activity getActivityFixed(){

        // Returns the activity passed to showDialog, which is set before the fragment is attached.
        return mActivity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle args = getArguments();
        if(args != null){
            outState.putAll(args);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        try{
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // The window type is changed after the dialog exists; any failure is only printed and
            // the dialog keeps its default type.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            getDialog().getWindow().setAttributes(params);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.e(TAG, "onCreateDialog");
        // The full-screen theme makes the camera layout fill the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        builder.setView(this.initView());
        AlertDialog dialog = builder.create();

        dialog.setCancelable(false);
		return dialog;
    }

    private final View initView() {
        // The layout is inflated without a parent because the AlertDialog builder attaches it.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_tirar_foto, null);
        confirm_button = rootView.findViewById(R.id.dialog_tirar_foto_titulo_confirmar);
        repeat_button = rootView.findViewById(R.id.dialog_tirar_foto_titulo_repetir);
        dialog_tirar_foto_opcoes = rootView.findViewById(R.id.dialog_tirar_foto_opcoes);
        capture_button = rootView.findViewById(R.id.dialog_tirar_foto_button_capture);

        dialog_tirar_foto_titulo = (TextView) rootView.findViewById(R.id.dialog_tirar_foto_titulo);
        dialog_tirar_foto_titulo.setText(this.preCaptureTitle);

        swap_button = rootView.findViewById(R.id.dialog_tirar_foto_button_swap);
        capture_button.setOnClickListener( new View.OnClickListener() {

                    public void onClick(View view) {

                        // corrige erro de tirar a foto duas vezes
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        takePicture();
                    }
                });

        mLogAula.writeLine(TAG + ", Numero de c\u00e2meras: " + Camera.getNumberOfCameras());

        // The swap button is offered only when there is more than one camera to switch between.
        if (Camera.getNumberOfCameras() > 1) {
            swap_button.setVisibility(View.VISIBLE);
            swap_button.setOnClickListener(
                    new View.OnClickListener() {

                        public void onClick(View view) {
                            toggleCamera();
                        }
                    }
            );

        } else {
            swap_button.setVisibility(View.GONE);
        }

        FrameLayout preview = (FrameLayout) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview);
        // mPreview comes from startCamera in showDialog; the preview frame starts with it already
        // added.
        preview.addView(mPreview);
        return rootView;
    }

    private void takePicture(){
        try {
            // The callback runs after capture. The visibility changes below run at once, so the
            // retake and confirm options show while the picture is still being taken.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, final Camera camera) {
                    Log.d(TAG, "onPictureTaken 1");
                    releaseCameraAndDisplayImage(data);
                    dialog_tirar_foto_titulo.setText(postCaptureTitle);

                    // data and camera are captured here so confirm saves exactly this shot.
                    // savePicture reports to the callback, and dismiss follows either way.
                    confirm_button.setOnClickListener( new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            savePicture(data, camera);
                            dismiss();
                        }
                    });

                    repeat_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retake reopens a camera, because releaseCameraAndDisplayImage
                            // already freed the one used for this shot.
                            startCameraAndPreview();
                        }
                    });

                }});
            dialog_tirar_foto_opcoes.setVisibility(View.VISIBLE);
            capture_button.setVisibility(View.GONE);
            swap_button.setVisibility(View.GONE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // no camera to take the photo with (its failure was reported when it was opened)
            dismiss();
        }
    }

    private void releaseCameraAndDisplayImage(byte[] data){
        // Releasing first sets isReleased and removes the preview view, so the decoded still in
        // the ImageView is what the user sees.
        releaseCamera();
        ImageView imageView = ((ImageView)rootView.findViewById(R.id.dialog_tirar_foto_camera_preview_imageview));
        imageView.setImageBitmap(scaleBitmap(BitmapFactory.decodeByteArray(data, 0, data.length)));
        imageView.setVisibility(View.VISIBLE);
    }

    private void startCameraAndPreview(){
        // After a release both mCamera and mPreview are null, so startCamera opens a new camera
        // and builds a new preview.
        startCamera();
        if(isReleased){
            ((ImageView)rootView.findViewById(R.id.dialog_tirar_foto_camera_preview_imageview)).setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview)).addView(mPreview);
        }
        isReleased = false;
        dialog_tirar_foto_titulo.setText(preCaptureTitle);
        capture_button.setVisibility(View.VISIBLE);
        if (Camera.getNumberOfCameras() > 1) {
            swap_button.setVisibility(View.VISIBLE);
        }
        // INVISIBLE keeps the options row's space in the layout while hiding it.
        dialog_tirar_foto_opcoes.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is freed whenever the fragment pauses, so other apps can open it; onResume
        // reopens it.
        releaseCamera();

    }

    private void releaseCamera(){
        // stop and release camera
        if (mCamera != null){
            isReleased = true;
            ((FrameLayout) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview)).removeView(mPreview);
            mCamera.stopPreview();
            // Clearing the preview callback before release stops frames from being delivered to a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            // Nulling both makes startCamera create a new camera and preview on the next call.
            mPreview = null;
            mCamera = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a pause or capture released the camera. It then reopens the camera, adds
        // the new preview and hides any still image.
        if(isReleased){
            startCamera();
            ((FrameLayout) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview)).addView(mPreview);
            ((ImageView)rootView.findViewById(R.id.dialog_tirar_foto_camera_preview_imageview)).setVisibility(View.GONE);
            isReleased = false;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public Camera getCameraInstance(int whichCamera){
        Camera c = null;
        mCameraDirection = whichCamera;
        CrashLog.d(TAG, "Numero de cameras: " + Camera.getNumberOfCameras());
        try{
            // With several cameras the stored direction value is used as the camera id; with one,
            // the default camera is opened.
            if (Camera.getNumberOfCameras() > 1) {
                c = Camera.open(mCameraDirection); // attempt to get a Camera instance
            } else {
                // With a single camera the default (back) camera is opened, and its direction is
                // recorded.
                mCameraDirection = Camera.CameraInfo.CAMERA_FACING_BACK;
                c = Camera.open();
            }
        } catch (Exception e){
            // Camera is not available (in use or does not exist)
            mCallbackBoolean.onFinish(false);
            e.printStackTrace();
            CrashLog.e(TAG, "Camera is not available (in use or does not exist) " + e.getMessage());
        }
        return c; // returns null if camera is unavailable
    }

    private void toggleCamera() {
        // release the old camera instance
        releaseCamera();
        // switch camera, from the front and the back and vice versa
        Camera mNextCamera = getCameraInstance(mCameraDirection == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT: Camera.CameraInfo.CAMERA_FACING_BACK);
        // set the next camera to global camera
        mCamera = mNextCamera;
        FrameLayout preview = (FrameLayout) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview);
        preview.removeView(mPreview);
        // A new preview is bound to the newly opened camera, which is null if the open failed.
        mPreview = new CameraPreview(mActivity, mCamera);
        preview.addView(mPreview);
    }

    private void savePicture(byte[] data, Camera camera){
        Boolean success = false;

        FileOutputStream fos = null;

        // mFilename is both the temporary raw file and the final JPEG; the raw bytes are written
        // first and later replaced.
        File pictureFile = new File(mFilename);

        try {
            if (pictureFile.exists()) {
                pictureFile.delete();
            }
            fos = new FileOutputStream(pictureFile);
            fos.write(data);
            // Any failure opening or writing the raw bytes reports false and stops, leaving no
            // rewritten image.
            fos.close();
        } catch (FileNotFoundException e) {
            CrashLog.e(TAG, "File not found: " + e.getMessage());
            mCallbackBoolean.onFinish(success);
            return;
        } catch (IOException e) {
            CrashLog.e(TAG, "Error accessing file: " + e.getMessage());
            mCallbackBoolean.onFinish(success);
            return;
        }

        // Decoding from the saved file yields the bitmap to transform. If decoding returns null,
        // scaleBitmap throws and the generic catch below reports false.
        Bitmap bmp = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
        try {
            bmp = scaleBitmap(bmp);

            //apagar arquivo
            if (pictureFile.exists()) {
                pictureFile.delete();
            }
            try {
                pictureFile = new File(mFilename);
                fos = new FileOutputStream(pictureFile);
                // success is true only when compress reports the JPEG fully written at quality 90;
                // that value is what the callback receives.
                success = bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                CrashLog.e(TAG, "Error accessing file: " + e.getMessage());
                e.printStackTrace();
                mCallbackBoolean.onFinish(success);
                return;
            }

        } catch (Exception e){
            CrashLog.e(TAG, "Error converting or accessing file: " + e.getMessage());
            e.printStackTrace();
            mCallbackBoolean.onFinish(success);
            return;
        }
        // Each path through savePicture calls the callback exactly once.
        mCallbackBoolean.onFinish(success);
    }



    private Bitmap scaleBitmap(Bitmap bmp) {
        Matrix matrix = new Matrix();
        // Back camera: rotate 90 degrees. Front camera: mirror across the line y=400, then rotate
        // 270 degrees. createBitmap fits the result to its transformed bounds, so the pivot does
        // not shift the output.
        if(mCameraDirection == Camera.CameraInfo.CAMERA_FACING_BACK){
            matrix.postRotate(90);
        } else {
            matrix.postScale(1f,-1f,300, 400);
            matrix.postRotate(270);
        }
        Log.d(TAG, "mCameraDirection: "+mCameraDirection);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // Always 600x800 with no filtering: a 1280x720 frame becomes 720x1280 after rotation, then
        // is squeezed to 600x800.
        bmp = Bitmap.createScaledBitmap(bmp, 600, 800, false);
        return bmp;
    }


    private void startCamera(){
        // An existing camera is kept, so repeated calls do not open a second one.
        if(mCamera == null){
            try {
                mCamera = getCameraInstance(mCameraDirection);
            } catch (ClassCastException | NullPointerException e) {
                CrashLog.e(TAG, "Error starting the Camera " + e.getMessage());
                e.printStackTrace();
                mCallbackBoolean.onFinish(false);
            }
        }
        // The camera is only logged as missing here; execution continues and a preview is still
        // built around the null camera.
        if(mCamera == null){
            CrashLog.e(TAG, "Error starting the Camera");
        }

        if(mPreview == null){
            try {
                // The preview is created only once per camera cycle; releaseCamera and
                // toggleCamera are what replace it.
                mPreview = new CameraPreview(mActivity, mCamera);
            } catch (ClassCastException | NullPointerException e) {
                CrashLog.e(TAG, "Error starting the Camera " + e.getMessage());
                e.printStackTrace();
                mCallbackBoolean.onFinish(false);
            }
        }
        if(mPreview == null){
            CrashLog.e(TAG, " Preview could not be started");
        }
    }

    /**
     * Unlike the capture callback in takePicture, this one keeps the camera open. It stops the
     * preview, and retake restarts the preview on the same camera.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            Log.d(TAG, "onPictureTaken 2");

            // Stopping the preview freezes the live view on the captured frame, since no separate
            // still is shown.
            camera.stopPreview();

            dialog_tirar_foto_titulo.setText(postCaptureTitle);


            confirm_button.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // save picture
                    savePicture(data, camera);
                    // CameraDialog.this is needed because dismiss is called from an inner listener
                    // class.
                    CameraDialog.this.dismiss();
                }
            });

            repeat_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_tirar_foto_titulo.setText(preCaptureTitle);
                    capture_button.setVisibility(View.VISIBLE);
                    if (Camera.getNumberOfCameras() > 1) {
                        swap_button.setVisibility(View.VISIBLE);
                    }
                    // Restarting the preview on the same camera object works because this path
                    // never released it.
                    camera.startPreview();
                    // GONE, unlike INVISIBLE in startCameraAndPreview, also frees the options
                    // row's space in the layout.
                    dialog_tirar_foto_opcoes.setVisibility(View.GONE);
                }
            });
        }
    };
}
