package renmezo.qclassMA.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.activity.lists.SelecionaAulaActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfirmaAulaActivityTest extends TesteComServidor {

    /** From the main menu, "Iniciar aula", the student's lesson in today's list, up to its confirmation. */
    private ConfirmaAulaActivity escolheAula(String cpfAluno) throws Exception {
        MainMenuActivity menu = entraNoMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(menu.findViewById(R.id.main_menu_cardview_iniciar_aula));
        Intent lista = shadowOf(menu).getNextStartedActivity();
        // The menu tap must have started the lesson list and not some other screen.
        assertEquals(SelecionaAulaActivity.class.getName(), lista.getComponent().getClassName());

        SelecionaAulaActivity aulas = abre(SelecionaAulaActivity.class, lista);
        // The row is found by the CPF text among the rows of the laid-out list.
        tocaNaLinha(aulas.findViewById(R.id.lista_candidato), cpfAluno);
        Intent confirma = shadowOf(aulas).getNextStartedActivity();
        assertEquals(ConfirmaAulaActivity.class.getName(), confirma.getComponent().getClassName());
        return abre(ConfirmaAulaActivity.class, confirma);
    }

    private void marcaAulaDaMaria(String hora, int validaHorario) throws Exception {
        // The server's data is changed in place, so this must run before escolheAula logs in and
        // downloads the agenda. It sets the validaHorario flag and the scheduled time of the third
        // agenda entry.
        JSONObject dados = servidor.getDados();
        dados.getJSONObject("dados_banco").put("validaHorario", validaHorario);
        dados.getJSONArray("agenda").getJSONObject(2).put("hora_programada", hora);
    }

    @Test
    public void aulaAgendadaConfirmadaAbreATelaDaAula() throws Exception {
        ConfirmaAulaActivity activity = escolheAula("33333333333");
        String tela = textos(activity.getWindow().getDecorView());
        assertTrue(tela, tela.contains("Maria Souza") && tela.contains("XYZ9K87"));

        toque(activity.findViewById(R.id.confirma_aula_confirmar));

        assertEquals(AulaFragmentController.class.getName(), proximaTela(activity));
        // Confirming loads lesson 5002 as the current lesson. Its student must be the same object
        // as application.candidatoAtual.
        assertEquals(Long.valueOf(5002), application.aula.getId());
        assertSame(application.aula.getCandidato(), application.candidatoAtual);
        assertFalse(application.aula.getStartedBeforeTime());
    }

    @Test
    public void aulaAntesDoHorarioSoComecaSemValidacaoDeHorario() throws Exception {
        // Scheduling the lesson for the last second of the day, with validation on, makes
        // confirming come before its time.
        marcaAulaDaMaria("23:59:59", 1);
        ConfirmaAulaActivity activity = escolheAula("33333333333");
        toque(activity.findViewById(R.id.confirma_aula_confirmar));
        // Nothing is started, and the screen's message view becomes visible instead.
        assertNull(proximaTela(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirma_aula_mensagem).getVisibility());

        // Turning validation off in the application lets the same tap open the lesson, which is
        // then flagged as started before its time.
        application.validaHorario = false;
        toque(activity.findViewById(R.id.confirma_aula_confirmar));
        assertEquals(AulaFragmentController.class.getName(), proximaTela(activity));
        assertTrue(application.aula.getStartedBeforeTime());
    }
}
