/*
 * Shows a candidate's lesson history as tabs. onCreate reads the candidate id from the launching
 * intent. setViewPager then looks up the candidate and its lessons through the application object,
 * builds one tab title per lesson that has a scheduled time, and hands the titles and the
 * candidate to the pager adapter. The enter transition is postponed in onCreate and started only
 * after the pager and tabs are wired. dispatchTouchEvent hides the soft keyboard when a tap on a
 * focused text field ends outside it.
 */
package renmezo.qclassMA.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.transition.Slide;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.Candidato;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.vo.HistoricoAulaFragmentPageAdapter;

public class HistoricoAulaActivity extends AppCompatActivity {
    public Boolean carregou = false;
    String id_candidato;
    DaysoftDetran application;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.historico_aula_fragment_controller);

        initActivityTransitions();

        // Gives the app bar this transition name so a shared-element transition from the launching
        // screen can match it.
        ViewCompat.setTransitionName(findViewById(R.id.activity_historico_fragment_app_bar_layout), "historicoactivity");

        // Paired with supportStartPostponedEnterTransition at the end of setViewPager, so the
        // slide starts only once the tabs exist.
        supportPostponeEnterTransition();

        this.application = (DaysoftDetran) getApplication();

        viewPager = (ViewPager) findViewById(R.id.historico_fragment_controller_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.historico_fragment_controller_tablayout);

        // Null when the extra is absent; setViewPager then builds an empty pager with a null
        // candidate.
        this.id_candidato = getIntent().getStringExtra("candidato_id");

        this.setViewPager();
    }

    /**
     * Produces one tab title per lesson in history order and always installs an adapter, even when
     * no candidate or lessons were found.
     */
    private void setViewPager() {
        ArrayList<String> list_aulas = new ArrayList<String>();
        CrashLog.d("AGSSG", id_candidato);
        Candidato candidato = null;
        // An empty or null id skips the lookup, so candidato stays null and no tabs are added.
        if (!TextUtils.isEmpty(id_candidato))
            candidato = this.application.buscaCandidato(id_candidato);

        if (candidato != null) {
            CrashLog.d("so pra ter ctz", "ehh");
            ArrayList<Aula> aulas_historico = this.application.getHistoricoAula(candidato.getId_candidato());

            for (Aula aula : aulas_historico) {
                if (aula.getData_hora_programada() != null) {
                    // A value of the form date, space, time splits into two parts and the title
                    // keeps only the date part; a value with no space is used whole.
                    String[] split = aula.getData_hora_programada().split(" ");
                    String data_format = aula.getData_hora_programada();
                    if (split.length > 1)
                        data_format = split[0];

                    // Title is the lesson label, the lesson number, a line break, then the date;
                    // lessons without a scheduled time get no tab.
                    list_aulas.add(getString(R.string.label_numero_aula) + aula.getNumero_aula() + "\n" + data_format);

                    // Utilidade.retornaDate must return a non-null Date for every scheduled value,
                    // or getTime throws here.
                    if (DateUtils.isToday((Utilidade.retornaDate(aula.getData_hora_programada())).getTime())) {
                        int aula_history_index = aulas_historico.indexOf(aula);
                        if (aula.getEnvio_pendente()) {
                            aula_history_index = aulas_historico.indexOf(aula);
                        }
                    }
                }
            }
        }

        HistoricoAulaFragmentPageAdapter adapter = new HistoricoAulaFragmentPageAdapter(getSupportFragmentManager(), list_aulas, candidato);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);

        this.supportStartPostponedEnterTransition();
    }

    /**
     * Uses the same Slide for enter, return and exit, and excludes the status bar background so it
     * stays in place while content slides.
     */
    private void initActivityTransitions() {
        Slide transition = new Slide();
        transition.excludeTarget(android.R.id.statusBarBackground, true);
        getWindow().setEnterTransition(transition);
        getWindow().setReturnTransition(transition);
        getWindow().setExitTransition(transition);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        // Re-reads the focus after dispatch; it can differ from v, and with no view focused there
        // is no keyboard to hide.
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into the focused view's parent coordinates. Example:
            // a view at left 20 in its parent sits at screen x 50; a raw x of 100 gives 100 + 20 -
            // 50 = 70, which is then compared with left 20 and the right edge.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Acts only on finger lift outside the view; the right edge is exclusive while the
            // bottom edge is inclusive.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }
}
