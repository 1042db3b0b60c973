/*
 * Starts recording in the background and reports success as a Boolean to the callback. With a CPUV
 * in the kit it asks the CPUV to start once its connection check passes; otherwise it starts the
 * DispositivosController's recorder with the file names and IP address and waits 3.5 s before
 * reading isRecording. The Fragment constructor shows a non-cancelable dialog during the work; the
 * Context constructor shows none.
 */
package renmezo.qclassMA.ws;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.fragment.app.Fragment;

import renmezo.qclassMA.domain.Equipamento;
import renmezo.qclassMA.domain.KitEquipamento;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.Utilidade;

public class GravadorRecordAsync extends CpuvAsyncTask<String, Void, Boolean> {

    private static final String TAG = "GravadorRecordAsync";
    private ProgressDialog mProgressDialog;
    private Fragment fragment;
    private KitEquipamento ke ;
    private Equipamento equipamento;
    private Utilidade.callbackBoolean callback;
    /**
     * Set by the constructor; guards both creating and dismissing the dialog.
     */
    private boolean showDialog;

    public GravadorRecordAsync(DispositivosController dispositivosController, Fragment fragment, Utilidade.callbackBoolean callback) {
        super(fragment.getContext(),dispositivosController);
        this.ke = dispositivosController.getKitEquipamento();
        this.equipamento = ke.hasCpuv() ? ke.getEquipamentoCpuv() : ke.getEquipamentoCameraIp();
        this.fragment = fragment;
        this.callback = callback;
        this.showDialog = true;
    }

    public GravadorRecordAsync(DispositivosController dispositivosController, Context context, Utilidade.callbackBoolean callback) {

        super(context, dispositivosController);
        this.ke = dispositivosController.getKitEquipamento();
        this.equipamento = ke.hasCpuv() ? ke.getEquipamentoCpuv() : ke.getEquipamentoCameraIp();
        this.callback = callback;
        this.showDialog = false;
    }

    @Override
    protected void onPreExecute(){
        if (showDialog){
            mProgressDialog = new ProgressDialog(fragment.getActivity());
            mProgressDialog.setTitle("Aguarde");
            mProgressDialog.setMessage("Iniciando câmeras...");
            mProgressDialog.setCancelable(false);
            // The dialog is created even when the activity is null, but only shown when it exists
            // and is not finishing.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) Utilidade.showDialog(mProgressDialog);
        }
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        CrashLog.e(TAG," hasCPUV: " + (ke.hasCpuv()));
        if (ke.hasCpuv()) {
            if (verificaConexaoCpuv()) {
                return startRecordCpuv();
            } else {
                return false;
            }
        } else {
            DispositivosController dc = getDispositivosController();
            try {
                // When already recording, start is skipped and the result is read at once without
                // the wait.
                if (!dc.getRecorder().isRecording()) {
                    dc.getRecorder().start(getDispositivosController().getNomeArquivos(), getIpAddress());
                    // Gives the recorder 3.5 s before isRecording is checked.
                    Thread.sleep(3500);

                }
            } catch (InterruptedException e) {
                // An interruption is only logged; the isRecording check below still decides the
                // result.
                e.printStackTrace();
            }
            return dc.getRecorder().isRecording();
        }
    }


    @Override
    protected void onPostExecute(Boolean sucesso) {

        // Only tasks built with a Fragment have a dialog to dismiss.
        if (showDialog) mProgressDialog.dismiss();
        callback.onFinish(sucesso);
    }

    public void dismissDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
