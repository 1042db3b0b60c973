package renmezo.qclassMA.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import renmezo.qclassMA.activity.MainActivity;
import renmezo.qclassMA.util.Utilidade;

@RunWith(RobolectricTestRunner.class)
public class DaysoftDetranTest {

    /** As on Android, the platform's handler (the one that ends the process) is there before the app starts. */
    @BeforeClass
    public static void tratadorDaPlataforma() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
    }

    /** Stands in for the process exit that ends the restart, so the test can look at what came before it. */
    private static class SaidaImpedida extends SecurityException {
    }

    @Test
    @SuppressWarnings("removal")
    public void falhaNaoTratadaFicaNoLogEReiniciaOApp() throws Exception {
        DaysoftDetran application = (DaysoftDetran) RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager original = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SaidaImpedida();
            }
        });
        try {
            // the handler the app installed at its start gets the crash
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("falha de teste"));
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SaidaImpedida esperada) {
            // the app ends its process after scheduling the restart
        } finally {
            System.setSecurityManager(original);
            Thread.setDefaultUncaughtExceptionHandler(anterior);
        }

        ShadowAlarmManager.ScheduledAlarm alarme = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(MainActivity.class.getName(), shadowOf(alarme.operation).getSavedIntent().getComponent().getClassName());
        boolean registrada = false;
        for (File log : new File(Utilidade.getDiretorioPadrao(application)).listFiles()) {
            registrada |= new String(Files.readAllBytes(log.toPath())).contains("falha de teste");
        }
        assertTrue(registrada);
    }
}
