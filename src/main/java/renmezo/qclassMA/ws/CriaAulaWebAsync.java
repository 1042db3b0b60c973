/*
 * Creates a lesson on the remote service in the background with an OkHttp POST. doInBackground
 * builds a JSON body from the student, vehicle, hours and category given to the constructor, plus
 * the CFC and logged-in instructor held by the application object. It authenticates with the user
 * name and password saved in the loginPrefs preferences and stores the returned id in idAula. A
 * 400 reply leaves its text in mensagemErro. After the task completes, the caller reads the
 * outcome through getId, getMensagemErro and statusCriacao.
 */
package renmezo.qclassMA.ws;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.util.Utilidade;

public class CriaAulaWebAsync extends AsyncTask<Void, Void, Void> {

    public boolean status = true;
    public long idAula;
    private DaysoftDetran application;
    private int veiculoId;
    private int alunoId;
    private String cargaHoraria;
    private String categoria;
    private Activity activity;
    private String mensagemErro;

    public CriaAulaWebAsync(DaysoftDetran application, Activity activity, int alunoId, String cargaHoraria, int veiculoId, String categoria, Long id) {
        this.application = application;
        this.activity = activity;
        this.cargaHoraria = cargaHoraria;
        this.veiculoId = veiculoId;
        this.alunoId = alunoId;
        this.categoria = categoria;
        // Starts from the id passed in, so getId returns that value unchanged when the server
        // sends no new id.
        this.idAula = id;
        this.mensagemErro = "";
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {

            // Connect, write and read timeouts are all 45 seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(45, TimeUnit.SECONDS)
                    .writeTimeout(45, TimeUnit.SECONDS)
                    .readTimeout(45, TimeUnit.SECONDS)
                    .build();

            // The JSON is assembled by hand, and every value, numeric ids included, is sent as a
            // quoted string, for example {"aluno_id":"7",...,"categoria":"B"}.
            String dados = "{\"aluno_id\":\"" + alunoId
                    + "\",\"cfc_id\":\"" + application.cfc
                    + "\",\"veiculo_id\":\"" + veiculoId
                    + "\",\"instrutor_id\":\"" + this.application.instrutorLogado.getId_instrutor()
                    + "\",\"carga_horaria\":\"" + cargaHoraria
                    + "\",\"categoria\":\"" + categoria + "\"}";

            RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), dados);

            SharedPreferences sharedPreferences = this.activity.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
            String username = sharedPreferences.getString("username", "");
            String password = sharedPreferences.getString("password", "");

            // The credentials are URL-encoded and appended after "&", which relies on
            // Utilidade.urlCriaAula already holding a query string.
            final Request request = new Request.Builder()
                    .url(Utilidade.urlCriaAula + "&user_name=" + URLEncoder.encode(username, "UTF-8")
                            + "&password=" + URLEncoder.encode(password, "UTF-8"))
                    .post(body)
                    .build();


            Response response = client.newCall(request).execute();

            if (response.code() == 200) {
                JSONObject jObject;
                if (response.body() != null) {
                    jObject = new JSONObject(response.body().string());
                } else {
                    jObject = new JSONObject("");
                }
                // The new lesson id arrives as the string field "id" and is parsed into idAula; a
                // missing field throws JSONException, which the catch below absorbs.
                String id = jObject.getString("id");

                response.close();

                this.idAula = new Long(id);
            }

            if (response.code() == 400) {
                // The error text is kept with its double quotes removed, so a JSON string body
                // "erro" is stored as erro.
                if (response.body() != null) this.mensagemErro = response.body().string().replace("\"", "");
                else this.mensagemErro = "";
                response.close();
            } else {
                throw new Exception();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.status = false;

        return null;
    }


    public boolean statusCriacao() {
        return this.status;
    }

    public long getId() {
        return idAula;
    }

    public String getMensagemErro() {
        return this.mensagemErro;
    }
}
