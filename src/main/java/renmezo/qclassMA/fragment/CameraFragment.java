/*
 * Drives the device's front camera through CameraX for a lesson: it shows a live preview, records
 * low-quality video that FFmpeg then shrinks, and takes still photos into a temporary folder,
 * either from the camera or from an RTSP stream. Each mode rebinds its use cases through
 * startCameraX, which first unbinds everything, so only one set of preview, video and still
 * capture is live at a time. The statusGravacao flag is set by recording events and cleared on
 * unbind or stop, and it tells takePicture whether stills can share the recording's binding. Calls
 * must come in order: newInstance first, then setDispositivoController before recording or taking
 * photos. stopWithPhoto ends the session by stopping the recording, copying a spread-out sample of
 * the photos into the default directory and deleting the temporary folder.
 */
package renmezo.qclassMA.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.SessionState;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.Utilidade;

public class CameraFragment extends Fragment {
    /**
     * Set by newInstance and shared by every instance; it serves as the Context for CameraX, files
     * and toasts.
     */
    private static FragmentActivity context;
    private PreviewView previewView;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private CameraSelector cameraSelector;
    private ProcessCameraProvider cameraProvider;
    private Preview preview;
    private VideoCapture<Recorder> videoCapture;
    private QualitySelector qualitySelector;
    private Recorder recorder;
    /**
     * Target of the most recent still capture, read back by the save callback for rotation and
     * scaling.
     */
    private File imgFile;
    private File vidFile;
    private DispositivosController dispositivosController;
    private Recording recording;
    private ImageCapture imageCapture;
    /**
     * Built when the instance is created, from the static context, so newInstance has to set
     * context before constructing the fragment; its file count drives photo numbering and the
     * final sampling.
     */
    String randomPicturesPath =  Utilidade.getDiretorioPadrao(context) + "fotosAleatorias/";
    private static DaysoftDetran application;
    /**
     * True from a recording's Start event until its Finalize event, closeCamera or stopCamera;
     * takePicture and stopCamera test it.
     */
    private boolean statusGravacao = false;

    /**
     * Stores the activity and application in static fields before creating the fragment, so the
     * field initializers already see them; the arguments bundle stays empty.
     */
    public static CameraFragment newInstance(Activity act, DaysoftDetran daysoftDetran) {

        context = (FragmentActivity) act;
        application = daysoftDetran;
        Bundle args = new Bundle();
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraProviderFuture = ProcessCameraProvider.getInstance(context);

        // The provider arrives asynchronously; this listener runs on the main executor, keeps the
        // provider and binds the preview, or shows a toast if the lookup failed.
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();
                startPreview();
            } catch (InterruptedException | ExecutionException e) {
                Toast.makeText(context, "Falha em acessar a câmera do dispositivo", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }, getExecutor(context));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_camera, container, false);
        previewView = v.findViewById(R.id.previewView);

        return v;
    }

    /**
     * Unbinds every use case, which also clears statusGravacao, then builds a front-lens selector
     * and a preview wired to previewView, which must already be inflated; callers bind these
     * themselves.
     */
    private void startCameraX() {
        closeCamera();
        cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build();
        preview = (new Preview.Builder()).build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
    }
    private void startPreview() {
        startCameraX();
        // Binds only the preview to this fragment's lifecycle, so CameraX starts and stops it with
        // the fragment.
        cameraProvider.bindToLifecycle(this,cameraSelector, preview);

    }

    public void closeCamera(){
        // Null until the provider future completes, so an early call only resets the flag.
        if(cameraProvider != null){
            cameraProvider.unbindAll();
        }
        this.statusGravacao = false;
    }
    /**
     * Rebinds preview, video and still capture together, then starts a recording with audio.
     * Nothing is recorded when previewView or dispositivosController is null or audio permission
     * is missing, though in the permission case the new binding stays in place.
     */
    public void recordVideo () {
        if (previewView != null) {
            startCameraX();

            // LOWEST selects the lowest quality the camera supports, keeping the original file
            // small before it is re-encoded.
            qualitySelector = QualitySelector.from(Quality.LOWEST);
            recorder =
                    new Recorder.Builder()
                            .setQualitySelector(qualitySelector)
                            .build();

            videoCapture = VideoCapture.withOutput(recorder);
            // Still capture is bound beside the video so takePicture can shoot during a recording
            // without rebinding.
            imageCapture = new ImageCapture.Builder().build();


            cameraProvider.bindToLifecycle(this, cameraSelector,preview,videoCapture,imageCapture);

            if (videoCapture != null && dispositivosController != null) {
                // mkdir creates only the last path element, so the parent folders must already
                // exist.
                File diretorio = new File(Utilidade.getDiretorioPadrao(context));

                if (!diretorio.exists()) {
                    diretorio.mkdir();
                }

                String nomeVideo;
                // The name joins the controller's file prefix and video count, e.g. prefix aula
                // and count 2 give aula_2.mp4; the raw recording is written as original_aula_2.mp4
                // in the default directory.
                int numeroVideo = dispositivosController.getQuantidadeVideos();
                nomeVideo = dispositivosController.getNomeArquivos() + "_" + numeroVideo + ".mp4";
                vidFile = new File(Utilidade.getDiretorioPadrao(context) + "original_"+nomeVideo);
                // this recording's original, which the re-encode below reads and deletes
                final File original = vidFile;
                FileOutputOptions outputOptions = new FileOutputOptions.Builder(vidFile).build();

                // Without the audio permission there is no recording, and a toast says so.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permissão de gravação negada", Toast.LENGTH_SHORT).show();
                    return;
                }

                // start returns at once; progress arrives as events on the main executor, and the
                // Recording is kept so stopCamera can stop it.
                recording = videoCapture
                        .getOutput()
                        .prepareRecording(context, outputOptions)
                        .withAudioEnabled()
                        .start(getExecutor(context), new Consumer<VideoRecordEvent>() {
                            @Override
                            public void accept(VideoRecordEvent videoRecordEvent) {
                                if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                                    statusGravacao = true;
                                    Log.d("Vídeo","Começou a gravar");
                                } else if (videoRecordEvent instanceof VideoRecordEvent.Pause) {
                                    Log.d("Vídeo","Pausado");
                                } else if (videoRecordEvent instanceof VideoRecordEvent.Resume) {
                                    Log.d("Vídeo","Voltou a gravar");
                                } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                                    Log.d("Vídeo","Finalizado");
                                    statusGravacao = false;
                                    VideoRecordEvent.Finalize finalizeEvent = (VideoRecordEvent.Finalize) videoRecordEvent;
                                    int error = finalizeEvent.getError();
                                    // On a finalize error the video name is not recorded and no
                                    // re-encode runs.
                                    if (error != VideoRecordEvent.Finalize.ERROR_NONE) {
                                        Log.d("Vídeo","Erro ao salvar o vídeo:" + error);

                                    } else {

                                        // The final name is added to the lesson's comma-separated
                                        // video list before FFmpeg has finished: an empty list
                                        // becomes aula_2.mp4, and aula_1.mp4 becomes
                                        // aula_1.mp4,aula_2.mp4.
                                        dispositivosController.getAula().setEndereco_videos("".equals(dispositivosController.getAula().getEndereco_videos()) ? nomeVideo : dispositivosController.getAula().getEndereco_videos() + "," + nomeVideo);

                                        // Re-encode the original recording to a smaller file, keeping only the compressed one
                                        File fVideo = new File(Utilidade.getDiretorioPadrao(context) + nomeVideo);
                                            // FFmpeg runs off the main thread, copies the audio
                                            // stream unchanged and re-encodes video as H.264 at 8
                                            // frames per second, scaled to 360x240.
                                            FFmpegKit.executeAsync("-i " + original + " -vcodec h264 -acodec copy -filter:v 'fps=8,scale=360:240' "+ fVideo, new FFmpegSessionCompleteCallback() {
                                                @Override
                                                public void apply(FFmpegSession session) {
                                                    SessionState state = session.getState();
                                                    ReturnCode returnCode = session.getReturnCode();
                                                    Log.d("FFMPEG", String.format("FFmpeg process exited with state %s and rc %s.%s", state, returnCode, session.getFailStackTrace()));
                                                    // On success only the compressed file remains; on
                                                    // failure the partial compressed file is removed and
                                                    // the original is kept.
                                                    if (returnCode.isValueSuccess()) {
                                                        Log.d("Vídeo","gerado com o ffmpeg com sucesso");
                                                        if(!original.delete()) Log.d("Arquivo", "Erro ao deletar vídeo");
                                                    } else {
                                                        if(!fVideo.delete()) Log.d("Arquivo", "Erro ao deletar vídeo");
                                                        Log.d("FFMPEG", String.format("Command failed with state %s and rc %s.%s", session.getState(), session.getReturnCode(), session.getFailStackTrace()));
                                                    }
                                                }
                                            });
                                    }
                                }
                            }
                        });
            }

        }
    }
    /**
     * Binds preview plus still capture only; imageCapture is rebuilt each time, so any older
     * instance is no longer bound.
     */
    public void startPreviewPicture () {
        if (previewView != null) {
            startCameraX();
            imageCapture = new ImageCapture.Builder().build();
            cameraProvider.bindToLifecycle(this,cameraSelector, preview, imageCapture);
        }
    }
    /**
     * Numbers the new photo one past the files already in the temporary folder, e.g. three files
     * give prefix_4.jpeg, so photos run 1, 2, 3 while the folder holds only these. Nothing happens
     * without a dispositivosController, and both branches save asynchronously.
     */
    public void takePicture (int tipoCaptura) {
        int numeroFoto = getNumberRandomPictures() + 1;
        if(dispositivosController != null) {
            String nomefoto = dispositivosController.getNomeArquivos() + "_" + numeroFoto + ".jpeg";

            File directory = new File(randomPicturesPath);
            if (!directory.isDirectory()) {
                directory.mkdirs();
            }

            imgFile = new File(randomPicturesPath + nomefoto);
            // The ZUCCHERO capture grabs a frame from the external camera's RTSP stream
            if(tipoCaptura == AulaFragment.ZUCCHERO) {
                // FFmpeg reads from port 81 of the controller's ipZucherro address and writes to
                // imgFile, whose .jpeg extension selects image output; the result is only logged.
                FFmpegKit.executeAsync("-i rtsp://" + dispositivosController.ipZucherro + ":81/mjpeg/1 " + imgFile, new FFmpegSessionCompleteCallback() {
                    @Override
                    public void apply (FFmpegSession session) {
                        SessionState state = session.getState();
                        ReturnCode returnCode = session.getReturnCode();
                        Log.d("FFMPEG", String.format("FFmpeg process exited with state %s and rc %s.%s", state, returnCode, session.getFailStackTrace()));
                        if (returnCode.isValueSuccess()) {
                            Log.d("Foto aleatória","gerada com o ffmpeg com sucesso");
                        }
                    }
                });
            } else {
                // Rebinding for stills unbinds everything, so it is done only when no video is
                // recording; recordVideo already binds still capture beside the video.
                if (!statusGravacao) startPreviewPicture();
                // imageCapture must already have been built by startPreviewPicture or recordVideo
                // at this point.
                imageCapture.takePicture(
                        new ImageCapture.OutputFileOptions.Builder(imgFile).build(),
                        getExecutor(context),
                        new ImageCapture.OnImageSavedCallback() {
                            @Override
                            public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                                Log.d("Imagem aleatória", "Salva com sucesso");

                                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                                try {
                                    // The EXIF orientation tag is applied to the pixels here
                                    // because the bitmap rewritten below carries no EXIF data; a
                                    // missing tag counts as normal and leaves the matrix as
                                    // identity.
                                    ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
                                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                                    Matrix matrix = new Matrix();
                                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                        matrix.postRotate(90);

                                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                        matrix.postRotate(180);
                                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                        matrix.postRotate(270);
                                    }

                                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    // Forces width 600 and height 800 whatever the rotated size,
                                    // with filtering off, so other aspect ratios are stretched.
                                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(rotatedBitmap, 600, 800, false);

                                    // The full-size capture is removed before the same path is
                                    // rewritten as a quality-80 JPEG.
                                    if (imgFile.exists()) {
                                        imgFile.delete();
                                    }

                                    try {
                                        FileOutputStream out = new FileOutputStream(imgFile);

                                        // Save the downscaled image to the same path
                                        scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

                                        // Flushes the stream
                                        out.flush();
                                        out.close();
                                    } catch (IOException e) {
                                        CrashLog.e("Foto aleatoria","Error accessing file: " + e.getMessage());
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    // Failures before the delete leave the full-size capture in
                                    // place; every failure is logged through CrashLog.
                                    CrashLog.e("Foto aleatoria","Error converting or accessing file: " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(@NonNull ImageCaptureException exception) {
                                Log.d("Imagem aleatória", "Erro ao salvar a foto: " + exception);
                            }
                        }
                );
            }
        }
    }
    /**
     * Main-thread executor, so provider, recording and capture callbacks run on the UI thread,
     * where they update fields and show toasts.
     */
    private Executor getExecutor(Context context) {
        return ContextCompat.getMainExecutor(context);
    }

    /**
     * Stops any recording, then samples the photos; the recording finalizes asynchronously, so its
     * re-encode may still be running after this returns.
     */
    public void stopWithPhoto(){

        stopCamera();
        randomPhotosSelect();
    }

    public void stopCamera(){
        // Only a started recording is stopped; stopping triggers the Finalize event handled in
        // recordVideo.
        if(statusGravacao) {
            recording.stop();
        }
        statusGravacao = false;
    }
    /**
     * Copies a sample of the temporary photos into the default directory, records each copied name
     * in the lesson's photo list, then deletes the temporary folder. The sample size is 10 when
     * getCarga_horaria() is 100 and 5 otherwise.
     */
    private void randomPhotosSelect(){

        int quantidadeFotos = application.aula.getCarga_horaria() == 100 ? 10 : 5;

        File folder = new File(randomPicturesPath);
        int fotosTiradas = folder.listFiles() == null ? 0 : folder.listFiles().length;
        // numeroAJogar is the spacing between picks: 60 photos and 10 picks give 60 / 11 = 5, so
        // target positions are 5, 10, ..., 50.
        int numeroAJogar = fotosTiradas / (quantidadeFotos + 1);

        // With no more photos than the sample size, every photo numbered 1 to fotosTiradas is
        // copied.
        if(fotosTiradas <= quantidadeFotos){
            for(int i = 1; i < fotosTiradas + 1; i++){
                String pathImgAntiga = dispositivosController.getNomeArquivos() + "_" + i + ".jpeg";
                File fImgAntiga = new File(randomPicturesPath + pathImgAntiga);
                File fImgNova = new File(Utilidade.getDiretorioPadrao(context) + pathImgAntiga );
                try {
                    copyFile(fImgAntiga, fImgNova);
                    String enderecoFotos = dispositivosController.getAula().getEndereco_fotos();
                    // An empty or null list becomes the name alone; otherwise the name is appended
                    // after a comma.
                    dispositivosController.getAula().setEndereco_fotos("".equals(enderecoFotos) || enderecoFotos == null ? pathImgAntiga : enderecoFotos + ","+pathImgAntiga );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Pick one photo around each evenly spaced position, with a random offset
            int random = 0;
            // intervalo bounds the random offset: 60 photos and 10 picks give (60 - 10 + 1) / 12 =
            // 4, so the tenth pick falls in 46 to 54; 15 photos give 0, so picks land exactly on 1
            // to 10.
            int intervalo = (fotosTiradas - quantidadeFotos + 1) / 12;
            int tentativas = 0;
            for(int i = 1; i < quantidadeFotos + 1; i++){
                // nextInt(2 * intervalo + 1) - intervalo yields an offset from -intervalo to
                // +intervalo inclusive, drawn from a fresh Random on each pass.
                random = (numeroAJogar * i) + (new Random().nextInt((intervalo * 2) + 1) - intervalo);
                String pathImgAntiga = dispositivosController.getNomeArquivos() + "_" + random + ".jpeg";
                File fImgAntiga = new File(randomPicturesPath + pathImgAntiga);
                File fImgNova = new File(Utilidade.getDiretorioPadrao(context) + pathImgAntiga);
                try {
                    copyFile(fImgAntiga, fImgNova);
                    String enderecoFotos = dispositivosController.getAula().getEndereco_fotos();
                    dispositivosController.getAula().setEndereco_fotos("".equals(enderecoFotos) || enderecoFotos == null ? pathImgAntiga : enderecoFotos + ","+pathImgAntiga );
                    tentativas = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy (e.g. an index with no file) retries the same slot with a new
                    // random offset, once for each offset there is; then the slot is left out.
                    if (++tentativas <= intervalo * 2 + 1) i--;
                    else tentativas = 0;
                }
            }
        }
        // Runs after both branches, so photos not sampled are discarded with the folder.
        deletaArquivos();
    }
    /**
     * Streams in 1 KB chunks; FileOutputStream creates or truncates the destination, a missing
     * source throws FileNotFoundException, an IOException, and try-with-resources closes both
     * streams even on failure.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        try (InputStream in = new FileInputStream(sourceFile);
             OutputStream out = new FileOutputStream(destFile)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }
    public void setDispositivoController(DispositivosController dispController) { this.dispositivosController = dispController; }
    public boolean getStatusGravacao() { return statusGravacao; }

    /**
     * Counts every entry in the temporary folder, or 0 when it does not exist yet, since listFiles
     * then returns null.
     */
    public int getNumberRandomPictures() {
        File directory = new File(randomPicturesPath);
        File[] imagemFiles = directory.listFiles();
        return imagemFiles != null ? imagemFiles.length : 0;
    }
    /**
     * Each file is deleted, calling delete again until it reports success, and the folder goes
     * last because File.delete removes only an empty directory.
     */
    private void deletaArquivos() {
        File pasta = new File(randomPicturesPath);
        File[] arquivos = pasta.listFiles();
        if (arquivos != null) {
            for (File arquivo : arquivos) {
                boolean deletou = arquivo.delete();
                while (!deletou) {
                    deletou = arquivo.delete();
                }
            }
        }
        pasta.delete();
    }
}
