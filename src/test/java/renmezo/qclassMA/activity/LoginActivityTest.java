package renmezo.qclassMA.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.util.JsonUtils;
import renmezo.qclassMA.util.Utilidade;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends TesteComServidor {

    /** Waits for the login task to end with an alert and answers its message. */
    private String alertaDoLogin(LoginActivity activity) throws InterruptedException {
        // Only a showing appcompat AlertDialog counts, so other dialogs do not end the wait.
        espera(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The alert must replace the menu: no screen may have been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        return mensagemDoDialogo();
    }

    @Test
    public void loginBaixaAAgendaEAbreOMenu() throws Exception {
        LoginActivity activity = entra(LOGIN, SENHA);
        espera(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("Carlos Pereira", application.instrutorLogado.getNome());
        // Two lessons are left to do. The agenda file exists, the student list is cached, and the
        // login is kept under username in loginPrefs.
        assertEquals(2, application.getAulasParaRealizar().size());
        assertTrue(JsonUtils.checkJsonAgendas(application));
        assertTrue(JsonUtils.loadJsonLists(application, "aluno").contains("Maria Souza"));
        assertEquals(LOGIN, activity.getSharedPreferences("loginPrefs", 0).getString("username", ""));
    }

    @Test
    public void camposInvalidosNaoChegamAoServidor() {
        // An empty login stops at the required-field error on the user field.
        LoginActivity activity = entra("", SENHA);
        EditText usuario = activity.findViewById(R.id.user_input);
        assertEquals(activity.getString(R.string.erro_campo_obrigatorio), usuario.getError().toString());

        usuario.setText(LOGIN);
        ((EditText) activity.findViewById(R.id.password_input)).setText("123");
        // taps less than a second apart are ignored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A three-character password gets the invalid-password error, and no instructor is set.
        activity.findViewById(R.id.login_button).performClick();
        EditText senha = activity.findViewById(R.id.password_input);
        assertEquals(activity.getString(R.string.error_invalid_password), senha.getError().toString());
        assertNull(application.instrutorLogado);
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidor() throws Exception {
        // The server's own rejection text is shown unchanged.
        assertEquals("Usuário ou senha inválidos", alertaDoLogin(entra(LOGIN, "654321")));
    }

    @Test
    public void servidorForaDoArMostraErroDeConexao() throws Exception {
        // Stopping the server first makes the request fail, and that failure produces the
        // connection error text.
        servidor.para();
        LoginActivity activity = entra(LOGIN, SENHA);
        assertEquals(activity.getString(R.string.erro_conexao_servidor), alertaDoLogin(activity));
    }

    @Test
    public void versaoAntigaPedeAtualizacaoObrigatoria() throws Exception {
        // Raising the server's minimum version to 2.0 makes the app's version count as old.
        servidor.getDados().put("versao_minima", "2.0");
        assertTrue(alertaDoLogin(entra(LOGIN, SENHA)).startsWith("Atualização obrigatória"));
    }

    @Test
    public void fusoHorarioDiferenteDoServidorBloqueiaOLogin() throws Exception {
        // This overrides the America/Fortaleza zone set by the base class, so the device's zone no
        // longer matches the server's.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        LoginActivity activity = entra(LOGIN, SENHA);
        assertEquals(activity.getString(R.string.confirmar_horario_fuso_horario), alertaDoLogin(activity));
    }

    @Test
    public void politicaDePrivacidadeAbreNumDialogo() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.politica_privacidade).performClick();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web_politica_privacidade);
        // The privacy policy opens in a WebView inside a dialog, which must have loaded some URL.
        assertNotNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loginBaixaOFirmwareNovoDaCaixaEApagaOAntigo() throws Exception {
        byte[] firmware = {1, 2, 3, 4, 5};
        // The server offers firmware 21.run while the device's updates folder holds 19.run. After
        // login, the new file must match byte for byte and the old one must be gone.
        Files.write(new File(servidor.getFirmware(), "21.run").toPath(), firmware);
        File antigo = new File(Utilidade.getDiretorioAtualizacoes(application), "19.run");
        Files.write(antigo.toPath(), new byte[]{9});

        LoginActivity activity = entra(LOGIN, SENHA);
        espera(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertArrayEquals(firmware, Files.readAllBytes(new File(Utilidade.getDiretorioAtualizacoes(application), "21.run").toPath()));
        assertFalse(antigo.exists());
    }
}
