/*
 * Tests the lesson history flow. The main menu opens the student list, a tapped row passes the
 * student's id to the history screen, and a ViewPager shows one page per lesson. The summary
 * card's text is checked on the opened screen.
 */
package renmezo.qclassMA.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.activity.lists.SelecionaCandidatoActivity;

@RunWith(RobolectricTestRunner.class)
public class HistoricoAulaActivityTest extends TesteComServidor {

    @Test
    public void historicoMostraUmaPaginaPorAulaDoAluno() throws Exception {
        MainMenuActivity menu = entraNoMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(menu.findViewById(R.id.main_menu_cardview_historico));
        Intent lista = shadowOf(menu).getNextStartedActivity();
        assertEquals(SelecionaCandidatoActivity.class.getName(), lista.getComponent().getClassName());

        SelecionaCandidatoActivity candidatos = abre(SelecionaCandidatoActivity.class, lista);
        // Tapping the row with this CPF must put the student's id "101" into the intent's
        // candidato_id extra.
        tocaNaLinha(candidatos.findViewById(R.id.lista_candidato), "11111111111");
        Intent historico = shadowOf(candidatos).getNextStartedActivity();
        assertEquals("101", historico.getStringExtra("candidato_id"));

        HistoricoAulaActivity activity = abre(HistoricoAulaActivity.class, historico);
        ViewPager paginas = activity.findViewById(R.id.historico_fragment_controller_viewpager);
        // This student has two lessons, so there are two pages. The first page's title carries the
        // date 10/03/2024.
        assertEquals(2, paginas.getAdapter().getCount());
        assertTrue(paginas.getAdapter().getPageTitle(0).toString().contains("10/03/2024"));
        String resumo = textos(activity.findViewById(R.id.card_resumo_aula));
        // The summary card must show 1020 and the lesson length written as minutes and seconds.
        assertTrue(resumo, resumo.contains("1020") && resumo.contains("50 minutos e 0 segundos"));
    }
}
