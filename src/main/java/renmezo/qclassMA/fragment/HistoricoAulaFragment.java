/*
 * Shows a past lesson by reusing the TelaAula screen in its HISTORICO state. newInstance puts the
 * lesson straight into the inherited field, and retention keeps it across rotation; onCreateView
 * then fills the view, and onActivityCreated loads data and card lists.
 */
package renmezo.qclassMA.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;

public class HistoricoAulaFragment extends TelaAula {
    private View view;

    public static HistoricoAulaFragment newInstance(Aula aula) {
        HistoricoAulaFragment fragment = new HistoricoAulaFragment();
        fragment.aula = aula;

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so they are already in place when the superclass's onCreate
        // runs.
        estado = Estado.HISTORICO;
        application = (DaysoftDetran) getActivity().getApplication();
        context = getContext();
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reassigned because a retained fragment outlives its activity and must point at the
        // current one.
        application = (DaysoftDetran) getActivity().getApplication();
        context = getActivity();

        view = inflater.inflate(R.layout.fragment_aula_resumo, container, false);
        if(aula!= null) {
            preencheTelaAula(view);
        }

        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                populaDadosTela();
                setCardsLists();
            }
        });
    }
}
