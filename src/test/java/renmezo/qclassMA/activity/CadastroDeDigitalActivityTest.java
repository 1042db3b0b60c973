/*
 * Exercises the fingerprint registration screen, with and without a reader. Without a USB device,
 * a capture keeps waiting, and giving up shows the cleaning message. With a reader attached to the
 * USB shadow and JSGFPLib.arquivoImagem pointing at a raw image, the student's template reaches
 * the server. That template must match one computed by the same SDK from the same image. posicao
 * finds spinner rows by exact text.
 */
package renmezo.qclassMA.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import SecuGen.FDxSDKPro.JSGFPLib;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;

@RunWith(RobolectricTestRunner.class)
public class CadastroDeDigitalActivityTest extends TesteComServidor {

    @Test
    public void semLeitorOCadastroPedeNovaLeitura() throws Exception {
        LoginActivity login = entra(LOGIN, SENHA);
        // Waiting until the login starts its next screen means the login has finished before the
        // registration screen is built directly.
        espera(() -> shadowOf(login).peekNextStartedActivity() != null);
        CadastroDeDigitalActivity activity = Robolectric.buildActivity(CadastroDeDigitalActivity.class).setup().get();

        toque(activity.findViewById(R.id.buttonCapturarCadastro));
        // no SecuGen reader is attached: the app keeps waiting for it, and giving up asks to clean it
        espera(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The first dialog is the waiting message. Its positive button gives up on the reading.
        assertEquals(activity.getString(R.string.aguardando_validacao), mensagemDoDialogo());
        toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Não foi possivel ler os dados biométricos"));
    }

    @Test
    public void digitalDoAlunoLidaNoLeitorECadastradaPeloMenu() throws Exception {
        // a SecuGen reader is attached and granted; the finger's image is a grey gradient
        UsbDevice leitor = Shadow.newInstanceOf(UsbDevice.class);
        // UsbDevice has no public constructor, so the device's name and vendor id are set by
        // reflection on a shadow-built instance.
        ReflectionHelpers.setField(leitor, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(leitor, "mVendorId", 0x1162);
        UsbManager usb = (UsbManager) application.getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(leitor, true);
        byte[] imagem = new byte[300 * 400];
        // Each of the 400 rows of 300 pixels gets row*255/400 plus column/30 before the byte cast.
        // For example, row 200 and column 150 give 127 + 5 = 132.
        for (int i = 0; i < imagem.length; i++) imagem[i] = (byte) (i / 300 * 255 / 400 + i % 300 / 30);
        File arquivo = pasta.newFile("dedo.raw");
        Files.write(arquivo.toPath(), imagem);
        // This static field sends the SDK to the file. The finally block clears it so that later
        // tests in the same JVM do not read this image.
        JSGFPLib.arquivoImagem = arquivo.getAbsolutePath();
        try {
            MainMenuActivity menu = entraNoMenu();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            toque(menu.findViewById(R.id.main_menu_cardview_cadastro_digital));
            CadastroDeDigitalActivity activity = abre(CadastroDeDigitalActivity.class, shadowOf(menu).getNextStartedActivity());
            Spinner tipo = activity.findViewById(R.id.dropdown_tipo);
            tipo.setSelection(posicao(tipo, "Aluno"));
            // Idling lets the type selection run its listener before the student spinner is read.
            shadowOf(Looper.getMainLooper()).idle();
            Spinner aluno = activity.findViewById(R.id.dropdown_candidato);
            aluno.setSelection(posicao(aluno, "Maria Souza"));

            toque(activity.findViewById(R.id.buttonCapturarCadastro));
            espera(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(activity.getString(R.string.biometria_leitura_sucesso_moto_otg), mensagemDoDialogo());
            toque(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
            // The test waits until the server has received at least one fingerprint.
            espera(() -> !servidor.digitais.isEmpty());

            // The expected template comes from running the same SDK on the same image into an
            // 800-byte buffer, so the assertion follows whatever that SDK produces.
            JSGFPLib sdk = new JSGFPLib(usb);
            sdk.OpenDevice();
            byte[] template = new byte[800];
            sdk.CreateTemplate(imagem, template, true);
            assertEquals("Maria Souza", servidor.digitais.get(0).get("codigo"));
            assertEquals("true", servidor.digitais.get(0).get("ehCandidato"));
            assertEquals(Base64.encodeToString(template, Base64.NO_WRAP), servidor.digitais.get(0).get("template"));
        } finally {
            JSGFPLib.arquivoImagem = null;
        }
    }

    /**
     * Matches each item's toString exactly and throws an AssertionError when no item matches.
     */
    private static int posicao(Spinner lista, String texto) {
        for (int i = 0; i < lista.getCount(); i++) {
            if (texto.equals(lista.getItemAtPosition(i).toString())) return i;
        }
        // Failing here, rather than returning -1, keeps setSelection from being called with a
        // position that does not exist.
        throw new AssertionError(texto + " não está na lista");
    }
}
