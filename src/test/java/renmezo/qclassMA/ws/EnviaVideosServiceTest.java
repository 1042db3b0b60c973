/*
 * Checks that starting MainActivity launches EnviaVideosService, and that the service then keeps
 * creating new EnviaArquivosAsync tasks. The started intent is used to build and start the service
 * under Robolectric, and the test waits until two distinct tasks have finished.
 */
package renmezo.qclassMA.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EnviaVideosServiceTest extends TesteComServidor {

    @Test
    public void inicioLigaOEnvioEmSegundoPlanoQueSeRepete() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent servico = shadowOf(application).getNextStartedService();
        // The next started service is read from the application's shadow, so this only passes if
        // MainActivity setup started EnviaVideosService.
        assertEquals(EnviaVideosService.class.getName(), servico.getComponent().getClassName());

        EnviaVideosService service = Robolectric.buildService(EnviaVideosService.class, servico).create().startCommand(0, 1).get();
        // every 5 s, with no lesson open, a sending task runs; once it ends, the next check starts another
        espera(() -> service.mEnviaArquivosAsync != null && service.mEnviaArquivosAsync.getStatus() == AsyncTask.Status.FINISHED);
        // The finished task is kept so that the next wait can tell when the service has replaced
        // it with a new instance.
        EnviaArquivosAsync primeira = service.mEnviaArquivosAsync;
        espera(() -> service.mEnviaArquivosAsync != primeira && service.mEnviaArquivosAsync.getStatus() == AsyncTask.Status.FINISHED);
        assertNotSame(primeira, service.mEnviaArquivosAsync);
        // Destroying the service at the end stops it from starting more tasks after the test.
        service.onDestroy();
    }
}
