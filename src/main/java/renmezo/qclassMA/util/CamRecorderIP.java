/*
 * Records frames from a stream URL by running a bundled ffmpeg binary that saves one JPEG every
 * five seconds into the temp pictures folder. The constructor copies ffmpeg out of the app assets
 * and marks it executable. start clears old frames and launches a manager thread. The manager
 * keeps a recorder thread running ffmpeg, kills ffmpeg when no recent frame appears so that it is
 * restarted, and shuts it down once stop clears the shouldRecord flag. Both threads share the
 * process, recordThread and that flag.
 */
package renmezo.qclassMA.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

public class CamRecorderIP {
    private String url;
    private static final String TAG = "Recorder";
    /**
     * Incremented for every manager start and recorder restart and put into the output file name,
     * so each ffmpeg run writes its own numbered file series instead of overwriting earlier
     * frames.
     */
    private Integer numThread = 0;
    private Thread recordManagerThread;
    private Thread recordThread;
    /**
     * Volatile because the recorder thread sets it and the manager thread reads it in killFfmpeg.
     */
    private volatile Process ffmpeg;

    private Context context;
    private boolean shouldRecord = false;
    private String nomeArquivo;

    public CamRecorderIP(Context ctx){
        context = ctx;
        carregaFFMPEG();
    }

    public String getNomearquivos(){
        return nomeArquivo;
    }

    /**
     * The temp folder is emptied before the manager starts, so the freshness check only sees files
     * from this session.
     */
    public void start(String nomearquivo, String url){
        // Método público para iniciar.
        shouldRecord = true;
        this.nomeArquivo = nomearquivo;
        this.url = url;
        Filer.deleteTmpPics(context);
        initThread();
    }

    public boolean isRecording() {
        if (recordManagerThread != null) {
            return recordManagerThread.isAlive();
        }
        return false;
    }

    /**
     * Only clears the flag. Callers can join the returned thread to wait until the final
     * killFfmpeg has run; the result is null if start was never called.
     */
    public Thread stop(){
        CrashLog.d("FFMPEG", "Recebi stop");
        shouldRecord = false;
        return recordManagerThread;
    }

    public interface Callback {
        void call(boolean success);
    }

    /**
     * Copies ffmpeg into the app files directory and runs chmod 755 on it, waiting for chmod to
     * finish. Returns false after logging on any exception.
     */
    private boolean carregaFFMPEG(){
        try {
            //carrega o ffmpeg do diretório assets
            InputStream is = context.getAssets().open("ffmpeg");

            Filer.copyFile(is, Filer.getAppDir(context)+"ffmpeg");

            //muda as permissões
            String[] arguments = new String[]{"/system/bin/chmod", "755", Filer.getAppDir(context)+"ffmpeg"};
            ProcessBuilder procBuilder = new ProcessBuilder(arguments);
            Process mProcess = procBuilder.start();
            mProcess.waitFor();
            mProcess.destroy();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CrashLog.e("FFMPEG", "Não foi possível copiar o ffmpeg!");
            return false;
        }
    }

    /**
     * Does nothing if there is no recorder or it has already ended. In that case recordThread
     * stays set, so the manager's isAlive check starts a new one.
     */
    private void killFfmpeg() {
        if (recordThread == null) return;
        if (recordThread.isAlive()) {
            // The recorder thread is blocked reading ffmpeg's output, which no interrupt ends:
            // the process is destroyed, its output ends and the thread finishes.
            if (ffmpeg != null) ffmpeg.destroy();
            recordThread.interrupt();
            recordThread = null;
        }
    }

    /**
     * exitValue throws IllegalThreadStateException while the process is still running, so catching
     * it means the process is alive.
     */
    private boolean isProccessAlive(Process process){
        try {
            process.exitValue();
            return false;
        } catch(IllegalThreadStateException e) {
            return true;
        }
    }

    private void initThread(){
        // An older running manager is interrupted: its sleep throws and it returns without calling
        // killFfmpeg, so ffmpeg is left for the new manager's killFfmpeg to stop.
        if((recordManagerThread != null) && recordManagerThread.isAlive()){
            recordManagerThread.interrupt();
            recordManagerThread = null;
        }

        numThread = numThread + 1;
        recordManagerThread = new Thread(recordManager);
        recordManagerThread.start();
    }

    private Runnable recordManager = new Runnable(){

        public void run(){
            killFfmpeg();
            long lastPicTime = 0;

            while (shouldRecord) {
                try{
                    // A thread made here is never started: the isAlive check below finds it not
                    // alive and replaces it with a started one.
                    if(recordThread == null){
                        recordThread = new Thread(recorder);
                        lastPicTime = new Date().getTime();
                    }

                    // Resetting lastPicTime on each restart gives the new ffmpeg time to write a
                    // frame before the freshness check can kill it.
                    if(!recordThread.isAlive()){
                        // Caso a thread não exista ou esteja morta reinicia a mesma
                        numThread++;
                        recordThread = new Thread(recorder);
                        recordThread.start();
                        lastPicTime = new Date().getTime();

                    }
                    // Se não há imagem recente e já se passaram mais de 10s, encerra a thread para ser recriada.
                    if(!hasFreshPicture() && (new Date().getTime() - lastPicTime)/1000 % 60 > 10){
                        killFfmpeg();
                    }


                    Thread.sleep(1000);
                    CrashLog.d("FFMPEG-Manager", "Manager vivo");
                }catch(InterruptedException e){
                    e.printStackTrace();
                    // replaced by a new manager (start called again), which takes over ffmpeg
                    return;
                }
            }
            // Reached once stop has cleared the flag; destroys the running ffmpeg so no process
            // outlives recording.
            killFfmpeg();
        }
    };

    // Verifica se a última foto gerada é recente
    private boolean hasFreshPicture() {
        // Takes the last entry listFiles returns and counts it fresh when its age in whole
        // seconds, taken modulo 60, is under 5.
        File pasta = new File(Filer.getTmpPicsDir(context));
        File[] files = pasta.listFiles();
        if(files.length != 0){
            File last
                    = files[files.length-1];
            if((new Date().getTime() - last.lastModified())/1000 % 60 < 5){
                return true;
            }
        }
        return false;
    }

    private Runnable recorder = new Runnable(){

        public void run(){
            String caminho = Filer.getTmpPicsDir(context);
            CrashLog.d("FFMPEG", "caminho: " + caminho+nomeArquivo);

            // -y lets files be overwritten, -f image2 writes an image sequence, and -r 1/5 keeps
            // one frame per five seconds. For name "aula" on run 3, the first frame is named
            // aula_30001.jpg.
            String[] comando = {Filer.getAppDir(context)+"ffmpeg",
                    "-y",
                    "-i", url,
                    "-f", "image2",
                    "-r", "1/5",
                    "-vsync", "1",
                    caminho+nomeArquivo+"_"+numThread+"%04d.jpg"
            };

            String printcomando = "";
            for(int i = 0; i < comando.length; i++){

                printcomando = printcomando + " " +comando[i];
            }

            CrashLog.d("FFMPEG", printcomando);
            Process process = null;
            try {
                // Merging stderr into stdout lets one reader drain all of ffmpeg's log output, so
                // a full, unread pipe cannot stall the process.
                process = new ProcessBuilder(comando)
                        .redirectErrorStream(true)
                        .start();
                // Published so killFfmpeg, running on the manager thread, can destroy this
                // process.
                ffmpeg = process;
                BufferedReader bufferedReader=new BufferedReader(
                        new InputStreamReader( process.getInputStream())
                );
                BufferedWriter bufferedWriter=new BufferedWriter(
                        new OutputStreamWriter(process.getOutputStream())
                );
                String input = null;
                // readLine blocks, so the alive and shouldRecord checks only run after each output
                // line. The loop also ends when ffmpeg closes its output.
                while ((input = bufferedReader.readLine()) != null && isProccessAlive(process) && shouldRecord) {
                    CrashLog.d("FFMPEG "+nomeArquivo, "***"+input+"***");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Destroying here keeps ffmpeg from outliving this recorder thread, whatever ended the
            // loop.
            if (process != null) {
                process.destroy();
            }
            return;
        }
    };
}
