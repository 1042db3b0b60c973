/*
 * Checks that pending lessons and their files leave the phone, whether sending is triggered by
 * logging in again or by the menu's send card, and that videos go to a local FTP server when the
 * server data supplies one. A helper runs and finishes lesson 5002 to create a pending record and
 * its GPX file. Each test waits for the record and file to disappear locally and reappear on the
 * test server.
 */
package renmezo.qclassMA.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.activity.LoginActivity;
import renmezo.qclassMA.activity.MainMenuActivity;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.fragment.AulaFragment;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.Utilidade;
import servidor.ServidorFtp;

@RunWith(RobolectricTestRunner.class)
public class SincronizaDadosAsyncTest extends TesteComServidor {

    /** Maria's lesson, run and finished through the lesson's own methods: pending, with its GPX file. */
    private File aulaTerminada() {
        // If no lesson in the schedule has id 5002, aula stays null and the calls below fail, so
        // the helper depends on the test server's schedule containing that lesson.
        Aula aula = null;
        for (Aula daAgenda : application.aulas) {
            if (daAgenda.getId() == 5002) aula = daAgenda;
        }
        AulaFragment fragment = AulaFragment.newInstance(application, null);
        fragment.dispositivosController = new DispositivosController(application);
        // This file-name prefix is the one the returned GPX path is built from, so the two must
        // stay the same.
        fragment.dispositivosController.setNomeArquivos("20261218_5002");
        aula.setAulaFragment(fragment);
        aula.setStartedBeforeTime(false);
        aula.iniciarAula(application);
        // With an odometer of 1000 at the start and 1012 at the end, the login test expects
        // km_final to arrive on the server as "1012".
        aula.setKm_inicial(1000);
        aula.setKm_final(1012);
        aula.terminarAula(application);
        return new File(Utilidade.getDiretorioPadrao(application), "20261218_5002.xml");
    }

    @Test
    public void loginEnviaAsAulasPendentesESeusArquivos() throws Exception {
        entraNoMenu();
        File gpx = aulaTerminada();
        assertTrue(gpx.exists());

        // The session is already open from entraNoMenu; logging in again is what triggers sending
        // the pending lesson.
        LoginActivity login = entra(LOGIN, SENHA);
        // The wait covers three things: the server received lesson 5002, the GPX file left the
        // phone, and the login screen started its next activity.
        espera(() -> servidor.aulasRecebidas.containsKey("5002") && !gpx.exists() && shadowOf(login).peekNextStartedActivity() != null);

        assertEquals("1012", servidor.aulasRecebidas.get("5002").getString("km_final"));
        // An empty local lesson table shows the record was removed once it had been sent.
        assertTrue(Aula.getAulaDb(application).isEmpty());
        assertTrue(new File(servidor.getArquivos(), gpx.getName()).exists());
        assertFalse(gpx.exists());
    }

    @Test
    public void botaoEnviarDoMenuEnviaAsAulasPendentes() throws Exception {
        MainMenuActivity menu = entraNoMenu();
        File gpx = aulaTerminada();
        // The main looper's clock is moved 2 s forward before the tap, with the menu and the
        // finished lesson already in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toque(menu.findViewById(R.id.main_menu_cardview_sincroniza_dados));
        espera(() -> Aula.getAulaDb(application).isEmpty() && !gpx.exists());

        assertEquals("1", servidor.aulasRecebidas.get("5002").getString("resultado"));
        assertTrue(new File(servidor.getArquivos(), gpx.getName()).exists());
    }

    @Test
    public void videosVaoParaOFtpLocalDaAutoescola() throws Exception {
        // These three entries in the server's dados_banco give the phone an FTP address on
        // localhost, with the user and password that the ServidorFtp below accepts.
        servidor.getDados().getJSONObject("dados_banco").put("ftp_local", "127.0.0.1:" + ServidorFtp.PORTA)
                .put("ftp_local_usuario", "autoescola").put("ftp_local_senha", "videos");
        // The FTP server's root is the same folder the test server uses for its files, so uploads
        // can be checked there; the finally block stops it.
        ServidorFtp ftp = new ServidorFtp(servidor.getArquivos(), "autoescola", "videos", ServidorFtp.PORTA).inicia();
        try {
            MainMenuActivity menu = entraNoMenu();
            String pastaVideos = Utilidade.getDiretorioPadrao(application);
            // the server already holds the first video: the phone drops its copy and sends the others
            File jaNoServidor = new File(pastaVideos, "20261218_5002_1.mp4");
            Files.write(jaNoServidor.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            // The one-byte copy already on the server differs in size from the phone's 8-byte
            // file, so a size of 1 afterwards shows it was not overwritten.
            Files.write(new File(servidor.getArquivos(), jaNoServidor.getName()).toPath(), new byte[]{1});
            for (int i = 2; i <= 3; i++) {
                // Video i has i*8 bytes, so videos 2 and 3 have 16 and 24 bytes and each upload
                // can be told apart by its length.
                Files.write(new File(pastaVideos, "20261218_5002_" + i + ".mp4").toPath(), new byte[i * 8]);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            toque(menu.findViewById(R.id.main_menu_cardview_sincroniza_dados));

            espera(() -> new File(servidor.getArquivos(), "20261218_5002_3.mp4").length() == 24);
            assertEquals(16, new File(servidor.getArquivos(), "20261218_5002_2.mp4").length());
            assertEquals(1, new File(servidor.getArquivos(), jaNoServidor.getName()).length());
            // Every local .mp4 must be gone, including the one that was never uploaded because the
            // server already had it.
            espera(() -> new File(pastaVideos).list((dir, nome) -> nome.endsWith(".mp4")).length == 0);
        } finally {
            ftp.para();
        }
    }
}
