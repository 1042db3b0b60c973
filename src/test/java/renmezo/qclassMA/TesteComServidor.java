package renmezo.qclassMA;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import renmezo.qclassMA.app.DaysoftDetran;
import servidor.ServidorEscola;

/**
 * Base of the job tests: the school's server stand-in on 127.0.0.1 with a fresh copy of its data
 * file, the device's automatic date and time on in the server's time zone.
 */
public abstract class TesteComServidor {

    public static final String LOGIN = "22222222222";
    public static final String SENHA = "123456";

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    protected ServidorEscola servidor;
    protected DaysoftDetran application;
    private TimeZone fusoOriginal;

    @Before
    public void iniciaServidor() throws Exception {
        servidor = new ServidorEscola(new File("stubs/servidor/dados.json"), pasta.newFolder("servidor")).inicia(ServidorEscola.PORTA);
        application = (DaysoftDetran) RuntimeEnvironment.getApplication();
        // the device's clock reads the real date, as on a phone
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Settings.Global.putInt(application.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        fusoOriginal = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Fortaleza"));
    }

    @After
    public void paraServidor() {
        servidor.para();
        TimeZone.setDefault(fusoOriginal);
    }

    /** The text of the dialog shown last. */
    public static String mensagemDoDialogo() {
        android.app.Dialog dialogo = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView mensagem = dialogo.findViewById(android.R.id.message);
        return mensagem.getText().toString();
    }

    /** Runs the main looper until the condition holds (background tasks run meanwhile), 30 s at most. */
    public static void espera(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 30000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("condição não atingida em 30 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
