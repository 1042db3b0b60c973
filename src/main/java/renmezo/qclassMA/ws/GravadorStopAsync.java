/*
 * Stops a lesson's recording in the background and hands a string result code to a callback. The
 * constructor picks the equipment list from the device controller's kit. doInBackground either
 * stops the IP-camera recorder, or, when a CPUV answers and stopRecord is set, stops one or
 * several CPUV recorders, returning "8" on failure and "1" otherwise. onPreExecute shows a
 * non-cancellable dialog, onProgressUpdate fills it in, and onPostExecute calls the callback and
 * then dismisses the dialog. baixaCarro pulls media files from each equipment over FTP into the
 * app's default directory and deletes each remote copy after it downloads.
 */
package renmezo.qclassMA.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Equipamento;
import renmezo.qclassMA.domain.KitEquipamento;
import renmezo.qclassMA.fragment.AulaFragment;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.Filer;
import renmezo.qclassMA.util.Utilidade;

public class GravadorStopAsync extends CpuvAsyncTask<String, Integer, String> {

    protected ProgressDialog mProgressDialog;
    /**
     * Read once from the controller in the constructor, so a later change to the controller's
     * recording type does not affect a task already built.
     */
    private int mTipoGravacao;
    private boolean showDialog = true;
    private boolean copyFiles = true;
    /**
     * Only when true does doInBackground send the stop command to CPUV equipment; otherwise it
     * just checks the connection and returns "1".
     */
    private boolean stopRecord = false; // parar de gravar
    private AulaFragment fragment;
    private Activity activity;
    private DispositivosController dc;
    private Utilidade.callbackString callback;
    /**
     * Limit in megabytes used by baixaCarro; 0 or less turns the size check off.
     */
    private long maxFileSize = 0;
    /**
     * Retry budget shared by the recursive calls of baixaCarro; each failed connection or
     * exception lowers it by one.
     */
    private long connectionRetry = 3;
    private KitEquipamento ke;
    private List<Equipamento> equipamentos;
    private String ip;


    public GravadorStopAsync(AulaFragment fragment, DispositivosController dc, long maxFileSize, boolean showDialog, boolean copyFile, boolean stopRecord, Utilidade.callbackString callback) {
        super(fragment.getActivity(), dc);

        this.stopRecord = stopRecord;
        this.mTipoGravacao = dc.getTipoGravacao();
        this.copyFiles = copyFile;
        this.showDialog = showDialog;
        this.maxFileSize = maxFileSize;
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.dc = dc;
        this.callback = callback;
        this.equipamentos = new ArrayList<>();

        // With a CPUV the targets are the kit's ESP32 devices, falling back to the CPUV itself
        // when there are none. Without a CPUV, the target is the IP camera. With no kit the list
        // stays empty.
        ke = dc.getKitEquipamento();
        if(ke != null){
            if(ke.hasCpuv()){
                equipamentos = ke.getEquipamentosEsp32();
                if(equipamentos.size() == 0)
                    equipamentos.add(ke.getEquipamentoCpuv());
            } else {
                equipamentos.add(ke.getEquipamentoCameraIp());
            }
        }

    }

    @Override
    protected void onPreExecute() {

        if (showDialog) {

            mProgressDialog = new ProgressDialog(this.fragment.getActivity());
            mProgressDialog.setTitle("Aguarde");
            mProgressDialog.setMessage("Parando câmeras...");
            mProgressDialog.setCancelable(false);

            // The dialog is built either way, but it is shown only while the fragment's activity
            // exists and is not finishing. dismissDialog therefore checks isShowing.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing())
                Utilidade.showDialog(mProgressDialog);
        }
    }

    @Override
    protected String doInBackground(String... params) {

        // A null kit skips all work and reports "1". An unreachable CPUV also falls through to
        // "1", without any stop attempt.
        if(ke != null){
            if(!ke.hasCpuv()){
                return StopIpCamRecorder();
            } else {
                if(verificaConexaoCpuv()){
                    if(stopRecord) {
                        // CPUV stops a single CPUV; CPUV_MULTI_RECORD stops several using the
                        // lesson's last video; any other type counts as a failure and returns "8".
                        if (mTipoGravacao == AulaFragment.CPUV) {
                            if (!stopRecordCpuv())
                                return "8";
                        } else if (mTipoGravacao != AulaFragment.CPUV_MULTI_RECORD || !stopRecordMultiCpuv(getDispositivosController().getAula().getLastVideo())) {
                            return "8";
                        }
                    }
                }
            }

        }

        return "1";
    }


    private String baixaCarro() {
        // connectionRetry starts at 3, so after four consecutive failures (3→2→1→0→-1) the
        // innermost recursive call returns "5" here.
        if (connectionRetry < 0) {
            return "5"; //ERRO AO BAIXAR ARQUIVO
        }
        try {

            for(Equipamento equipamento : equipamentos){
                // Sets the JVM-wide default FTP system type so ESP32 listings are parsed as UNIX;
                // the property stays set for later clients.
                if(equipamento.isEsp32())
                    System.setProperty("org.apache.commons.net.ftp.systemType.default", "UNIX");

                FTPClient ftp = new FTPClient();
                String host = Utilidade.enderecoDispositivo(equipamento.getEndereco_conexao());
                DaysoftDetran application = (DaysoftDetran) activity.getApplication();

                // Extensions joined with "|" so the string can be placed inside the regex
                // alternation below.
                application.arquivosCopiaveis = "mp4|bmp|jpeg|avi|jpg";

                int tries = 20;
                // Waits up to 20 seconds, one ping per second, for the device to answer before
                // connecting; after that it connects anyway.
                while (!Utilidade.pingIP(Utilidade.enderecoDispositivo(equipamento.getEndereco_conexao())).contains("1") && tries > 0) {
                    CrashLog.d("AAAA", "conectaWifi aguardando retorno broadcast try: " + tries);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {

                    }
                    tries--;
                }

                getLogAula().writeLine("baixaCarro, GetFiles user: suporte host: " + host + " arquivos copiaveis: " + application.arquivosCopiaveis);
                try {
                    // Any error from logging out a client that is not yet connected is ignored.
                    ftp.logout();
                } catch (Exception ex) {

                }


                Thread.sleep(1000);
                ftp.connect(host);

                boolean login = ftp.login("suporte", "FTP_PASSWORD");
                if (login) {
                    ftp.enterLocalPassiveMode();
                    // ESP32 transfers use ASCII type and its MLSD listing; other equipment uses
                    // binary type and LIST.
                    if (equipamento.isEsp32()) {
                        ftp.setFileType(FTP.ASCII_FILE_TYPE);
                    } else {
                        ftp.setFileType(FTP.BINARY_FILE_TYPE);
                    }
                    ftp.setBufferSize(1048576);

                    System.out.println("Conectou ftp carro");
                    ftp.changeWorkingDirectory("/files/");

                    List<FTPFile> files;
                    if (equipamento.isEsp32()) {
                        files = Arrays.asList(ftp.mlistDir());
                    } else {
                        files = Arrays.asList(ftp.listFiles());
                    }
                    // Reverses the listing so the entries the server listed last are handled
                    // first.
                    Collections.reverse(files);
                    Log.e("baixaCarro", "Quantidade de arquivos: " + files.size());

                    // An empty directory ends the whole method with "16", skipping any remaining
                    // equipment.
                    if (files.size() == 0) {
                        return "16";
                    }
                    File dir = new File(Utilidade.getDiretorioPadrao(application.getApplicationContext()));
                    dir.listFiles();

                    // Keeps 10% of total internal storage free: with 32 GB total, 3.2 GB is
                    // reserved and a file is skipped if it is larger than available space minus
                    // 3.2 GB.
                    long minimumSpace = (Utilidade.getTotalInternalMemorySize() * 10) / 100;
                    // Total entries in the listing, skipped ones included; used as the progress
                    // maximum.
                    final int finalFilesCount = files.size();

                    int count = 1;
                    Log.e("baixaCarro", "NOME ARQUIVOS AULA: " + dc.getNomeArquivos());
                    for (FTPFile ftpFile : files) {
                        // For ESP32 the size is the first space-separated token of the raw line,
                        // so a raw line "1048576 aula.mp4" gives 1048576. A null raw listing gives
                        // 0.
                        final long finalFileSize = equipamento.isEsp32() ? (ftpFile.getRawListing() != null ? Long.parseLong(ftpFile.getRawListing().split(" ")[0]) : 0) : ftpFile.getSize();
                        // no ESP32 o tamanho vem no início da listagem bruta
                        if (equipamento.isEsp32())
                            ftpFile.setSize(finalFileSize);

                        Log.e("baixaCarro", "ARQUIVO ATUAL NOME:" + ftpFile.getName());
                        Log.e("baixaCarro", "ARQUIVO ATUAL TAMANHO: " + ftpFile.getSize() / (1024 * 1024));

                        if (ftpFile.isDirectory()) {
                            getLogAula().writeLine("baixaCarro, Pulou: " + ftpFile.getName());
                            continue;
                        }

                        // The name must end in one of the extensions with at least one character
                        // before it, e.g. "aula.mp4" matches. The pattern has no dot, so "xmp4"
                        // also matches.
                        if (!ftpFile.getName().matches(".+(" + application.arquivosCopiaveis + ")")) {
                            getLogAula().writeLine("baixaCarro, Arquivo não copiavel: " + ftpFile.getName());
                            continue;
                        }

                        // maxFileSize is in megabytes: 500 becomes 524,288,000 bytes, and a larger
                        // file is skipped.
                        if (maxFileSize > 0 && ftpFile.getSize() > maxFileSize * 1024 * 1024) {
                            getLogAula().writeLine("baixaCarro, Tamanho de arquivo acima do permitido para cópia: " + ftpFile.getName() + ", Tamanho: " + ftpFile.getSize() + ", Tamanho máximo: " + (maxFileSize * 1024 * 1024));
                            continue;
                        }

                        CrashLog.d("baixaCarro", ftpFile.getSize() + " FileSize");
                        CrashLog.d("baixaCarro", Utilidade.getAvailableInternalMemorySize() + " Available Size");
                        CrashLog.d("baixaCarro", (Utilidade.getAvailableInternalMemorySize() - minimumSpace) + " ACTUAL Available Size");

                        if(ftpFile.getSize() > Utilidade.getAvailableInternalMemorySize() - minimumSpace){
                            getLogAula().writeLine("baixaCarro, Pulou arquivo por ser maior que o espaço mínimo do aparelho: " + ftpFile.getName());
                            getLogAula().writeLine(ftpFile.getSize() + " FileSize");
                            getLogAula().writeLine(Utilidade.getAvailableInternalMemorySize() + " Available Size");
                            getLogAula().writeLine((Utilidade.getAvailableInternalMemorySize() - minimumSpace) + " ACTUAL Available Size");
                            continue;
                        }

                        // Pula os arquivos da aula atual
                        if (ftpFile.getName().contains(dc.getNomeArquivos())) {
                            getLogAula().writeLine("baixaCarro, Pulando arquivo da aula atual: " + ftpFile.getName() + "\n" + dc.getNomeArquivos());
                        }
                        else {
                            // Remover arquivos com 0 bytes
                            if (ftpFile.getSize() == 0 && finalFileSize == 0) {
                                Log.e("baixaCarro", "Removendo arquivo com 0 bytes aqui e lá" + ftpFile.getName() + " com tamanho = " + finalFileSize);
                                ftp.deleteFile(ftpFile.getName());
                                continue;
                            }

                            String homePath = Utilidade.getDiretorioPadrao(application.getApplicationContext());
                            String remoteFile = ftpFile.getName();
                            String fullPath = homePath + remoteFile;

                            FileOutputStream fos = new FileOutputStream(fullPath);
                            // The counter advances only for files that reach the download step, so
                            // progress shows, for example, "2 de 5" even when other entries were
                            // skipped.
                            final int finalFileCount = count++;
                            // Reports progress before every write chunk while the dialog is
                            // enabled.
                            CountingOutputStream outputStream = new CountingOutputStream(fos) {

                                @Override
                                protected void beforeWrite(int n) {
                                    super.beforeWrite(n);
                                    if (showDialog) {
                                        String percent = String.valueOf(Math.round((this.getCount() * 100) / finalFileSize));
                                        publishProgress(finalFileCount, finalFilesCount);
                                    }
                                }
                            };
                            // The remote copy is deleted only when retrieveFile reports success; a
                            // failed transfer leaves it on the device.
                            boolean success = ftp.retrieveFile(ftpFile.getName(), outputStream);
                            if (success) {
                                getLogAula().writeLine("baixaCarro, download do arquivo finalizado " + ftpFile.getName());
                                // deleta o arquivo baixado do equipamento
                                ftp.deleteFile(ftpFile.getName());
                            }

                            fos.close();
                            fos.flush();
                            IOUtils.closeQuietly(fos);
                        }


                    }
                } else {
                    System.out.println("Falha FTP carro, nao foi possivel fazer login/conectar");
                    ftp.abort();
                    // Failed login aborts, spends one retry and recurses. The recursive call's
                    // result is not used, and this call goes on to log out and continue with the
                    // next equipment.
                    connectionRetry--;
                    baixaCarro();
                }

                ftp.logout();
                ftp.disconnect();

            }


        } catch (Exception e) {
            e.printStackTrace();

            // Any exception, including a failed connect or download, spends one retry and restarts
            // the whole equipment loop from the first device.
            connectionRetry--;
            baixaCarro();
        }

        return "1"; //SUCESSO
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (showDialog) {
            // progress[0] is the current file number and progress[1] the total listing count, as
            // sent by publishProgress in baixaCarro.
            int max = progress[1];
            mProgressDialog.setMax(max);
            int currentProgress = progress[0];
            mProgressDialog.setProgress(currentProgress);
            mProgressDialog.setMessage("Sincronizando arquivos... " + progress[0] + " de " + progress[1]);
        }
    }

    private String StopIpCamRecorder(){
        try {
            // stop() returns the recorder thread, if any. Joining it makes sure the recording is
            // finished before stills are taken from its files.
            Thread recordThread = dc.getRecorder().stop();
            if (recordThread != null && recordThread.isAlive()) {
                CrashLog.d("StopAsync", "encontrou thread, dando join");
                recordThread.join();
                CrashLog.d("StopAsync", "voltou do join");
            }
        } catch (InterruptedException e) {
            // An interrupted join is only logged; the stills are still created and "1" is
            // returned.
            e.printStackTrace();
        }

        Filer.createFivePics(dc.getRecorder().getNomearquivos(), activity.getApplicationContext());

        return "1";
    }

    @Override
    protected void onPostExecute(String result) {
        // The callback runs before the dialog is dismissed and receives "1", "8" or whatever code
        // doInBackground returned.
        callback.onFinish(result);
        if (showDialog && fragment != null) {
            dismissDialog();
        }
    }

    public void dismissDialog() {

        // Guards against a dialog that was never created (showDialog false), is already closed, or
        // belongs to a fragment no longer attached.
        if (mProgressDialog != null && mProgressDialog.isShowing() && fragment.isAdded()) {
            mProgressDialog.dismiss();
        }
    }
}
