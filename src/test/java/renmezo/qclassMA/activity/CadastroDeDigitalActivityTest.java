package renmezo.qclassMA.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.ws.CadastroAsync;

@RunWith(RobolectricTestRunner.class)
public class CadastroDeDigitalActivityTest extends TesteComServidor {

    @Test
    public void semLeitorOCadastroPedeNovaLeitura() throws Exception {
        LoginActivity login = entra(LOGIN, SENHA);
        espera(() -> shadowOf(login).peekNextStartedActivity() != null);
        CadastroDeDigitalActivity activity = Robolectric.buildActivity(CadastroDeDigitalActivity.class).setup().get();

        toque(activity.findViewById(R.id.buttonCapturarCadastro));
        // no SecuGen reader is attached: the app keeps waiting for it, and giving up asks to clean it
        espera(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.aguardando_validacao), mensagemDoDialogo());
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Não foi possivel ler os dados biométricos"));
    }

    @Test
    public void digitalLidaEEnviadaAoServidor() throws Exception {
        byte[] template = {0x46, 0x4d, 0x52, 0, (byte) 0xff, 0x10};
        new CadastroAsync("Carlos Pereira", Base64.encodeToString(template, Base64.NO_WRAP), "2", false, application).execute();
        espera(() -> !servidor.digitais.isEmpty());

        assertEquals("2", servidor.digitais.get(0).get("dedo"));
        assertEquals("false", servidor.digitais.get(0).get("ehCandidato"));
        assertEquals(Base64.encodeToString(template, Base64.NO_WRAP), servidor.digitais.get(0).get("template"));
    }
}
