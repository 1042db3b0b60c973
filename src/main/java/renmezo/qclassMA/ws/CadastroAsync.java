/*
 * Sends one fingerprint template registration to the web service in the background and shows the
 * raw reply as a toast. The constructor stores the fields, doInBackground posts them as form
 * parameters to Utilidade.urlWS + "CadastraDigital", and onPostExecute displays and logs the
 * returned string.
 */
package renmezo.qclassMA.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.Utilidade;

public class CadastroAsync extends AsyncTask<String, Void, String> {

    private WebRequest webRequest = new WebRequest();
    private String codigo;
    private String template;
    private String dedo;
    private boolean ehCandidato;
    private Context context;

    @Override
    protected String doInBackground(String... strings) {
        String url = Utilidade.urlWS + "CadastraDigital";

        HashMap<String, String> params = new HashMap<>();
        params.put("codigo", codigo);
        params.put("template", template);
        params.put("dedo", dedo);
        // The parameters are all strings, so the flag is sent as the literal text "true" or
        // "false".
        params.put("ehCandidato", ehCandidato ? "true" : "false");

        // 20-second timeout; whether HTTPS is used follows the global Utilidade.usaHTTPS setting.
        return webRequest.makeWebServiceCall(url, WebRequest.POSTRequest, params, 20000, Utilidade.usaHTTPS);
    }

    @Override
    protected void onPostExecute(String resultado) {
        // The reply is displayed and logged as it is; this task passes no result back to its
        // caller.
        Toast.makeText(context, "Retorno: "+resultado, Toast.LENGTH_SHORT).show();
        CrashLog.d("Daysoft", "Retorno Digital: "+resultado );
    }


    public CadastroAsync(String codigo, String template, String dedo, boolean ehCandidato, Context context) {
        this.codigo = codigo;
        this.template = template;
        this.dedo = dedo;
        this.ehCandidato = ehCandidato;
        this.context = context;
    }

    private class ClientProtocolException extends Throwable {
    }
}
