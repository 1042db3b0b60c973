/*
 * Runs EnviaArquivosAsync on the thread-pool executor against files placed in the app's default
 * directory, then waits on their effects: camera originals reduced, videos uploaded to a local
 * bucket and removed, recorder .avi files joined with their .3gp audio, and a failed upload shown
 * on the menu. Each test creates its inputs with ffmpeg or raw bytes, starts the task, and waits
 * with the inherited espera before asserting.
 */
package renmezo.qclassMA.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import renmezo.qclassMA.R;
import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.activity.MainMenuActivity;
import renmezo.qclassMA.util.Utilidade;
import servidor.ArmazenamentoS3;

@RunWith(RobolectricTestRunner.class)
public class EnviaArquivosAsyncTest extends TesteComServidor {

    @Test
    public void videoOriginalDaCameraEReduzidoAntesDoEnvio() throws Exception {
        File original = new File(Utilidade.getDiretorioPadrao(application), "original_20261218_5002_1.mp4");
        // ffmpeg writes a one-second 640x480 test pattern at 15 frames per second; waitFor
        // returning 0 confirms the file exists before the task starts.
        Process gravacao = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=640x480:rate=15",
                "-pix_fmt", "yuv420p", original.getAbsolutePath()).redirectErrorStream(true).start();
        assertEquals(0, gravacao.waitFor());

        new EnviaArquivosAsync(application).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The reduced copy is expected under the same name without the original_ prefix.
        File reduzido = new File(Utilidade.getDiretorioPadrao(application), "20261218_5002_1.mp4");
        // The original disappearing is the signal that the task has finished with it, so the size
        // check only runs after that.
        espera(() -> !original.exists());
        assertTrue(reduzido.length() > 0);
    }

    @Test
    public void videoDaAulaVaiParaOBucketESaiDoAparelho() throws Exception {
        // A local bucket server is started on ArmazenamentoS3.PORTA with storage in a fresh
        // temporary folder; the finally block stops it even when an assertion fails.
        ArmazenamentoS3 s3 = new ArmazenamentoS3(pasta.newFolder("s3")).inicia(ArmazenamentoS3.PORTA);
        try {
            File video = new File(Utilidade.getDiretorioPadrao(application), "20261218_5002_1.mp4");
            // Eight bytes are enough, because the test compares the uploaded object byte for byte
            // with what was written.
            byte[] conteudo = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
            Files.write(video.toPath(), conteudo);

            new EnviaArquivosAsync(application).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            espera(() -> !video.exists());
            // The object must be in the qclass-videos bucket under the file's own name.
            assertArrayEquals(conteudo, Files.readAllBytes(s3.objeto("qclass-videos", video.getName()).toPath()));
        } finally {
            s3.para();
        }
    }

    @Test
    public void videoAviDoGravadorEJuntadoAoAudio3gp() throws Exception {
        String pasta = Utilidade.getDiretorioPadrao(application);
        // Two lessons give two .avi and .3gp pairs, so the test covers a task that handles more
        // than one pair in a single run.
        for (String aula : new String[]{"20261218_5002", "20261218_5003"}) {
            assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x240:rate=10",
                    new File(pasta, aula + "_v.avi").getAbsolutePath()).start().waitFor());
            assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=1", "-c:a", "aac",
                    new File(pasta, aula + ".3gp").getAbsolutePath()).start().waitFor());
        }

        new EnviaArquivosAsync(application).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // both pairs are joined, and the .avi and .3gp of each leave the phone
        espera(() -> new File(pasta, "20261218_5003_v.mp4").length() > 0 && !new File(pasta, "20261218_5003.3gp").exists());
        // The wait only covered lesson 5003, so the 5002 output is checked separately here.
        assertTrue(new File(pasta, "20261218_5002_v.mp4").length() > 0);
        // An empty array means no .avi or .3gp file is left in the folder for either lesson.
        assertArrayEquals(new String[0], new File(pasta).list((dir, nome) -> nome.endsWith(".avi") || nome.endsWith(".3gp")));
    }

    @Test
    public void falhaNoEnvioDoVideoApareceNoMenu() throws Exception {
        MainMenuActivity menu = entraNoMenu();
        // a name of its own: the SDK retries the refused upload later, when another test's bucket may be listening
        Files.write(new File(Utilidade.getDiretorioPadrao(application), "20261218_5004_1.mp4").toPath(), new byte[]{0, 0, 0, 24});

        // the bucket cannot be reached
        new EnviaArquivosAsync(application).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // No bucket is started in this test, so the upload is refused and the test waits for the
        // menu's error view to become visible.
        espera(() -> menu.findViewById(R.id.main_menu_aulas_envio_erro).getVisibility() == View.VISIBLE);
    }
}
