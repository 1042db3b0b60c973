package renmezo.qclassMA;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ArmazenamentoS3;
import servidor.Telemetria;
import servidor.ServidorEscola;

/**
 * The README's start command: runs the app under Robolectric as Android would (the application class,
 * then the manifest's launcher activity and each activity it starts) and prints the screen it reaches.
 * Not a test: surefire's default run leaves it out; `mvn test -Dtest=Inicio` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void inicia() throws Exception {
        // the stand-ins of the school's server and of the video bucket, and the device's clock on the real date
        new ServidorEscola(new File("stubs/servidor/dados.json"), new File("target/servidor")).inicia(ServidorEscola.PORTA);
        new ArmazenamentoS3(new File("target/s3")).inicia(ArmazenamentoS3.PORTA);
        new Telemetria(java.util.Arrays.asList("CL\n", "SD1\n"));
        renmezo.qclassMA.util.Utilidade.enderecoDispositivos = "127.0.0.1";
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // the user grants every permission the app asks for
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> classe = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(classe, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Tela: " + activity.getClass().getName());
        imprimeTextos(activity.getWindow().getDecorView());
    }

    private static void imprimeTextos(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimeTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
