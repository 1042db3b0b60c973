package renmezo.qclassMA.valid;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.BiometriaAula;
import renmezo.qclassMA.util.Utilidade;

// classe utilizada para realiza a lógica da validação da aula
// a foto capturada é enviada ao servidor e, caso necessário, a foto ou fotos são marcadas para nova captura
public class Validation extends AsyncTask<String, Integer, Void> { // classe deve abstrair trabalho em segundo plano

    /*          STATUS FOTOS                     */
    public static final int SUCESSO_VALIDACAO = 0;
    public static final int DEDO_VERDE = 6;
    public static final int ERRO_TIPO = 1;
    public static final int ERRO_CANDIDATO = 2;
    public static final int SEM_CAPTURA = 3;
    public static final int ERRO_PROFISSIONAL = 4;
    public static final int ERRO_FOTO = 5;

    public static final int CANDIDATO_N_RECONHECIDO = 8;
    public static final int PROFISSIONAL_N_RECONHECIDO = 9;
    public static final int ERRO_VERIFICACAO = 98;
    public static final int ERRO_FACE = 12;
    /**
     * The negative codes are request or save failures. ERRO_SALVAR_CANDIDATO and
     * ERRO_SALVAR_PROFISSIONAL trigger a retake of that person's photo.
     */
    public static final int ERRO_SALVAR_CANDIDATO = -7;
    public static final int ERRO_SALVAR_PROFISSIONAL = -8;
    private String nomeArquivos;
    private String tipo;
    private DaysoftDetran application;
    public static final int CFC_N_DEFINIDO = -1; // erro na criação do objeto cfc ao tentar se fazer uma requisição à api
    public static final int CFC_N_ENCONTRADO = -2; // a api não encontrou o cfc informado
    public static final int IDAGENDA_N_DEFINIDO = -3; // erro na criação do objeto aula ao tentar se fazer uma requisição à api
    public static final int FOTO_N_DEFINIDA = -4; // nenhuma das fotos foram definidas ao tentar se fazer uma requisição à api
    public static final int HORA_CANDIDATO_N_DEFINIDA = -5; // nehnhuma das horas dos arquivos foram  definidas ao tentar se fazer uma requisição à api
    public static final int HORA_PROFISSIONAL_N_DEFINIDA = -6;
    public static final int ERRO_REQUISIÇÃO = -10;
    private int nErros; // contador de erros
    private boolean validando; // fica falso depois de processar a resposta do servidor
    private String textResponse; // texto da resposta do servidor, para exibir ao usuario

    /**
     * validando starts as true and only becomes false at the end of doInBackground. nErros counts
     * the single retakes queued by this instance.
     */
    public Validation(DaysoftDetran application, String tipo, String nomeArquivos) {
        this.application = application;
        this.tipo = tipo;
        this.nomeArquivos = nomeArquivos;
        this.validando = true;
        this.textResponse = "";
        this.nErros = 0;
    }


    @Override
    protected Void doInBackground(String... params) {

        String dataHoraProfissional;
        String dataHoraCandidato;
        File arquivoCandidato;
        File arquivoProfissional;

        // O tipo da verificação (instrutor ou aluno) define qual arquivo de imagem é enviado
        switch (tipo) {
            case "instrutor":
                arquivoCandidato = null;
                // The ".jpeg" name is tried first. If that file does not exist, the ".jpg" name is
                // used, whether or not that file exists either.
                arquivoProfissional = new File(Utilidade.getDiretorioPadrao(application.getApplicationContext()) + nomeArquivos + "_fi0.jpeg");
                if (!arquivoProfissional.exists()) {
                    arquivoProfissional = new File(Utilidade.getDiretorioPadrao(application.getApplicationContext()) + nomeArquivos + "_fi0.jpg");
                }
                // Only the instructor timestamp is filled here. The request then sends
                // dataHoraProfissional and fotoProfissional, because the part names depend on
                // which value is empty or null.
                dataHoraProfissional = Utilidade.retornaUnixTimestamp();
                dataHoraCandidato = "";
                break;
            case "aluno":
                arquivoCandidato = new File(Utilidade.getDiretorioPadrao(application.getApplicationContext()) + nomeArquivos + "_fa0.jpeg");
                if (!arquivoCandidato.exists()) {
                    arquivoCandidato = new File(Utilidade.getDiretorioPadrao(application.getApplicationContext()) + nomeArquivos + "_fa0.jpg");
                }
                // Only the student timestamp is filled here, so the request sends
                // dataHoraCandidato and fotoCandidato.
                dataHoraCandidato = Utilidade.retornaUnixTimestamp();
                arquivoProfissional = null;
                dataHoraProfissional = "";
                break;
            // With an unknown tipo, both files stay null, and the request is still built from
            // them.
            default:
                arquivoProfissional = null;
                dataHoraProfissional = "";
                arquivoCandidato = null;
                dataHoraCandidato = "";
                Log.d("Validação Valid", "Erro na identificação se aluno ou instrutor");
                break;
        }

        // inicializando a conexão com o time out de 45 segundos em cada uma das verificações
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS).build();


        // informando os parâmetros da API necessários para configurar a requisição
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("idAgenda", String.valueOf(application.aula.getId()))
                .addFormDataPart("cfc", String.valueOf(application.cfc))
                .addFormDataPart(dataHoraProfissional == "" ? "dataHoraCandidato" : "dataHoraProfissional", dataHoraProfissional == "" ? dataHoraCandidato : dataHoraProfissional)
                .addFormDataPart(arquivoProfissional == null ? "fotoCandidato" : "fotoProfissional", arquivoProfissional == null ? arquivoCandidato.getName() : arquivoProfissional.getName(), RequestBody.create(MediaType.parse("application; charset=utf-8"),
                arquivoProfissional == null ? arquivoCandidato : arquivoProfissional))
                .build();


        // configurando a requisição em si
        Request request = new Request.Builder()
                .url(Utilidade.urlWS +"ValidaHashMa")
                .post(requestBody)
                .build();

        JSONObject jsonObject = null;
        // This starts as ERRO_REQUISIÇÃO, so a failed call or unreadable response keeps it and
        // falls into the default branch. That branch asks for a recapture based on tipo.
        int status = ERRO_REQUISIÇÃO;
        try {
            // This blocks the background thread for up to 45 seconds per phase, which is
            // acceptable here because doInBackground does not run on the UI thread.
            Response response = client.newCall(request).execute();// chamada síncrona: bloqueia até receber a resposta ou falhar
            //obtém response da api (caso não seja nula) e define a resposta
            if(response.body() != null){
                jsonObject = new JSONObject(response.body().string());
            }else{
                jsonObject = new JSONObject("");
            }
            // Both "text" and "code" must be present. "code" arrives as a string and is parsed
            // into one of the status constants above.
            textResponse = jsonObject.getString("text");
            status = Integer.parseInt(jsonObject.getString("code"));
            response.close();
        } catch (IOException | JSONException e) {
            // A failure to resolve the host is reported as having no internet, so the user does
            // not see the raw exception text.
            if (e.toString().contains("able to resolve host")) {
                textResponse = "Sem conexão com a internet.";
            } else {
                textResponse = "Erro de conexão com o servidor  " + e.toString().substring(Math.min(33, e.toString().length()));
            }
            e.printStackTrace();
        }


        switch (status) { // analisa a resposta vinda do servidor
            case SUCESSO_VALIDACAO:
                // On success, the method returns early with an empty textResponse and nothing
                // queued for recapture. A time gap that is too large turns the success into a
                // retake of both photos.
                if(verificaTempoFotos()){
                    validando = false;
                    textResponse = "";
                    return null;
                }else{
                    textResponse = "A diferença entre a validação da foto do instrutor e do aluno deve ser menor que 5 minutos";
                    fotoAmbosNovamente();
                }
                break;
            case ERRO_PROFISSIONAL:
            case ERRO_SALVAR_PROFISSIONAL:
                fotoInstrutorNovamente();
                break;
            case ERRO_TIPO:
                fotoAmbosNovamente();
                break;
            case ERRO_CANDIDATO:
            case SEM_CAPTURA:
            case ERRO_SALVAR_CANDIDATO:
                fotoAlunoNovamente();
                break;
            case DEDO_VERDE:
                fotoAmbosNovamente();
                break;
            case CANDIDATO_N_RECONHECIDO:
                fotoAlunoNovamente();
                break;
            case PROFISSIONAL_N_RECONHECIDO:
                fotoInstrutorNovamente();
                break;
            // Any other code, including ERRO_REQUISIÇÃO and the negative request errors, triggers
            // a retake matching the photo that was just sent.
            default:// demais códigos: recaptura conforme o tipo
                if("instrutor".equals(tipo)){
                    fotoInstrutorNovamente();
                }else if("aluno".equals(tipo)){
                    fotoAlunoNovamente();
                }else{
                    fotoAmbosNovamente();
                }
                break;
        }

        // Callers poll getValidando to learn that the server response has been fully handled and
        // the queue updated.
        validando = false;//seta para falso para acessarmos getValidando
        return null;
    }

    private void fotoAlunoNovamente(){
        // Inserting at index 0 puts the retake ahead of any step already queued, so it becomes the
        // next step.
        application.aula.requisitosBiometriaAula.add(0,BiometriaAula.BIO_FOTO_ALUNO);
        nErros+=1;
    }

    private void fotoInstrutorNovamente(){
        // Inserted at the front so the instructor retake runs next.
        application.aula.requisitosBiometriaAula.add(0,BiometriaAula.BIO_FOTO_INSTRUTOR);
        nErros+=1;
    }

    /**
     * Both codes go in at index 0, so the instructor retake ends up ahead of the student retake.
     * Unlike the single retakes, this one does not increase nErros.
     */
    private void fotoAmbosNovamente(){
        application.aula.requisitosBiometriaAula.add(0,BiometriaAula.BIO_FOTO_ALUNO);
        application.aula.requisitosBiometriaAula.add(0,BiometriaAula.BIO_FOTO_INSTRUTOR);
    }

    public boolean getValidando() {
        return validando;
    }

    public String getTextResponse() {
        return textResponse;
    }

    public void setTextResponse(String textResponse) {
        this.textResponse = textResponse;
    }

    public int getNErros() {
        return nErros;
    }

    private boolean verificaTempoFotos(){ // informa se a diferença entre a captura do instrutor e do aluno está dentro do permitido
        String aluno = "";
        String instrutor = "";
        // If several captures of the same role are of origin BIO_ORIGEM_ENTRADA, the last one in
        // the list decides the time used.
        for(BiometriaAula biomAula: this.application.aula.biometriasAula){
            int origem = biomAula.getCodigo_origem();

            if(!biomAula.getIs_aluno() && origem == BiometriaAula.BIO_ORIGEM_ENTRADA){
                instrutor = biomAula.getData_captura();
            }else if(biomAula.getIs_aluno() && origem == BiometriaAula.BIO_ORIGEM_ENTRADA){
                aluno = biomAula.getData_captura();
            }
        }
        // When either capture time is missing, there is nothing to compare, and the method returns
        // true.
        if(aluno != "" && instrutor != ""){
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            long diferencaEmMinutos = 0;
            // A diferença será em milisegundos, logo transformo os milisegundos em minutos para fazer a verificação
            try{
                long diferenca = Math.abs(sdf.parse(aluno).getTime() - sdf.parse(instrutor).getTime());
                diferencaEmMinutos =TimeUnit.MILLISECONDS.toMinutes(diferenca);
            }catch (Exception e) {
                Log.d("Transformação da data","deu erro");
            }
            // Minutes are truncated before comparing. For example, 4 min 59 s becomes 4 and is
            // accepted, while 5 min 0 s becomes 5 and is rejected, whichever photo came first. If
            // parsing fails, the difference stays 0 and the pair is accepted.
            if(diferencaEmMinutos > 4){
                return false;
            }
        }
        return  true;
    }




}
