/*
 * Builds one history page per tab, each a HistoricoAulaFragment for the lesson at the same index
 * in the candidate's lesson history. The number of pages comes from the tab titles, not from the
 * history, so the two counts can differ.
 */
package renmezo.qclassMA.vo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import renmezo.qclassMA.domain.Candidato;
import renmezo.qclassMA.fragment.HistoricoAulaFragment;
import renmezo.qclassMA.util.CrashLog;

public class HistoricoAulaFragmentPageAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT;
    private Candidato candidato;
    private ArrayList<String> tabTitles = new ArrayList<String>();

    public HistoricoAulaFragmentPageAdapter(FragmentManager fragmentManager,
                                            ArrayList<String> tabTitles, Candidato candidato) {
        super(fragmentManager);
        this.candidato = candidato;
        this.tabTitles = tabTitles;
        this.PAGE_COUNT = tabTitles.size();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        CrashLog.d("PageAdapter","getItem: " + position);
        int defaultPosition = 0;

        try{
            return HistoricoAulaFragment.newInstance(candidato.getHistoricoAula().get(position));
        }catch(IndexOutOfBoundsException e){
            return HistoricoAulaFragment.newInstance(candidato.getHistoricoAula().get(defaultPosition));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles.get(position);
    }
}
