package renmezo.qclassMA;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import renmezo.qclassMA.activity.LoginActivity;
import renmezo.qclassMA.activity.MainMenuActivity;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.util.Utilidade;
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
        // the car's devices are reached on this machine
        Utilidade.enderecoDispositivos = "127.0.0.1";
        // the phone is on the school's Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the app's sounds play as on a phone (each raw sound is a short clip)
        ShadowMediaPlayer.setMediaInfoProvider(fonte -> new ShadowMediaPlayer.MediaInfo(400, 0));
        fusoOriginal = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Fortaleza"));
    }

    @After
    public void paraServidor() {
        servidor.para();
        TimeZone.setDefault(fusoOriginal);
    }

    /** Types the login and password on the login screen and taps "Entrar". */
    public static LoginActivity entra(String login, String senha) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.user_input)).setText(login);
        ((EditText) activity.findViewById(R.id.password_input)).setText(senha);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    /** Logs in and opens the main menu the login starts. */
    public static MainMenuActivity entraNoMenu() throws InterruptedException {
        LoginActivity login = entra(LOGIN, SENHA);
        espera(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainMenuActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The screen the activity started last, past the system screens (settings) it opened. */
    public static String proximaTela(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) return intent.getComponent().getClassName();
        }
        return null;
    }

    /** Taps a view (a dialog button too, whose listener runs from the main looper). */
    public static void toque(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen of the intent, as Android does, up to the end of its enter animation. */
    public static <T extends Activity> T abre(Class<T> tela, Intent intent) {
        T activity = Robolectric.buildActivity(tela, intent).setup().get();
        activity.onEnterAnimationComplete();
        // a few frames, in which the screen lays out (and a pager adds its pages)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Lays out a list as on a screen and taps the row holding the text. */
    public static void tocaNaLinha(RecyclerView lista, String texto) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 480, 2000);
        for (int i = 0; i < lista.getChildCount(); i++) {
            View linha = lista.getChildAt(i);
            if (textos(linha).contains(texto)) {
                toque(linha);
                return;
            }
        }
        throw new AssertionError("nenhuma linha com " + texto);
    }

    /** Taps the item holding the text in a list (of a dialog, say). */
    public static void escolhe(ListView lista, String texto) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i).toString().contains(texto)) {
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("nenhum item com " + texto);
    }

    /** Every text shown in a view and its children. */
    public static String textos(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(textos(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The text of the dialog shown last. */
    public static String mensagemDoDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        TextView mensagem = dialogo.findViewById(android.R.id.message);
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
