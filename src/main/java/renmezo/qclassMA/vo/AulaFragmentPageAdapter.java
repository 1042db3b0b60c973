/*
 * Supplies the pages of a lesson pager: page 0 is the lesson screen, 1 the lesson history and 2
 * the stopwatch. Each page is created once and kept in a field, so later getItem calls reuse it.
 * The page count is fixed at construction from the number of tab titles, and positions other than
 * 0 to 2 yield null. When the lesson fragment reports it is done, the adapter removes it, stores a
 * FinalizaAulaFragment in the same field and calls notifyDataSetChanged. getItemPosition then
 * marks the old fragment as gone, so the pager asks getItem(0) again and shows the replacement.
 */
package renmezo.qclassMA.vo;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import renmezo.qclassMA.activity.FinalizaAulaFragment;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.fragment.AulaFragment;
import renmezo.qclassMA.fragment.CameraFragment;
import renmezo.qclassMA.fragment.CronometroFragment;
import renmezo.qclassMA.fragment.HistoricoAulaFragmentController;
import renmezo.qclassMA.util.CrashLog;

/**
 * Responsável por alternar entre todas as telas relacionadas a Aula
 */
public class AulaFragmentPageAdapter extends FragmentPagerAdapter {

    /**
     * Fixed when constructed, so titles added to the list later do not change the page count.
     */
    final private int PAGE_COUNT;

    private ArrayList<String> tabTitles = new ArrayList<String>();
    private Activity activity;
    public Fragment fragmentAula;
    public Fragment fragmentHistoricoAula;
    public CronometroFragment fragmentCronometro;
    public CameraFragment fragmentCamera;
    private DaysoftDetran application;

    public FragmentManager fragmentManager;

    public interface AulaFragmentListener {
        public void onSwitchToNextFragment();
    }

    public AulaFragmentPageAdapter(FragmentManager fragmentManager,
                                   ArrayList<String> tabTitles, DaysoftDetran application,
                                   Activity activity) {
        super(fragmentManager);
        this.PAGE_COUNT = tabTitles.size();
        this.tabTitles = tabTitles;
        this.fragmentManager = fragmentManager;
        this.application = application;
        this.activity = activity;
    }

    /**
     * Retorna o número de fragments manipulados pelo adapter
     */
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * Fragment que será exibido
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        CrashLog.d("AulaPageAdapter", "getItem: " + position);
        if (position == 0) {
            if (fragmentAula == null) {
                fragmentAula = AulaFragment.newInstance(application, new AulaFragmentListener() {
                    @Override
                    public void onSwitchToNextFragment() {
                        // The old fragment is removed at once, so the pager finds no page 0 by its
                        // tag. fragmentAula is swapped before notifyDataSetChanged because
                        // getItemPosition and the following getItem(0) both read that field.
                        fragmentManager.beginTransaction().remove(fragmentAula).commitNow();
                        fragmentAula = FinalizaAulaFragment.newInstance();
                        notifyDataSetChanged();
                    }
                });
            }

            fragment = fragmentAula;
        } else if (position == 1) {
            if (fragmentHistoricoAula == null) {
                fragmentHistoricoAula = HistoricoAulaFragmentController.newInstance(activity);
            }
            fragment = fragmentHistoricoAula;
        } else if (position == 2) {
            if (fragmentCronometro == null) {
                fragmentCronometro = CronometroFragment.newInstance(activity);
            }
            fragment = fragmentCronometro;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int position;
        // Only an AulaFragment after the swap gets POSITION_NONE. Every other fragment, including
        // the FinalizaAulaFragment itself, keeps its place, so it is not recreated on later
        // notifications.
        if (object instanceof AulaFragment && fragmentAula instanceof FinalizaAulaFragment) {
            //Dizemos que a posição para essa fragment é outra. POSITION_NONE força a recriação da mesma
            position = POSITION_NONE;
        } else {
            position = POSITION_UNCHANGED;
        }
        return position;
    }
}
