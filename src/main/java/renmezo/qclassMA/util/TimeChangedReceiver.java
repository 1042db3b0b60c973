package renmezo.qclassMA.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.fragment.AulaFragment;

/**
 * Quando a hora do aparelho muda durante a aula, confere de novo a data, hora e fuso automáticos.
 */
public class TimeChangedReceiver extends BroadcastReceiver {

    private AulaFragment fragment;

    public void setFragmentHandler(AulaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DaysoftDetran application = (DaysoftDetran) context.getApplicationContext();
        if (fragment != null && fragment.isAdded()
                && !Utilidade.verificaHorarioFusoHorario(context, application.timezone)) {
            fragment.alertaPrecisaDataHoraAutomatico(fragment.getContext());
        }
    }
}
