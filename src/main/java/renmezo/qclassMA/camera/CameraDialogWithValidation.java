/*
 * Runs a full-screen camera dialog that takes one photo, checks it with ML Kit face detection, and
 * on confirmation writes a rotated 600x800 JPEG to a given file, reporting the outcome through a
 * boolean callback. showDialog fills the fields, shows the fragment and opens the camera, and
 * initView then places the preview and the circle overlay. A capture releases the camera, shows
 * the still image and runs detection. Each failed check opens a warning, and the third failure
 * offers to keep the photo anyway. Repeating, pausing and resuming reopen the camera through
 * startCamera, guided by the isReleased flag.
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
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.HomeKeyLocker;
import renmezo.qclassMA.util.LogAula;
import renmezo.qclassMA.util.Utilidade;

public class CameraDialogWithValidation extends DialogFragment {
    /**
     * Used both as camera ids and as mCameraDirection; 0 selects the rotate-90 branch in
     * scaleBitmap, and any other value selects the mirror branch.
     */
    public static int REAR_CAMERA = 0;
    public static int FRONT_CAMERA = 1;
    private static final String TAG = "CameraDialogWithValidation";
    /**
     * Time of the last accepted capture tap, from SystemClock.elapsedRealtime, used by the
     * one-second double-tap guard.
     */
    private long mLastClickTime;
    private int mCameraDirection;
    private String postCaptureTitle, preCaptureTitle, mFilename;
    private Camera mCamera;
    private CameraPreview mPreview;
    private Activity mActivity;
    /**
     * Set by releaseCamera when it removes the preview and overlay from the layout;
     * startCameraAndPreview and onResume re-add those views only while it is true, then clear it.
     */
    private Boolean isReleased = false;
    private View confirm_button;
    private View repeat_button;
    private View capture_button;
    private View swap_button;
    private View rootView;
    private View dialog_tirar_foto_opcoes;
    private Utilidade.callbackBoolean mCallbackBoolean;
    private CircleOverlayView mCircleOverlayView;
    /**
     * Failed validations since the last reset; once it reaches MAXIMO_FALHAS (3), the warning
     * offers to keep the photo instead of only retrying.
     */
    private Integer falhas = 0;
    private final Integer MAXIMO_FALHAS = 3;
    private final String MENSAGEM_FALHA = "VOCÊ REALIZOU DIVERSAS TENTATIVAS, DESEJA CONTINUAR?";
    private LogAula mLogAula;
    private TextView dialog_tirar_foto_titulo;
    private HomeKeyLocker mHomeKeyLocker;
    private Aula aula;


    /**
     * Returns null and reports false to the callback, showing nothing, when the activity is null
     * or finishing or when show throws IllegalStateException. State is passed by assigning fields
     * directly on the new instance rather than through the arguments Bundle.
     */
    public static CameraDialogWithValidation showDialog(final Activity activity, int cameraDirection, String preCaptureTitle, String postCaptureTitle, String filename, Utilidade.callbackBoolean callbackBoolean, Aula auxiliar) {
        Boolean flag = false;
        if(activity == null){
            callbackBoolean.onFinish(flag);
            return null;
        }
        if(activity.isFinishing()){
            //activity is no longer valid
            callbackBoolean.onFinish(flag);
            return null;
        }
        android.util.Log.e(TAG, "showDialog");
        CameraDialogWithValidation cameraDialogWithValidation = CameraDialogWithValidation.newInstance();
        cameraDialogWithValidation.mCameraDirection = cameraDirection;
        cameraDialogWithValidation.mActivity = activity;
        cameraDialogWithValidation.preCaptureTitle = preCaptureTitle;
        cameraDialogWithValidation.postCaptureTitle = postCaptureTitle;
        cameraDialogWithValidation.mCallbackBoolean = callbackBoolean;
        cameraDialogWithValidation.mFilename = filename;
        cameraDialogWithValidation.mLogAula = new LogAula(activity);
        cameraDialogWithValidation.setCancelable(false);
        cameraDialogWithValidation.aula = auxiliar;
        try {
            // show commits a fragment transaction that runs later on the main thread, so
            // startCamera has already created mPreview by the time initView adds it to the layout.
            cameraDialogWithValidation.show(activity.getFragmentManager(), CameraDialogWithValidation.TAG);
            cameraDialogWithValidation.startCamera();
            return cameraDialogWithValidation;
        } catch (IllegalStateException e) {
            CrashLog.e(TAG, "could not start Dialog, error: " + e.getMessage());
            DaysoftDetran.tratarExceptionCrashlytics("could not start Dialog, error: " + e.getMessage(), e);
            callbackBoolean.onFinish(flag);
            return null;
        }
    }

    public static CameraDialogWithValidation newInstance() {
        Log.e(TAG, "newInstance");
        CameraDialogWithValidation dialogFragment = new CameraDialogWithValidation();
        dialogFragment.setArguments(new Bundle());
        return dialogFragment;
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
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
    }

    public Activity getActivityFixed()
    {
        return mActivity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The arguments are the empty Bundle made in newInstance, copied into the saved state
        // before the superclass saves its own.
        Bundle args = getArguments();
        if (args != null)
            outState.putAll(args);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        try{
            // Switches the dialog window to an application panel type; if the dialog or window is
            // missing, the stack trace is only printed.
            WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
            wmlp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            getDialog().getWindow().setAttributes(wmlp);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.e(TAG, "onCreateDialog");
        // Full-screen black theme with no title bar; cancel is disabled here and in showDialog, so
        // only dismiss calls close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        builder.setView(initView());
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Inflates the layout, wires the capture and swap buttons, and stacks mPreview and then the
     * circle overlay in the preview frame so the overlay draws on top. mLogAula and mActivity must
     * already be set by showDialog.
     */
    private View initView() {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_tirar_foto, null);
        confirm_button = rootView.findViewById(R.id.dialog_tirar_foto_titulo_confirmar);
        repeat_button = rootView.findViewById(R.id.dialog_tirar_foto_titulo_repetir);
        dialog_tirar_foto_opcoes = rootView.findViewById(R.id.dialog_tirar_foto_opcoes);
        capture_button = rootView.findViewById(R.id.dialog_tirar_foto_button_capture);
        dialog_tirar_foto_titulo = ((TextView) rootView.findViewById(R.id.dialog_tirar_foto_titulo));
        dialog_tirar_foto_titulo.setText(preCaptureTitle);

        swap_button = rootView.findViewById(R.id.dialog_tirar_foto_button_swap);
        capture_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previne clique duplo
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                takePicture();
            }
        });
        mLogAula.writeLine(TAG + ", Numero de câmeras: " + Camera.getNumberOfCameras());
        // The swap button is wired only when there are two or more cameras; with one camera it
        // stays hidden.
        if(Camera.getNumberOfCameras() > 1)
        {
            swap_button.setVisibility(View.VISIBLE);
            swap_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCamera();
                }
            });
        }
        else
        {
            swap_button.setVisibility(View.GONE);
        }

        FrameLayout camera_preview = (FrameLayout) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview);
        camera_preview.addView(mPreview);
        mCircleOverlayView = new CircleOverlayView(mActivity);
        camera_preview.addView(mCircleOverlayView);

        return rootView;
    }

    /**
     * Stops the preview, switches to the post-capture title, and wires confirm to save and close,
     * and repeat to restart the preview and restore the capture controls.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            Log.d(TAG, "onPictureTaken 2");
            camera.stopPreview();
            dialog_tirar_foto_titulo.setText(postCaptureTitle);
            confirm_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePicture(data, camera);
                    dismiss();
                }
            });
            repeat_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_tirar_foto_titulo.setText(preCaptureTitle);
                    capture_button.setVisibility(View.VISIBLE);
                    if(Camera.getNumberOfCameras() > 1)
                    {
                        swap_button.setVisibility(View.VISIBLE);
                    }
                    mCamera.startPreview();
                    dialog_tirar_foto_opcoes.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Captures a JPEG and then runs face detection on it asynchronously. The confirm and repeat
     * listeners are set right after detection starts, so they are in place when onSuccess reveals
     * the option buttons.
     */
    private void takePicture() {

        try {
            // Tirar a imagem com a câmera e criar uma instância de InputImage a partir do bitmap
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    Log.d(TAG, "onPictureTaken 1");
                    // Releases the camera first, so repeat and every validation warning must
                    // reopen it through startCameraAndPreview.
                    releaseCameraAndDisplayImage(data);
                    dialog_tirar_foto_titulo.setText(postCaptureTitle);

                    // byte array to Bitmap image
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // The bitmap is rotated and scaled to 600x800 before detection, which is why
                    // the InputImage uses rotation 0 and why face bounds come back in 600x800
                    // coordinates.
                    final Bitmap scaled_bitmap = scaleBitmap(bitmap);
                    final InputImage image = InputImage.fromBitmap(scaled_bitmap, 0);

                    // Classification mode is what produces the eye-open probabilities read below;
                    // without it they come back null and the eye check passes.
                    final FaceDetector detector = FaceDetection.getClient(
                        new FaceDetectorOptions.Builder()
                                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                                .build()
                    );

                    // Processar a imagem com o detector de rosto
                    detector.process(image)
                        .addOnSuccessListener(
                                new OnSuccessListener<List<Face>>() {
                                    @Override
                        public void onSuccess(List<Face> faces) {
                            // Shown whatever the checks decide, so the confirm and repeat buttons
                            // sit behind any warning dialog.
                            CameraDialogWithValidation.this.dialog_tirar_foto_opcoes.setVisibility(View.VISIBLE);
                            CameraDialogWithValidation.this.capture_button.setVisibility(View.GONE);
                            CameraDialogWithValidation.this.swap_button.setVisibility(View.GONE);

                            // Checks run in order and stop at the first failure: no face, face
                            // outside the circle, an eye closed, head turned. Each failure goes
                            // through showDialogValidation, which counts it.
                            if (faces.size() == 0) {
                                showDialogValidation("NENHUM ROSTO DETECTADO, TENTE NOVAMENTE.", data, camera);
                                return;
                            }

                            // Only the first face in the list is judged, even if several are
                            // found.
                            Face face = faces.get(0);
                            Rect bounds = face.getBoundingBox();

                            if (!isFaceInsideCircle(bounds, CameraDialogWithValidation.this.mCircleOverlayView, scaled_bitmap)) {
                                showDialogValidation("POR FAVOR, MANTENHA O ROSTO DENTRO DO CÍRCULO.", data, camera);
                                return;
                            }

                            // Verificar se os olhos estão abertos
                            Float leftEyeOpenProb = face.getLeftEyeOpenProbability();
                            Float rightEyeOpenProb = face.getRightEyeOpenProbability();

                            // A probability below 0.3 for either eye fails, and a null probability
                            // is not treated as closed. Example: left 0.8 and right 0.2 fails.
                            if ((rightEyeOpenProb != null && rightEyeOpenProb < 0.3)
                               || (leftEyeOpenProb != null && leftEyeOpenProb < 0.3)) {
                                showDialogValidation("POR FAVOR, MANTENHA OS OLHOS ABERTOS.", data, camera);
                                return;
                            }

                            // Verificar se o rosto está centralizado
                            float yaw = face.getHeadEulerAngleY(), pitch = face.getHeadEulerAngleX();
                            // Yaw and pitch must both be strictly within 10 degrees: yaw 8 with
                            // pitch -9 passes, and yaw 10 fails.
                            boolean isCentralized = Math.abs(yaw) < 10 && Math.abs(pitch) < 10;

                            // When every check passes, no message appears and the visible confirm
                            // button saves the photo.
                            if (!isCentralized) {
                                showDialogValidation("POR FAVOR, CENTRALIZE O ROSTO E OLHE PARA A CÂMERA.", data, camera);
                                releaseCamera();
                            }
                        } // onSuccess
                    }) // addOnSuccessListener
                    .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                                public void onFailure(Exception e) {
                                // A detector failure counts as a failed validation, like the
                                // checks above.
                                showDialogValidation("DETECÇÃO DE ROSTO FALHOU, TENTE NOVAMENTE.", data, camera);
                            }
                        }
                    );

                    // Confirm saves the raw captured bytes rather than the detection bitmap;
                    // savePicture does its own rotation and scaling.
                    confirm_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            savePicture(data, camera);
                            dismiss();
                        }
                    });

                    repeat_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startCameraAndPreview();
                        }
                    });

                } // onPictureTaken
            }); // mCamera.takePicture(...)
        } catch (RuntimeException e) {
            // takePicture throws a RuntimeException when capture fails, and a null mCamera throws
            // NullPointerException; either one ends by closing the dialog.
            e.printStackTrace();
            // no camera to take the photo with (its failure was reported when it was opened)
            dismiss();
        }

    };

    /**
     * Counts the failure and shows a non-cancelable warning. Below three failures it offers only
     * OK, which reopens the camera. From the third failure on it asks whether to continue: SIM
     * logs the instructor, saves the unvalidated photo and closes, while NÃO resets the count to
     * zero and reopens the camera. Example: failures one and two show the check's own message, and
     * the third shows MENSAGEM_FALHA.
     */
    private void showDialogValidation(String msg, final byte[] data, final Camera camera) {
        falhas++;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.alert_dialog_warning_title));
        if (falhas >= MAXIMO_FALHAS) {
            builder.setMessage(MENSAGEM_FALHA).setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Requires aula and its instructor to be non-null; the entry records the
                    // instructor's name and CPF and notes that the face check was skipped.
                    mLogAula.writeLine(TAG + ", INSTRUTOR(" + aula.getInstrutor().getNome() + "/" + aula.getInstrutor().getCpf() + ") OPTOU POR PULAR A VALIDAÇÃO DA FACE");
                    savePicture(data, camera);
                    dismiss();
                }
            }).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    falhas = 0;
                    startCameraAndPreview();
                    dialog.dismiss();
                }
            });
        } else {
            builder.setMessage(msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startCameraAndPreview();
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    } // showDialogValidation()

    /**
     * Maps the face box from bitmap pixels to overlay pixels with separate x and y scales, then
     * requires all four corners to lie within a circle centred on the overlay, with a radius of
     * 0.4 of its shorter side. Example: an overlay of 1080x1440 with a 600x800 bitmap gives scale
     * 1.8 both ways, centre (540,720) and radius 432. The box 200,250,400,550 maps to
     * 360,450,720,990, each corner is 180 and 270 from the centre, and 105300 ≤ 186624, so it is
     * inside. An overlay not yet laid out has size 0, every point maps to (0,0), and the check
     * passes.
     */
    private boolean isFaceInsideCircle(Rect faceBounds, CircleOverlayView circleOverlay, Bitmap imageBitmap) {
        int circleCenterX = circleOverlay.getWidth() / 2, circleCenterY = circleOverlay.getHeight() / 2; // Calcular o centro do círculo
        int diameter = Math.min(circleOverlay.getWidth(), circleOverlay.getHeight()); // Diâmetro do círculo
        int radius = (int) (diameter * 0.4); // Raio do círculo

        // Calcular a escala entre a imagem e a visualização
        float scaleX = (float) circleOverlay.getWidth() / imageBitmap.getWidth();
        float scaleY = (float) circleOverlay.getHeight() / imageBitmap.getHeight();

        // Ajustar o bounding box do rosto para corresponder à escala da visualização
        int adjustedLeft = Math.round(faceBounds.left * scaleX);
        int adjustedTop = Math.round(faceBounds.top * scaleY);
        int adjustedRight = Math.round(faceBounds.right * scaleX);
        int adjustedBottom = Math.round(faceBounds.bottom * scaleY);

        // Verificar se todos os cantos do bounding box do rosto estão dentro do círculo
        boolean isTopLeftInside = isPointInsideCircle(adjustedLeft, adjustedTop, circleCenterX, circleCenterY, radius);
        boolean isTopRightInside = isPointInsideCircle(adjustedRight, adjustedTop, circleCenterX, circleCenterY, radius);
        boolean isBottomLeftInside = isPointInsideCircle(adjustedLeft, adjustedBottom, circleCenterX, circleCenterY, radius);
        boolean isBottomRightInside = isPointInsideCircle(adjustedRight, adjustedBottom, circleCenterX, circleCenterY, radius);

        // O rosto está dentro do círculo se todos os cantos do bounding box estiverem dentro
        return isTopLeftInside && isTopRightInside && isBottomLeftInside && isBottomRightInside;
    } // isFaceInsideCircle()

    /**
     * Compares squared distances, so no square root is needed; a point exactly on the edge counts
     * as inside.
     */
    private boolean isPointInsideCircle(int x, int y, int circleCenterX, int circleCenterY, int radius) {
        int dx = circleCenterX - x;
        int dy = circleCenterY - y;
        return dx * dx + dy * dy <= radius * radius;
    } // isPointInsideCircle()

    /**
     * Decodes and scales the bytes again for display, separately from the bitmap used for
     * detection, and reveals the still-image view.
     */
    private void releaseCameraAndDisplayImage(byte[] data) {
        // Parar a câmera
        releaseCamera();

        // Exibir a última imagem capturada
        ImageView imageView = (ImageView) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview_imageview);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        bitmap = scaleBitmap(bitmap);
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    } // releaseCameraAndDisplayImage()

    /**
     * Used by every retry path. startCamera reopens the camera and builds a new preview, and the
     * views are re-added only when releaseCamera removed them, so calling this with a live camera
     * does not add them twice.
     */
    private void startCameraAndPreview() {
        // Retomar a câmera e exibir a visualização
        startCamera();

        if (isReleased) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview_imageview);
            imageView.setVisibility(View.GONE);
            FrameLayout camera_preview = (FrameLayout) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview);
            camera_preview.addView(mPreview);
            camera_preview.addView(mCircleOverlayView);
        }

        isReleased = false;
        dialog_tirar_foto_titulo.setText(preCaptureTitle);
        capture_button.setVisibility(View.VISIBLE);

        if(Camera.getNumberOfCameras() > 1) {
            swap_button.setVisibility(View.VISIBLE);
        }

        dialog_tirar_foto_opcoes.setVisibility(View.INVISIBLE);
    } // startCameraAndPreview()

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera whenever the dialog pauses, since an open Camera stays unavailable to
        // other users; isReleased tells onResume to reopen it.
        releaseCamera();
    }

    /**
     * Does nothing when no camera is open. Otherwise it removes the preview and overlay, stops and
     * releases the camera, and nulls mCamera and mPreview so startCamera builds fresh ones; the
     * overlay object is kept for reuse.
     */
    private void releaseCamera() {
        if (mCamera != null) { // check for null object
            isReleased = true;
            FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview);
            frameLayout.removeView(mPreview);
            frameLayout.removeView(mCircleOverlayView);
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mPreview = null;
            mCamera = null;
        }
    }

    /**
     * Recreates the camera after onPause released it and hides the still image. mPreview and the
     * circle overlay are re-added here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isReleased) {
            startCamera();
            FrameLayout camera_preview = (FrameLayout) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview);
            camera_preview.addView(mPreview);
            camera_preview.addView(mCircleOverlayView);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview_imageview);
            imageView.setVisibility(View.GONE);
            isReleased = false;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Direction 0 or 1 is used directly as the camera id. With a single camera, Camera.open()
     * picks the default rear camera instead, and the direction records it. On failure it reports
     * false to the callback and returns null, so callers must cope with a null camera.
     */
    public Camera getCameraInstance(int direction) {
        // scaleBitmap later reads the recorded direction to choose the rotation, so with a single
        // camera every capture is rotated as a rear one.
        mCameraDirection = Camera.getNumberOfCameras() > 1 ? direction : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera cam = null;

        CrashLog.d(TAG, "Numero de cameras: " + Camera.getNumberOfCameras());

        try {
            cam = (Camera.getNumberOfCameras() > 1) ? Camera.open(mCameraDirection) : Camera.open();
        } catch (Exception e) {
            mCallbackBoolean.onFinish(false);
            e.printStackTrace();
            CrashLog.e(TAG, "Camera is not available (in use or does not exist) " + e.getMessage());
        }
        return cam;
    }

    private void toggleCamera() {
        this.releaseCamera();

        // Direction 0 becomes 1, and any other value becomes 0.
        mCamera = getCameraInstance(this.mCameraDirection == 0 ? 1 : 0);
        FrameLayout camera_preview = (FrameLayout) rootView.findViewById(R.id.dialog_tirar_foto_camera_preview);
        camera_preview.removeView(mPreview);
        // releaseCamera has already removed the old views and nulled mPreview, so a new preview
        // bound to the new camera is added, followed by the overlay to keep it on top.
        mPreview = new CameraPreview(mActivity, mCamera);
        camera_preview.addView(mPreview);
        camera_preview.addView(mCircleOverlayView);
    }

    /**
     * Writes to mFilename in two passes: first the raw JPEG bytes, then, after decoding that file,
     * the rotated 600x800 bitmap re-encoded as JPEG at quality 90 over the same path. Each call
     * gives the callback exactly one result: false on any file or decode error, otherwise the
     * value compress returned.
     */
    private void savePicture(final byte[] data, final Camera camera) {
        Boolean retorno = false;
        final String path = mFilename;
        File pictureFile = new File(path);
        try {
            if (pictureFile.exists()) pictureFile.delete();
            FileOutputStream fos = new FileOutputStream(pictureFile);
            fos.write(data);
            fos.close();
        } catch (FileNotFoundException e) {
            CrashLog.e(TAG, "File not found: " + e.getMessage());
            mCallbackBoolean.onFinish(retorno);
            return;
        } catch (IOException e) {
            CrashLog.e(TAG,"Error accessing file: " + e.getMessage());
            mCallbackBoolean.onFinish(retorno);
            return;
        }

        // decodeFile returns null if the bytes are no image; scaleBitmap then throws, which is
        // caught below.
        final Bitmap realImage = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());

        try {
            Bitmap scaledBitmap = scaleBitmap(realImage);

            if (pictureFile.exists()) pictureFile.delete();
            try {
                File file = new File(path);
                FileOutputStream fos = new FileOutputStream(file);
                retorno = scaledBitmap.compress(Bitmap.CompressFormat.JPEG,90,fos);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                CrashLog.e(TAG,"Error accessing file: " + e.getMessage());
                e.printStackTrace();
                mCallbackBoolean.onFinish(retorno);
                return;
            }


        } catch (Exception e) {
            CrashLog.e(TAG,"Error converting or accessing file: " + e.getMessage());
            e.printStackTrace();
            mCallbackBoolean.onFinish(retorno);
            return;
        }
        mCallbackBoolean.onFinish(retorno);
    }

    /**
     * Rear camera (0) rotates 90°; any other direction mirrors vertically and then rotates 270°.
     * The result is always stretched to exactly 600x800 without filtering, whatever the source
     * aspect. Example: a 1280x960 rear capture becomes 960x1280 after rotation, then 600x800.
     */
    private Bitmap scaleBitmap(Bitmap realImage) {
        Matrix matrix = new Matrix();
        if(mCameraDirection == 0) {
            matrix.postRotate(90);
        }else
        {
            matrix.postScale(1.0f, -1.0f, 300.0f, 400.0f);
            matrix.postRotate(270);
        }

        Log.d(TAG, "mCameraDirection: " + mCameraDirection);
        Bitmap rotatedBitmap = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, true);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, 600, 800, false);
        return scaledBitmap;
    }

    /**
     * Creates only what is missing, so repeated calls keep an open camera and its preview.
     * getCameraInstance already catches open failures and returns null; a null camera is logged,
     * and the preview is still built around it.
     */
    private void startCamera() {
        if (mCamera == null) {
            try {
                mCamera = getCameraInstance(mCameraDirection);
            } catch (ClassCastException | NullPointerException e) {
                CrashLog.e(TAG, "Error starting the Camera " + e.getMessage());
                e.printStackTrace();
                mCallbackBoolean.onFinish(false);
            }
        }
        if (mCamera == null) CrashLog.e(TAG, "Error starting the Camera");
        if (mPreview == null) {
            try {
                mPreview = new CameraPreview(mActivity, mCamera);
            } catch (ClassCastException | NullPointerException e) {
                CrashLog.e(TAG, "Error starting the Camera " + e.getMessage());
                e.printStackTrace();
                mCallbackBoolean.onFinish(false);
            }
        }
        if (mPreview == null) CrashLog.e(TAG, " Preview could not be started");
    }

}
