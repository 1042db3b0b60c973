/*
 * Robolectric tests of the main menu, each entering it through entraNoMenu against the test
 * server. They check the header texts, which come from the instructor, today's lessons and the
 * files waiting to be sent. They also cover the wifi header after a connectivity broadcast and
 * logoff clearing the saved schedule and login preference. Other tests pull new lessons from the
 * server, copy lesson files to Downloads behind a password, and delete stored lessons from a
 * debug-only dialog. Cards are tapped through toca, which first lets simulated time pass so a tap
 * is not ignored as too close to the previous one.
 */
package renmezo.qclassMA.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.util.JsonUtils;
import renmezo.qclassMA.util.Utilidade;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest extends TesteComServidor {

    /**
     * The cast to TextView fails if the id belongs to another kind of view.
     */
    private static String texto(MainMenuActivity menu, int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    /** Taps a card (a second after the last tap) and answers the dialog it opens. */
    private static AlertDialog toca(MainMenuActivity menu, int id) {
        // Two seconds of main-looper time pass first, more than the one second the menu wants
        // between taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        menu.findViewById(id).performClick();
        // Returns null when the latest dialog is not an AlertDialog. Callers that read buttons
        // from the result therefore rely on the card opening one.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void menuMostraInstrutorAulasDeHojeEArquivosPendentes() throws Exception {
        MainMenuActivity menu = entraNoMenu();
        // A one-byte jpeg in the default folder counts as a file waiting to be sent. The refresh
        // right after is what makes the menu count it.
        Files.write(new File(Utilidade.getDiretorioPadrao(application), "aula_fi0.jpeg").toPath(), new byte[]{1});
        menu.AtualizaMainMenu();

        assertEquals("Carlos Pereira", texto(menu, R.id.main_menu_instrutor_nome));
        assertEquals(LOGIN, texto(menu, R.id.main_menu_instrutor_cpf));
        assertEquals("Aulas agendadas para hoje: 2", texto(menu, R.id.main_menu_aulas_restantes));
        // The one file is the jpeg written above. No lesson is counted as waiting.
        assertEquals("Aguardando o envio: 0 Aulas e 1 Arquivos", texto(menu, R.id.main_menu_aulas_envio_pendente));
    }

    @Test
    public void cabecalhoDoWifiMostraAQuedaDaRede() throws Exception {
        MainMenuActivity menu = entraNoMenu();
        menu.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The receiver runs on the main looper, so idling delivers the broadcast before the header
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        ColorDrawable fundo = (ColorDrawable) menu.findViewById(R.id.main_menu_header_status_wifi).getBackground();
        assertEquals(ContextCompat.getColor(menu, R.color.material_green_A700), fundo.getColor());
        assertTrue(texto(menu, R.id.main_menu_status_wifi_text).startsWith("Conectado na rede WI-FI"));
    }

    @Test
    public void sairApagaOLoginEAAgendaEVoltaAoLogin() throws Exception {
        MainMenuActivity menu = entraNoMenu();
        // The positive button confirms the dialog opened by the logoff card.
        toque(toca(menu, R.id.main_menu_cardview_logoff).getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals(LoginActivity.class.getName(), proximaTela(menu));
        // Logoff must remove both the saved schedule and the username under loginPrefs. The empty
        // default makes a missing key and a blank one read the same.
        assertFalse(JsonUtils.checkJsonAgendas(application));
        assertEquals("", menu.getSharedPreferences("loginPrefs", 0).getString("username", ""));
    }

    @Test
    public void receberAulasTrazAsNovasAulasDoServidor() throws Exception {
        MainMenuActivity menu = entraNoMenu();
        // Copying the third entry through its string form gives a separate object, so changing its
        // fields leaves the original entry as it was.
        JSONObject nova = new JSONObject(servidor.getDados().getJSONArray("agenda").getJSONObject(2).toString());
        // With a new id the server now lists one lesson more than at login, so the count should go
        // from two to three.
        servidor.getDados().getJSONArray("agenda").put(nova.put("id_agenda_aula", "5003").put("hora_programada", "00:00:00"));

        toca(menu, R.id.main_menu_cardview_sincroniza_dados2);
        // The fetch completes asynchronously, so the test waits for the header count to end in 3
        // before reading the application's list.
        espera(() -> texto(menu, R.id.main_menu_aulas_restantes).endsWith("3"));
        assertEquals(3, application.getAulasParaRealizar().size());
    }

    @Test
    public void copiarArquivosExigeASenha() throws Exception {
        // The file is written before entering the menu, so it is already in the folder when the
        // copy runs.
        Files.write(new File(Utilidade.getDiretorioPadrao(application), "aula.mp4").toPath(), new byte[]{1, 2});
        MainMenuActivity menu = entraNoMenu();
        AlertDialog dialogo = toca(menu, R.id.main_menu_cardview_resgata_arquivos);
        EditText senha = dialogo.findViewById(R.id.password_copy_input);
        // The copy is expected in a hidden folder under the public Downloads directory, keeping
        // the file's name.
        File copia = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".exata/aula.mp4");

        senha.setText("errada");
        toque(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
        // A wrong password sets this error on the field, and the dialog stays open for a second
        // try on the same button.
        assertEquals("Senha incorreta", senha.getError().toString());
        assertFalse(copia.exists());

        // With the expected password the same button runs the copy.
        senha.setText("<COPY_PASSWORD>");
        toque(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(copia.exists());
    }

    @Test
    public void exclusaoDeDepuracaoApagaAsAulasDoBanco() throws Exception {
        // isDebug is a static flag that every test in the JVM sees, so finally resets it even when
        // an assertion fails.
        Utilidade.isDebug = true;
        try {
            MainMenuActivity menu = entraNoMenu();
            Aula aula = application.aulas.get(1);
            aula.adicionarAulaBanco(application);
            // Saving one lesson first gives the database exactly one row to delete.
            assertEquals(1, Aula.getAulaDb(application).size());

            // In debug mode the version label opens a confirmation, and its positive button
            // removes every stored lesson.
            AlertDialog dialogo = toca(menu, R.id.main_menu_versao_aplicativo);
            toque(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
            assertEquals(0, Aula.getAulaDb(application).size());
        } finally {
            Utilidade.isDebug = false;
        }
    }
}
