/*
 * Closes the given dialog after a fixed delay: the wait happens on a background thread, and
 * onPostExecute dismisses the dialog on the UI thread.
 */
package renmezo.qclassMA.fragment.async;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

public class TimerAlert extends AsyncTask<Void, Void, Void> {
    private AlertDialog alertDialog;
    private Context context;

    public TimerAlert(AlertDialog alertDialog, Context context) {
        this.alertDialog = alertDialog;
        this.context = context;
    }

    // Waits two minutes before the dialog is closed
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Thread.sleep(120000);
        } catch (InterruptedException e) {
            // If the thread is interrupted, the wait ends early and the exception is only logged.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // This check skips dialogs that are missing or were already closed during the wait.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
