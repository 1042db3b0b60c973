/*
 * Robolectric tests of the launch screen. The first test checks that startup asks for runtime
 * permissions, the camera among them, and moves to the login screen only after the permission
 * result reports them granted. The second test saves a schedule fetched from the test server and
 * then stops that server. It also grants every permission in the manifest, then checks that launch
 * restores the session offline from the saved schedule.
 */
package renmezo.qclassMA.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;

import renmezo.qclassMA.TesteComServidor;
import renmezo.qclassMA.util.JsonUtils;
import renmezo.qclassMA.util.Utilidade;
import renmezo.qclassMA.ws.WebRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TesteComServidor {

    @Test
    public void inicioPedePermissoesEAbreOLoginQuandoConcedidas() {
        // setup() takes the activity through create, start and resume, so the permission request
        // made during startup is already recorded on its shadow.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest pedido = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(pedido.requestedPermissions).contains(android.Manifest.permission.CAMERA));
        // While the request is pending no screen is started, so login has to wait for the result.
        assertNull(proximaTela(activity));

        // the user grants every permission asked
        shadowOf(application).grantPermissions(pedido.requestedPermissions);
        // The results array must have one entry per requested name, each PERMISSION_GRANTED,
        // matching what the platform callback would pass.
        int[] concedidas = new int[pedido.requestedPermissions.length];
        Arrays.fill(concedidas, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not answer the request, so the test calls the callback itself with the
        // same request code the activity used.
        activity.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, concedidas);

        assertEquals(LoginActivity.class.getName(), proximaTela(activity));
    }

    @Test
    public void agendaSalvaRestauraASessaoSemRede() throws Exception {
        HashMap<String, String> login = new HashMap<>();
        login.put("login", LOGIN);
        login.put("password", SENHA);
        login.put("v", "1.3.12");
        // Fetches the schedule with the login fields as parameters and saves it under the login,
        // which gives a later start a session to restore without the network.
        JsonUtils.saveJsonAgendas(new WebRequest().makeWebServiceCall(Utilidade.urlWS + "GetHistoricoAula", 2, login, 5000, false), LOGIN, application);
        // With the server stopped, the next start cannot reach it, and that is what should leave
        // the application offline.
        servidor.para();
        // With every declared permission already granted, startup does not wait on a permission
        // request and goes straight on.
        shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), proximaTela(activity));
        assertTrue(application.isOffline());
        // The instructor's name and the two lessons to do can only come from the saved schedule,
        // since the server is down.
        assertEquals("Carlos Pereira", application.instrutorLogado.getNome());
        assertEquals(2, application.getAulasParaRealizar().size());
    }
}
