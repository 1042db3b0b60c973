package renmezo.qclassMA.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.fragment.TelaAula;

/**
 * Resumo da aula terminada, que substitui a tela da aula no pager. A aula vem do controlador de
 * dispositivos da tela, que a guarda depois que a aplicação a libera.
 */
public class FinalizaAulaFragment extends TelaAula {

    public static FinalizaAulaFragment newInstance() {
        return new FinalizaAulaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        estado = Estado.FINALIZADA;
        application = (DaysoftDetran) getActivity().getApplication();
        context = getContext();
        aula = ((AulaFragmentController) getActivity()).dispositivosController.getAula();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aula_resumo, container, false);
        preencheTelaAula(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populaDadosTela();
        setCardsLists();
    }
}
