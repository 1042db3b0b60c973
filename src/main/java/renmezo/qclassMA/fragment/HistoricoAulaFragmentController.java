/*
 * Shows the current candidate's lesson history as tabbed, swipeable pages and opens on the
 * candidate's current lesson. onCreateView builds one title for each Aula in the history and
 * passes the titles and the candidate to a page adapter. It then connects the ViewPager to the
 * TabLayout. The application and activity are kept in static fields, written by newInstance,
 * onAttach and onCreateView, so every instance sees whichever value was written last. onCreateView
 * needs an attached activity and an application whose candidatoAtual is already set.
 */
package renmezo.qclassMA.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.vo.HistoricoAulaFragmentPageAdapter;

public class HistoricoAulaFragmentController extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so these values outlive any single fragment and are overwritten by each new instance
     * or attach.
     */
    private static DaysoftDetran application;
    private static FragmentActivity myContext;


    /**
     * Stores the application and activity in static fields shared by every instance.
     */
    public static HistoricoAulaFragmentController newInstance(Activity activity) {
        HistoricoAulaFragmentController fragment = new HistoricoAulaFragmentController();
        application = (DaysoftDetran) activity.getApplication();
        // The arguments bundle carries no values; the view reads all its data from the
        // application's current candidate.
        Bundle args = new Bundle();
        myContext = (FragmentActivity) activity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // also when the system recreates the fragment without newInstance
        application = (DaysoftDetran) getActivity().getApplication();
        View view = inflater.inflate(R.layout.historico_aula_fragment_controller, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.historico_fragment_controller_viewpager);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.historico_fragment_controller_tablayout);
        // The lesson header inside this layout is hidden in the history view.
        view.findViewById(R.id.fragment_aula_header_child_wrap).setVisibility(View.GONE);

        ArrayList<String> listaTitulos = new ArrayList<>();
        List<Aula> historicoAula = application.candidatoAtual.getHistoricoAula();
        // The history view opens on the first page unless the current lesson can be found in the
        // history.
        int currentItemPageListaAulas = 0;
        if(application.candidatoAtual.getAulaAtual() != null ){
            // indexOf matches with equals; for example, a current lesson at position 3 opens page
            // 3.
            currentItemPageListaAulas = application.candidatoAtual.getHistoricoAula().indexOf(application.candidatoAtual.getAulaAtual());
            // A current lesson that is not in the history gives -1, which is reset to 0 so
            // setCurrentItem gets a valid index.
            if(currentItemPageListaAulas == -1){
                currentItemPageListaAulas = 0;
            }
        }


        for (Aula aula: historicoAula){
            // For example, ordem 2 gives a tab title of "Aula 2", a line break, then the lesson
            // model's name.
            listaTitulos.add("Aula " + aula.getOrdem() + "\n" + aula.getModelo_aula_nome());
        }




        // the pages are nested in this fragment, so its own child manager keeps them
        viewPager.setAdapter(new HistoricoAulaFragmentPageAdapter(getChildFragmentManager(), listaTitulos, application.candidatoAtual));
        // ViewPager treats any limit below one as one, so one neighbouring page on each side is
        // still kept.
        viewPager.setOffscreenPageLimit(0);
        // This must come after setAdapter, because ViewPager ignores setCurrentItem while it has
        // no adapter.
        viewPager.setCurrentItem(currentItemPageListaAulas);
        // TabLayout builds its tabs from the adapter's page titles and selects the tab matching
        // the pager's current item.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // Refreshes the static activity to the one this fragment is attached to.
        myContext = (FragmentActivity) activity;

        super.onAttach(activity);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
