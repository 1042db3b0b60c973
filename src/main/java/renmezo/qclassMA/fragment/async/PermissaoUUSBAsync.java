/*
 * Runs the fingerprint reader setup off the UI thread, then reports on the UI thread whether USB
 * access was authorized. When access is missing, it shows a dialog that can't be cancelled; its
 * button starts a fresh task, so the check repeats until access is granted.
 */
package renmezo.qclassMA.fragment.async;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import renmezo.qclassMA.R;
import renmezo.qclassMA.secugen.Secugen;
import renmezo.qclassMA.util.Utilidade;

public class PermissaoUUSBAsync extends AsyncTask<Void, Void, Boolean> {
    private Activity activity;
    /**
     * Kept in a field so that alertaPermissao can still query the reader after the background step
     * ends.
     */
    private Secugen sgfplib;

    public PermissaoUUSBAsync(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        sgfplib = Secugen.getInstance(activity);
        sgfplib.resumir();
        sgfplib.iniciaBiblioteca();

        // The flag is read only after the library has been initialised.
        return sgfplib.usbAutorizada;
    }

    @Override
    protected void onPostExecute(Boolean usbAutorizada) {
        if(usbAutorizada){
            Toast.makeText(activity, "Deu Boa!!!", Toast.LENGTH_LONG).show();
        }else{
            alertaPermissao();
        }

    }

    private void alertaPermissao() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Without cancelling, pressing the retry button is the only way out of the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.tentar_novamente, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An AsyncTask runs only once, so each retry needs a new instance; the thread-pool
                // executor runs it outside the default serial queue.
                new PermissaoUUSBAsync(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        AlertDialog alertDialog = builder.create();
        // This guard keeps the dialog from being shown on an activity that is closing.
        if (!activity.isFinishing()) {
            Utilidade.showDialog(alertDialog);
        }
        // The boolean is appended directly, so a disconnected reader shows "Leitorfalse".
        Toast.makeText(activity, "Leitor" + sgfplib.isLeitorConectado(), Toast.LENGTH_LONG).show();
    }
}
