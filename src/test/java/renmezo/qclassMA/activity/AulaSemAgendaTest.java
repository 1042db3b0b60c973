package renmezo.qclassMA.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.util.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class AulaSemAgendaTest extends TesteComServidor {

    /** Main menu, "Aula sem agendamento": the student (by the list's filter), 50 minutes, category B, the car. */
    private static void pedeAulaSemAgenda(MainMenuActivity menu, String aluno) {
        // Two seconds of main-looper time pass before the first tap on the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(menu.findViewById(R.id.main_menu_cardview_aula_sem_agenda));
        // The first dialog is confirmed with its positive button, and that opens the student list.
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        // Typing the name into the dialog's EditBox filters the list, and escolhe then taps the
        // first item that contains it.
        Dialog alunos = ShadowDialog.getLatestDialog();
        ((EditText) alunos.findViewById(R.id.EditBox)).setText(aluno);
        escolhe(alunos.findViewById(R.id.List), aluno);
        // The duration, the category and the vehicle are each picked from the dialog that is
        // showing at that moment, so the order of these calls matters.
        escolhe(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "50");
        escolhe(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "B");
        escolhe(ShadowDialog.getLatestDialog().findViewById(R.id.List), "XYZ9K87");
    }

    @Test
    public void aulaSemAgendaECriadaNoServidorESalvaNaAgenda() throws Exception {
        MainMenuActivity menu = entraNoMenu();
        // while the server works on it, the menu is not held and no lesson opens yet
        synchronized (servidor) {
            pedeAulaSemAgenda(menu, "Maria");
            // With the request still unanswered, the menu has started no screen.
            assertNull(proximaTela(menu));
        }

        // Once the block ends, the test waits for the confirmation screen. The server must have
        // given the lesson id 5003, and the local agendas file must hold that id.
        espera(() -> ConfirmaAulaActivity.class.getName().equals(proximaTela(menu)));
        assertEquals(Long.valueOf(5003), application.aula.getId());
        assertEquals("33333333333", application.aula.getCandidato().getCpf());
        assertTrue(JsonUtils.loadJsonAgendas(application).contains("\"id_agenda_aula\":\"5003\""));
    }

    @Test
    public void alunoComTresAulasPendentesHojeNaoGanhaOutra() throws Exception {
        MainMenuActivity menu = entraNoMenu();
        // The second lesson of the day is marked as pending sending and saved under ids 9001, 9002
        // and 9003. Those three saves are the three pending lessons of its student.
        Aula pendente = application.aulas.get(1);
        pendente.setEnvio_pendente(true);
        for (long id = 9001; id <= 9003; id++) {
            pendente.setId(id);
            pendente.adicionarAulaBanco(application);
        }

        pedeAulaSemAgenda(menu, pendente.getCandidato().getNome());
        // The request is refused: no screen is started, and the dialog shows the error text built
        // with the student's name.
        assertEquals(null, proximaTela(menu));
        assertEquals(menu.getString(R.string.erro_quantidade_aulas_candidato, pendente.getCandidato().getNome()), mensagemDoDialogo());
    }
}
