/*
 * Rebuilds the application's in-memory catalogue and lesson history from a locally stored agenda
 * JSON document, writing everything into fields and lists held by the DaysoftDetran instance.
 * repopularSistema loads the document and runs populaDadosBanco, which fills environment settings
 * and the reference lists (event types, vehicles, kits, equipment, biometric records, students,
 * instructors), then populaDadosAula, which turns each student's lesson array into Aula objects
 * linked to those lists. The order matters because lesson parsing resolves ids through the
 * application's busca lookups over lists filled in the first phase. The private helpers reach the
 * application through one static field set by the public entry points. Nested failures are printed
 * and rethrown as JSONException messages naming the stage that failed.
 */
package renmezo.qclassMA.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.Candidato;
import renmezo.qclassMA.domain.Comportamento;
import renmezo.qclassMA.domain.ComportamentoAula;
import renmezo.qclassMA.domain.ConteudoProgramatico;
import renmezo.qclassMA.domain.ConteudoProgramaticoAula;
import renmezo.qclassMA.domain.DadosBiometricos;
import renmezo.qclassMA.domain.Equipamento;
import renmezo.qclassMA.domain.Evento;
import renmezo.qclassMA.domain.EventoAula;
import renmezo.qclassMA.domain.Falta;
import renmezo.qclassMA.domain.FaltaAula;
import renmezo.qclassMA.domain.Infracao;
import renmezo.qclassMA.domain.InfracaoAula;
import renmezo.qclassMA.domain.Instrutor;
import renmezo.qclassMA.domain.KitEquipamento;
import renmezo.qclassMA.domain.TipoEvento;
import renmezo.qclassMA.domain.Veiculo;

public class GeradorConteudo {

    private final static String TAG = "GeradorConteudo";
    /**
     * Shared by every private populate helper and assigned at the start of populaDadosBanco and
     * populaDadosAula, so the helpers work only after one of those has run; a later call with a
     * different application replaces the target for all helpers.
     */
    private static DaysoftDetran application;

    /**
     * Entry point for rebuilding state from the stored agenda file; it does nothing when JsonUtils
     * reports that the file is absent. Any exception from either parsing phase, the database read
     * or the object refresh is caught here, reported through tratarExceptionCrashlytics, and
     * leaves the application marked as not offline.
     */
    public static void repopularSistema(DaysoftDetran application) {
        CrashLog.d(TAG, "repopularSistema");
        if (JsonUtils.checkJsonAgendas(application.getApplicationContext())) {
            CrashLog.d(TAG, "arquivo de agendas existe");
            try {
                // The file is read once into a single string that both phases parse independently.
                String jsonDados = JsonUtils.loadJsonAgendas(application.getApplicationContext());
                GeradorConteudo.populaDadosBanco(jsonDados, application);
                GeradorConteudo.populaDadosAula(jsonDados, application);
                // Offline mode is switched on only after both phases finished without throwing; if
                // the database read or the refresh below fails, the catch switches it back off.
                application.setOffline(true);

                // The refresh of lesson objects runs only when this database query returns at
                // least one Aula; with an empty result the objects built from the JSON are left as
                // they are.
                List<Aula> aulasAux = Aula.getAulaDb(application);
                CrashLog.w(TAG, "Quantidade de aulas no banco: " + aulasAux.size());

                if (aulasAux.size() > 0) {
                    CrashLog.e(TAG, "atualizaObjetosAula");
                    application.atualizaObjetosAula();
                }
            } catch (Exception err) {
                DaysoftDetran.tratarExceptionCrashlytics("GeradorConteudo erro ao repopular sistema", err);
                application.setOffline(false);
            }
        }
    }

    /**
     * Fills environment settings and reference lists from the dados_banco object. The evento,
     * veiculo, kit_equipamento and instrutor sections are required: when absent or not a JSON
     * object a JSONException is thrown and the method stops, with the lists handled before that
     * point already replaced. The equipamento, dados_biometricos and aluno sections are optional
     * and skipped when missing. Must run before populaDadosAula, whose lookups depend on the lists
     * filled here.
     */
    public static void populaDadosBanco(String json, DaysoftDetran application) throws JSONException {

        GeradorConteudo.application = application;

        JSONObject jsonListaDadosBanco;
        try {
            // Text that is not JSON, or a missing or non-object dados_banco, ends here with one
            // generic JSONException; the original cause is only printed.
            jsonListaDadosBanco = new JSONObject(json).getJSONObject("dados_banco");
            if (jsonListaDadosBanco == null) {
                throw new JSONException("dados_banco é nulo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaDadosBanco - Ocorreu um erro recebendo os dados do sistema, favor tentar novamente");
        }

        // variaveis de ambientes
        try {
            // Each setting is copied only when its key exists, so an absent key keeps whatever
            // value the application already held. A present key with the wrong type, for example
            // cfc holding non-numeric text, makes getInt throw, and the catch below reports it as
            // a single environment-variables error.
            if (jsonListaDadosBanco.has("cfc")) {
                application.cfc = jsonListaDadosBanco.getInt("cfc");
                FirebaseCrashlytics.getInstance().setCustomKey("CFC", application.cfc);
            }
            if (jsonListaDadosBanco.has("uf")) {
                application.uf = jsonListaDadosBanco.getString("uf");
            }
            if (jsonListaDadosBanco.has("timezone")) {
                application.timezone = jsonListaDadosBanco.getString("timezone");
            }
            if (jsonListaDadosBanco.has("horario_diurno_inicio")) {
                application.horario_diurno_inicio = jsonListaDadosBanco.getString("horario_diurno_inicio");
            }
            if (jsonListaDadosBanco.has("horario_diurno_fim")) {
                application.horario_diurno_fim = jsonListaDadosBanco.getString("horario_diurno_fim");
            }
            if (jsonListaDadosBanco.has("intervalo_aulas")) {
                // The value is read twice, once for the log line and once for the assignment; both
                // use getInt, so a non-integer value fails at the log line already.
                CrashLog.d("Valida", "validaIntervaloEntreAulas: " + jsonListaDadosBanco.getInt("intervalo_aulas"));
                application.tempoIntervaloEntreAulas = jsonListaDadosBanco.getInt("intervalo_aulas");
            }
            if (jsonListaDadosBanco.has("validaHorario")) {
                CrashLog.d("Valida", "validaHorario: " + (jsonListaDadosBanco.getInt("validaHorario") == 1));
                // Only the integer 1 sets validaHorario to true; any other number, such as 0 or 2,
                // sets it to false.
                application.validaHorario = (jsonListaDadosBanco.getInt("validaHorario") == 1);
            }
            if (jsonListaDadosBanco.has("biometriaFacialCategoria")) {
                CrashLog.d("biometria", "biometriaFacial: " + jsonListaDadosBanco.getString("biometriaFacialCategoria"));
                application.biometriaFacial = jsonListaDadosBanco.getString("biometriaFacialCategoria");
            }
            if (jsonListaDadosBanco.has("biometriaDigitalCategoria")) {
                CrashLog.d("biometria", "biometriaDigital: " + jsonListaDadosBanco.getString("biometriaDigitalCategoria"));
                application.biometriaDigital = jsonListaDadosBanco.getString("biometriaDigitalCategoria");
            }
            if (jsonListaDadosBanco.has("arquivosCopiaveis")) {
                application.arquivosCopiaveis = jsonListaDadosBanco.getString("arquivosCopiaveis");
            }
            // The FTP location, user and password are copied as given; only ftp_local is consulted
            // below.
            if (jsonListaDadosBanco.has("ftp_local")) {
                application.ftp_local = jsonListaDadosBanco.getString("ftp_local");
            }
            if (jsonListaDadosBanco.has("ftp_local_usuario")) {
                application.ftp_local_usuario = jsonListaDadosBanco.getString("ftp_local_usuario");
            }
            if (jsonListaDadosBanco.has("ftp_local_senha")) {
                application.ftp_local_senha = jsonListaDadosBanco.getString("ftp_local_senha");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("PopulaDadosBanco - Ocorreu um erro ao acessar as variáveis de ambiente do sistema");
        }

        // enviaVideosLocal becomes true only when ftp_local is not blank and arquivosCopiaveis
        // contains the text mp4 anywhere; a blank ftp_local gives false whatever arquivosCopiaveis
        // holds. This runs after the settings block, so it sees values from this document, or
        // earlier values when the keys were absent.
        if (!(application.ftp_local.trim().isEmpty())) {
            application.enviaVideosLocal = application.arquivosCopiaveis.contains("mp4");
            Log.d("SyncFile", "application.enviaVideosLocal: " + application.enviaVideosLocal);
        } else {
            application.enviaVideosLocal = false;
        }

        // evento
        JSONObject jsonListaEvento;
        try {
            // The instanceof test rejects a present value that is not an object, such as an array
            // or JSON null, and treats it the same as a missing key.
            if (jsonListaDadosBanco.has("evento") && (jsonListaDadosBanco.get("evento") instanceof JSONObject)) {
                jsonListaEvento = jsonListaDadosBanco.getJSONObject("evento");
            } else {
                throw new JSONException("dados_banco não contem evento");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("PopulaDadosBanco - Ocorreu um erro ao ler o objeto evento de dados_banco");
        }

        // popula todos os eventos (avaliação, infrações, comportamento, conteudo programatico e etc.)
        try {
            // Clears and rebuilds the shared eventos and tipoEventos lists from all catalogue
            // sections; a failure inside is rethrown here with a generic message.
            populaTodosEventos(jsonListaEvento);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("PopulaDadosBanco - Ocorreu um erro ao popular todos os eventos");
        }

        // veiculo
        JSONObject jsonVeiculos;
        try {
            // Vehicles are required: an absent section throws, and the catch rewraps that as an
            // access error for veiculo.
            if (jsonListaDadosBanco.has("veiculo") && (jsonListaDadosBanco.get("veiculo") instanceof JSONObject)) {
                jsonVeiculos = jsonListaDadosBanco.getJSONObject("veiculo");
                populaVeiculos(jsonVeiculos);
            } else {
                throw new JSONException("PopulaDadosBanco - Não há Veículos cadastrados!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("PopulaDadosBanco - Exception ao acessar: veiculo");
        }


        // kit-equipamento
        JSONObject jsonKitEquipamento;
        try {
            // Kits must be loaded before equipment, because populaEquipamentos attaches each
            // device to its kit through buscaKitEquipamento and would find nothing in an empty or
            // stale kit list.
            if (jsonListaDadosBanco.has("kit_equipamento") && (jsonListaDadosBanco.get("kit_equipamento") instanceof JSONObject)) {
                jsonKitEquipamento = jsonListaDadosBanco.getJSONObject("kit_equipamento");
                populaKitEquipamento(jsonKitEquipamento);
            } else {
                throw new JSONException("PopulaDadosBanco - Não há Kit-Equipamentos cadastrados!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("PopulaDadosBanco - Exception ao acessar: kit_equipamento");
        }

        //equipamento
        JSONObject jsonEquipamento;
        try {
            // Optional section: without it the equipamentos list is left untouched rather than
            // emptied, since only populaEquipamentos clears it.
            if (jsonListaDadosBanco.has("equipamento") && (jsonListaDadosBanco.get("equipamento") instanceof JSONObject)) {
                jsonEquipamento = jsonListaDadosBanco.getJSONObject("equipamento");
                populaEquipamentos(jsonEquipamento);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("PopulaDadosBanco - Exception ao acessar: equipamento");
        }

        //dados biometricos
        JSONObject jsonDadosBiometricos;
        try {
            // Optional like equipamento; when missing, dadosBiometricos keeps its earlier
            // contents.
            if (jsonListaDadosBanco.has("dados_biometricos") && (jsonListaDadosBanco.get("dados_biometricos") instanceof JSONObject)) {
                jsonDadosBiometricos = jsonListaDadosBanco.getJSONObject("dados_biometricos");
                populaDadosBiometricos(jsonDadosBiometricos);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("PopulaDadosBanco - Exception ao acessar: dados_biometricos");
        }

        //aluno
        JSONObject jsonAluno;
        try {
            // Unlike the other sections, a failure while reading students is only printed and not
            // rethrown, so parsing goes on to instrutor and candidatos may be left partly filled;
            // a missing section leaves the list unchanged.
            if (jsonListaDadosBanco.has("aluno") && (jsonListaDadosBanco.get("aluno") instanceof JSONObject)) {
                jsonAluno = jsonListaDadosBanco.getJSONObject("aluno");
                populaCandidatos(jsonAluno);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //instrutor
        JSONObject jsonInstrutor;
        try {
            // Instructors are required; populaInstrutor also chooses the logged-in instructor.
            if (jsonListaDadosBanco.has("instrutor") && (jsonListaDadosBanco.get("instrutor") instanceof JSONObject)) {
                jsonInstrutor = jsonListaDadosBanco.getJSONObject("instrutor");
                populaInstrutor(jsonInstrutor);
            } else {
                throw new JSONException("PopulaDadosBanco - Não há Instrutores cadastrados!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("PopulaDadosBanco - Exception ao acessar: instrutor");
        }
    }

    /**
     * Rebuilds the event catalogue from the evento object. It clears eventos and tipoEventos once,
     * then each section appends its types to tipoEventos, so the final list holds the types of
     * every section present, in the order below. Missing sections are skipped; a section that is
     * present but malformed aborts the rest with a JSONException naming that section.
     */
    private static void populaTodosEventos(JSONObject json) throws JSONException {
        application.eventos.clear();
        application.tipoEventos.clear();

        //avaliacao
        try {
            // populaEventos clears tipoEventos again by itself, so avaliacao must stay first in
            // this sequence; run later it would discard the types already added by the sections
            // below.
            if (json.has("avaliacao")) {
                populaEventos(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaTodosEventos - Exception ao acessar: avaliacao");
        }

        //infracao
        try {
            // The whole evento object is passed, because populaInfracoes extracts the infracao
            // array itself; only presence is checked here, so a value that is not an array fails
            // inside that helper and is reported as an infracao error.
            if (json.has("infracao")) {
                populaInfracoes(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaTodosEventos - Exception ao acessar: infracao");
        }


        //comportamento
        JSONArray jsonComportamento;
        try {
            if (json.has("comportamento") && (json.get("comportamento") instanceof JSONArray)) {
                jsonComportamento = json.getJSONArray("comportamento");
                populaComportamento(jsonComportamento);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaTodosEventos - Exception ao acessar: comportamento");
        }

        //dados_biometricos_aluno
        JSONArray jsonDadosBiometricosAluno;
        try {
            // Student and instructor biometric event types go through the same generic parser, and
            // both append to eventos and tipoEventos without clearing, relying on the clear at the
            // top of this method.
            if (json.has("dados_biometricos_aluno") && (json.get("dados_biometricos_aluno") instanceof JSONArray)) {
                jsonDadosBiometricosAluno = json.getJSONArray("dados_biometricos_aluno");
                populaEventoGenerico(jsonDadosBiometricosAluno);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaTodosEventos - Exception ao acessar: dados_biometricos_aluno");
        }

        //dados_biometricos_instrutor
        JSONArray jsonDadosBiometricosInstrutor;
        try {
            if (json.has("dados_biometricos_instrutor") && (json.get("dados_biometricos_instrutor") instanceof JSONArray)) {
                jsonDadosBiometricosInstrutor = json.getJSONArray("dados_biometricos_instrutor");
                populaEventoGenerico(jsonDadosBiometricosInstrutor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaTodosEventos - Exception ao acessar: dados_biometricos_instrutor");
        }

        //faltas res_168
        try {
            // As with avaliacao and infracao, the faltas helper receives the parent object and
            // reads its own array.
            if (json.has("faltas")) {
                populaFaltasRes168(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaTodosEventos - Exception ao acessar: faltas");
        }

        //conteudo_programatico
        JSONArray jsonConteudoProgramatico;
        try {
            // Program content items go into their own conteudoProgramatico list and into
            // tipoEventos, but not into eventos.
            if (json.has("conteudo_programatico") && (json.get("conteudo_programatico") instanceof JSONArray)) {
                jsonConteudoProgramatico = json.getJSONArray("conteudo_programatico");
                populaConteudoProgramatico(jsonConteudoProgramatico);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaTodosEventos - Exception ao acessar: conteudo_programatico");
        }

    }

    /**
     * Builds the lesson history from dados_aula. A document without a dados_aula object returns
     * quietly, leaving application.aulas and candidate histories as they were; with dados_aula
     * present, its aluno object is required. populaDadosBanco must have run first so the student,
     * instructor, vehicle and event lookups can resolve ids.
     */
    public static void populaDadosAula(String json, DaysoftDetran application) throws JSONException {

        GeradorConteudo.application = application;

        JSONObject jsonListaDadosAula;
        try {
            JSONObject jsonDados = new JSONObject(json);
            if (jsonDados.has("dados_aula") && (jsonDados.get("dados_aula") instanceof JSONObject)) {
                jsonListaDadosAula = jsonDados.getJSONObject("dados_aula");
            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaDadosAula - Ocorreu um erro recebendo os dados do sistema, json está incompleto!");
        }

        JSONObject jsonAula;
        try {
            if (jsonListaDadosAula.has("aluno") && (jsonListaDadosAula.get("aluno") instanceof JSONObject)) {
                jsonAula = jsonListaDadosAula.getJSONObject("aluno");
                populaHistorico(jsonAula);
            } else {
                throw new JSONException("populaDadosAula - Não há Aulas neste Json!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaDadosAula - Erro ao processar o json de histórico de aulas!");
        }
    }


    /**
     * Walks dados_aula.aluno, whose keys are student ids and whose values are arrays of lesson
     * objects. For each lesson it builds an Aula, links instructor, vehicle and student, attaches
     * recorded events and, when a resultado object exists, the outcome data, then adds it to the
     * student's history and to application.aulas, which is cleared first. A non-numeric key fails
     * in Integer.valueOf with a NumberFormatException, which none of the JSONException catches in
     * this class intercept.
     */
    private static void populaHistorico(JSONObject json) throws JSONException {

        application.aulas.clear();
        Iterator<String> iterKey = json.keys();
        String key, data_hora_formatada;

        while (iterKey.hasNext()) {
            key = iterKey.next();
            // The cast assumes every value is an array; any other value throws ClassCastException
            // rather than JSONException. The student found for this key receives every lesson of
            // the array in its history.
            JSONArray jsonArrayAula = (JSONArray) json.get(key);
            Candidato candidato = application.buscaCandidato(key);
            Aula aula;
            for (int i = 0; i < jsonArrayAula.length(); i++) {
                JSONObject jsonObject;
                try {
                    jsonObject = (JSONObject) jsonArrayAula.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new JSONException("populaHistorico - Não foi possível resgatar o valor de json deste objeto aula, value:" + jsonArrayAula.get(i));
                }
                // The mere presence of the resultado key marks the lesson as having a result; the
                // same flag decides below whether outcome fields are read.
                Boolean boolResultado = jsonObject.has("resultado");

                String data_hora_programada;
                data_hora_programada = jsonObject.getString("data_hora_programada");

                // Drops the last three characters of the scheduled timestamp, so a value ending in
                // 14:30:00 ends in 14:30 after this step. A value shorter than three characters
                // throws, and the exception is rethrown with the lesson id in its message.
                try {
                    data_hora_formatada = data_hora_programada.substring(0, data_hora_programada.length() - 3);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    throw new IndexOutOfBoundsException("populaHistorico - Ocorreu um erro ao formatar data_hora_programada '" + data_hora_programada + "' da Aula ID: " + Long.valueOf(jsonObject.getString("id_agenda_aula")));
                }

                try {
                    // Ids, workload, instructor and vehicle ids arrive as strings and are
                    // converted with valueOf; non-numeric text raises NumberFormatException, which
                    // the JSONException catch below does not intercept. A missing required key,
                    // such as turno or categoria, throws JSONException and is rewrapped with the
                    // whole lesson JSON.
                    aula = new Aula(Long.valueOf(jsonObject.getString("id_agenda_aula")),
                            data_hora_formatada, jsonObject.getString("turno"), jsonObject.getString("via_aula"),
                            Integer.valueOf(jsonObject.getString("carga_horaria")), jsonObject.getString("ind_fora_sede"),
                            jsonObject.getString("plano_aula_id"), boolResultado, Integer.valueOf(jsonObject.getString("instrutor_id")),
                            Integer.valueOf(jsonObject.getString("veiculo_id")));
                    if (jsonObject.has("ordem")) {
                        aula.setOrdem(jsonObject.getInt("ordem"));
                    }
                    if (jsonObject.has("faltas")) {
                        aula.setFaltas(jsonObject.getString("faltas"));
                    }
                    aula.setTipo_aula(jsonObject.getString("categoria"));
                    // biometria is a presence flag: any value under that key sets it true.
                    aula.setBiometria(jsonObject.has("biometria"));
                    aula.setInstrutor(application.buscaInstrutor(jsonObject.getString("instrutor_id")));
                    aula.setVeiculo(application.buscaVeiculo(jsonObject.getString("veiculo_id")));
                    aula.setCandidato(candidato);
                    aula.setCandidato_id(Integer.valueOf(key));
                    // The lesson number is the 1-based position in the student's array, so the
                    // document's order defines numbering: the third element becomes lesson 3.
                    aula.setNumero_aula(i + 1);
                    aula.setModelo_aula_nome(jsonObject.getString("modelo_aula_nome"));
                    aula.setUnscheduled("false");
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new JSONException("populaHistorico - Não foi possivel executar o construtor da aula, json: " + jsonObject.toString());
                }


                //EVENTOS DA AULA
                try {
                    // Events are attached after instructor, vehicle and student are linked and
                    // before the outcome fields are read; a failure is rewrapped with the lesson
                    // id.
                    populaEventosAula(jsonObject, aula);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new JSONException("populaHistorico - Ocorreu um erro ao popular eventos da aula, ID: " + aula.getId());
                }

                try {
                    // Once resultado exists, data_inicio, data_fim, observacao, situacao and
                    // justificativa must all be present or the lesson fails with a JSONException;
                    // only duracao is optional.
                    if (boolResultado) {
                        JSONObject jsonResultadoAula = jsonObject.getJSONObject("resultado");
                        aula.setDataHoraInicio(jsonResultadoAula.getString("data_inicio"));
                        aula.setDataHoraFinal(jsonResultadoAula.getString("data_fim"));
                        aula.setObservacao(jsonResultadoAula.getString("observacao"));
                        aula.setSituacao(jsonResultadoAula.getString("situacao"));
                        aula.setJustificativa(jsonResultadoAula.getString("justificativa"));
                        if (jsonResultadoAula.has("duracao")) {
                            aula.setDuracao(jsonResultadoAula.getString("duracao"));
                        }

                        //km_inicial e km_final
                        try {
                            // Odometer readings arrive as strings; if either is not an integer,
                            // both are replaced by the fixed values 1 and 10 and the error is
                            // logged, so the lesson still loads. If km_inicial parses but km_final
                            // does not, the value already set for km_inicial is overwritten as
                            // well.
                            aula.setKm_inicial(Integer.valueOf(jsonResultadoAula.getString("km_inicial")));
                            aula.setKm_final(Integer.valueOf(jsonResultadoAula.getString("km_final")));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Log.e("GeradorConteudo", "Erro ao formatar KM_INICIAL OU FINAL DA AULA: dados:" + aula.getId() + " " + jsonResultadoAula.toString());
                            aula.setKm_inicial(1);
                            aula.setKm_final(10);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new JSONException("populaHistorico - Ocorreu um erro setar dados da aula realizada, ID: " + aula.getId());
                }
                // The same Aula object is added both to the student's history and to
                // application.aulas.
                candidato.getHistoricoAula().add(aula);
                // When several lessons of one student carry aula_do_dia, the last one in array
                // order becomes the current lesson and sets the lesson date.
                if (jsonObject.has("aula_do_dia")) {
                    candidato.setAulaAtual(aula);
                    candidato.setData_aula(aula.getData_hora_programada());
                }
                application.aulas.add(aula);
            }
        }
    }


    /**
     * Turns a lesson's eventos object into absences, evaluation events, covered and not-covered
     * program content, behaviours and infractions on the Aula, resolving each evento_id through
     * the catalogue lists filled by populaTodosEventos. A lesson without an eventos object gets
     * nothing added. Each subsection is optional, but a present one with a bad element aborts with
     * a JSONException naming the lesson id and that subsection's JSON. The arrays start as empty
     * JSONArrays because the catch blocks print them, which Java only allows for definitely
     * assigned variables.
     */
    private static void populaEventosAula(JSONObject jsonObject, Aula aula) throws JSONException {
        JSONObject jsonEventosAula;
        JSONArray jsonArrayFaltas = new JSONArray();
        JSONArray jsonArrayEventos = new JSONArray();
        JSONArray jsonArrayConteudoNaoAbordado = new JSONArray();
        JSONArray jsonArrayConteudo = new JSONArray();
        JSONArray jsonArrayComportamento = new JSONArray();
        JSONArray jsonArrayInfracao = new JSONArray();

        try {
            if (jsonObject.has("eventos") && (jsonObject.get("eventos") instanceof JSONObject)) {
                jsonEventosAula = jsonObject.getJSONObject("eventos");
            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaEventosAula - Ocorreu um erro processando o json de eventos da aula, ID: " + aula.getId() + " JSON: " + jsonObject.toString());
        }

        try {
            if (jsonEventosAula.has("faltas") && (jsonEventosAula.get("faltas") instanceof JSONArray)) {
                jsonArrayFaltas = jsonEventosAula.getJSONArray("faltas");
                for (int x = 0; x < jsonArrayFaltas.length(); x++) {
                    // Each absence entry links a catalogue Falta found by evento_id, together with
                    // the entry's timestamp and the lesson id it carries.
                    JSONObject objetoFalta = (JSONObject) jsonArrayFaltas.get(x);
                    FaltaAula faltaAula = new FaltaAula(objetoFalta.getString("data_hora"), application.buscaFaltaID(objetoFalta.getString("evento_id")), Long.valueOf(objetoFalta.getString("agenda_aula_id")));
                    aula.getFaltasAula().add(faltaAula);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaEventosAula - Ocorreu um erro processando o json de eventos da aula, ID: " + aula.getId() + " JSON: " + jsonArrayFaltas.toString());
        }

        try {
            if (jsonEventosAula.has("avaliacao") && (jsonEventosAula.get("avaliacao") instanceof JSONArray)) {
                jsonArrayEventos = jsonEventosAula.getJSONArray("avaliacao");
                for (int x = 0; x < jsonArrayEventos.length(); x++) {
                    JSONObject objetoEvento = (JSONObject) jsonArrayEventos.get(x);
                    Evento evento = new Evento();
                    if (objetoEvento.getString("evento_id") != null) {
                        evento = application.buscaEventoID(objetoEvento.getString("evento_id"));
                    } else if (objetoEvento.getString("tipo_evento_id") != null) {
                        TipoEvento tipoTemp = application.buscaTipoEvento(objetoEvento.getString("tipo_evento_id"));
                        if (tipoTemp != null) {
                            List<Evento> temp = tipoTemp.getEvento();
                            if (temp != null) {
                                evento = temp.get(temp.size() - 1);
                            }
                        }
                    }
                    // The event type is looked up separately from tipo_evento_id, so each
                    // evaluation entry needs tipo_evento_id, data_hora and agenda_aula_id as well
                    // as evento_id.
                    EventoAula eventoAula = new EventoAula(application.buscaTipoEvento(objetoEvento.getString("tipo_evento_id")),
                            evento, objetoEvento.getString("data_hora"), Long.valueOf(objetoEvento.getString("agenda_aula_id")));
                    // An entry whose data_hora reads as the text null is marked as not deletable.
                    if (objetoEvento.getString("data_hora").contentEquals("null")) {
                        eventoAula.setDeletavel(false);
                    }
                    aula.getEventos().add(eventoAula);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaEventosAula - Ocorreu um erro processando o json de avaliacao da aula, ID: " + aula.getId() + " JSON: " + jsonArrayEventos.toString());
        }

        try {
            if (jsonEventosAula.has("conteudo_programatico_n_abordado") && (jsonEventosAula.get("conteudo_programatico_n_abordado") instanceof JSONArray)) {
                jsonArrayConteudoNaoAbordado = jsonEventosAula.getJSONArray("conteudo_programatico_n_abordado");
                for (int x = 0; x < jsonArrayConteudoNaoAbordado.length(); x++) {
                    // Not-covered content is a plain array of id strings, not objects; each
                    // becomes an unchecked ConteudoProgramaticoAula with an empty timestamp and
                    // the lesson's own id_agenda_aula.
                    String conteudo = jsonArrayConteudoNaoAbordado.getString(x);
                    aula.getConteudoProgramaticoNa().add(new ConteudoProgramaticoAula(application.buscaConteudoProgramatico(conteudo), "", Long.valueOf(jsonObject.getString("id_agenda_aula")), false));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaEventosAula - Ocorreu um erro processando o json de conteudo_programatico_n_abordado da aula, ID: " + aula.getId() + " JSON: " + jsonArrayConteudoNaoAbordado.toString());
        }

        try {
            if (jsonEventosAula.has("conteudo_programatico") && (jsonEventosAula.get("conteudo_programatico") instanceof JSONArray)) {
                jsonArrayConteudo = jsonEventosAula.getJSONArray("conteudo_programatico");
                for (int x = 0; x < jsonArrayConteudo.length(); x++) {
                    JSONObject objetoEvento = (JSONObject) jsonArrayConteudo.get(x);
                    // Covered content objects carry their own timestamp and lesson id; the checked
                    // flag is true whenever the key exists, whatever its value.
                    aula.getConteudoProgramatico().add(new ConteudoProgramaticoAula(application.buscaConteudoProgramatico(objetoEvento.getString("evento_id")),
                            objetoEvento.getString("data_hora"), Long.valueOf(objetoEvento.getString("agenda_aula_id")),
                            objetoEvento.has("checked")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaEventosAula - Ocorreu um erro processando o json de conteudo_programatico da aula, ID: " + aula.getId() + " JSON: " + jsonArrayConteudo.toString());
        }


        try {
            if (jsonEventosAula.has("comportamento") && (jsonEventosAula.get("comportamento") instanceof JSONArray)) {
                jsonArrayComportamento = jsonEventosAula.getJSONArray("comportamento");
                for (int x = 0; x < jsonArrayComportamento.length(); x++) {
                    JSONObject objetoComportamento = (JSONObject) jsonArrayComportamento.get(x);
                    // Behaviours resolve through buscaComportamento, so they rely on the
                    // comportamento catalogue section loaded by populaTodosEventos.
                    aula.getComportamentos().add(new ComportamentoAula(objetoComportamento.getString("data_hora"), application.buscaComportamento(objetoComportamento.getString("evento_id")),
                            Long.valueOf(objetoComportamento.getString("agenda_aula_id"))));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaEventosAula - Ocorreu um erro processando o json de comportamento da aula, ID: " + aula.getId() + " JSON: " + jsonArrayComportamento.toString());
        }

        try {
            if (jsonEventosAula.has("infracao") && (jsonEventosAula.get("infracao") instanceof JSONArray) && (jsonEventosAula.has("infracao"))) {
                jsonArrayInfracao = jsonEventosAula.getJSONArray("infracao");
                for (int x = 0; x < jsonArrayInfracao.length(); x++) {
                    JSONObject objetoInfracao = (JSONObject) jsonArrayInfracao.get(x);
                    InfracaoAula infracaoAula = new InfracaoAula(application.buscaInfracaoID(objetoInfracao.getString("evento_id")),
                            objetoInfracao.getString("data_hora"), Long.valueOf(objetoInfracao.getString("agenda_aula_id")));
                    // justificativa is read only when abono is present, and then it is required;
                    // an abono entry without justificativa aborts the infraction subsection.
                    if (objetoInfracao.has("abono")) {
                        infracaoAula.setAbono(true);
                        infracaoAula.setJustificativa(objetoInfracao.getString("justificativa"));
                    }
                    aula.getInfracoes().add(infracaoAula);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new JSONException("populaEventosAula - Ocorreu um erro processando o json de infracao da aula, ID: " + aula.getId() + " JSON: " + jsonArrayInfracao.toString());
        }

    }


    /**
     * Rebuilds conteudoProgramatico from an array of groups, each holding a tipo_evento object and
     * an evento array; groups lacking either key are skipped. Each item goes both into the flat
     * list and into its group's TipoEvento, and the group is appended to tipoEventos, which this
     * method does not clear.
     */
    private static void populaConteudoProgramatico(JSONArray jsonArrayConteudoProgramatico) throws JSONException {
        CrashLog.v("populaConteudoProgramatico", "Iniciou");
        JSONObject objetoTipoEvento;
        JSONArray objetoEvento;
        application.conteudoProgramatico.clear();

        for (int i = 0; i < jsonArrayConteudoProgramatico.length(); i++) {
            JSONObject json = (JSONObject) jsonArrayConteudoProgramatico.get(i);

            if (json.has("tipo_evento") && (json.has("evento"))) {

                objetoTipoEvento = json.getJSONObject("tipo_evento");
                objetoEvento = json.getJSONArray("evento");

                TipoEvento tipoEvento = new TipoEvento(objetoTipoEvento.getString("id_tipo_evento"), objetoTipoEvento.getString("codigo"), objetoTipoEvento.getString("descricao"), objetoTipoEvento.getString("categoria_habilitacao"));

                for (int x = 0; x < objetoEvento.length(); x++) {
                    // objetoTipoEvento is reused for each item; the group's TipoEvento was already
                    // built from it before this overwrite.
                    objetoTipoEvento = (JSONObject) objetoEvento.get(x);
                    ConteudoProgramatico conteudoProgramatico = new ConteudoProgramatico(objetoTipoEvento.getString("id_evento"), objetoTipoEvento.getString("codigo"), objetoTipoEvento.getString("descricao"), objetoTipoEvento.getString("tipo_evento_id"));

                    // Each item must have a tipos_evento_obrigatorios array; only its first
                    // element is kept, so [7, 9] stores 7, and an empty array leaves the field
                    // unset.
                    JSONArray obrigatorios = objetoTipoEvento.getJSONArray("tipos_evento_obrigatorios");
                    if (obrigatorios.length() > 0) {
                        conteudoProgramatico.setId_tipo_evento_obrigatorio(obrigatorios.getInt(0));
                    }

                    // visivel is a string flag: exactly "1" means visible, and anything else, such
                    // as "0" or "true", means not visible.
                    conteudoProgramatico.setVisivel(objetoTipoEvento.getString("visivel").equals("1"));
                    application.conteudoProgramatico.add(conteudoProgramatico);
                    tipoEvento.getEvento().add(conteudoProgramatico);
                }
                application.tipoEventos.add(tipoEvento);
            }
        }
        CrashLog.v("populaConteudoProgramatico", "Fim");
    }


    /**
     * Each value of the object, whatever its key, is one biometric record with an id and four dedo
     * fields; the list is cleared first so records from an earlier load do not remain.
     */
    private static void populaDadosBiometricos(JSONObject jsonDadosBiometricosAula) throws JSONException {
        application.dadosBiometricos.clear();
        CrashLog.v("populaDadosBiometricos", "Iniciou");
        JSONObject objeto;
        Iterator iterator = jsonDadosBiometricosAula.keys();
        while (iterator.hasNext()) {
            objeto = (JSONObject) jsonDadosBiometricosAula.get((String) iterator.next());
            DadosBiometricos dadosBiometricos = new DadosBiometricos(objeto.getString("id_dados_biometricos"), objeto.getString("dedo1"), objeto.getString("dedo2"), objeto.getString("dedo3"), objeto.getString("dedo4"));
            application.dadosBiometricos.add(dadosBiometricos);
        }
        CrashLog.v("populaDadosBiometricos", "Terminou");
    }

    /**
     * Each value becomes a KitEquipamento with its numeric id and name; its equipment is attached
     * afterwards by populaEquipamentos.
     */
    private static void populaKitEquipamento(JSONObject jsonKitEquipamento) throws JSONException {
        application.kitEquipamento.clear();
        CrashLog.v("PopulaKitEquipamento", "Iniciou");
        JSONObject objeto;
        Iterator iterator = jsonKitEquipamento.keys();
        while (iterator.hasNext()) {
            objeto = (JSONObject) jsonKitEquipamento.get((String) iterator.next());
            application.kitEquipamento.add(new KitEquipamento(Integer.valueOf(objeto.getString("id_kit_equipamento")), objeto.getString("nome")));
        }
        CrashLog.v("PopulaKitEquipamento", "Terminou");
    }

    /**
     * Builds each device, adds it to equipamentos, then attaches it to the kit whose id matches
     * kit_equipamento_id. A device whose kit is not found stays only in the flat list; the
     * instanceof test also rules out a null lookup result. Ids arrive as strings and go through
     * Integer.valueOf, so non-numeric text throws NumberFormatException.
     */
    private static void populaEquipamentos(JSONObject jsonEquipamentos) throws JSONException {
        CrashLog.v("populaEquipamentos", "Iniciou");
        JSONObject objeto;
        application.equipamentos.clear();
        Iterator iterator = jsonEquipamentos.keys();
        while (iterator.hasNext()) {
            objeto = (JSONObject) jsonEquipamentos.get((String) iterator.next());
            Equipamento equipamento = new Equipamento(Integer.valueOf(objeto.getString("id_equipamento")),
                    objeto.getString("modelo"),
                    objeto.getString("identificador"),
                    objeto.getString("status"),
                    objeto.getString("endereco_conexao"),
                    objeto.getString("password"),
                    objeto.getString("tipo_equipamento"),
                    Integer.valueOf(objeto.getString("tipo_equipamento_id")));
            application.equipamentos.add(equipamento);

            KitEquipamento kit = application.buscaKitEquipamento(objeto.getInt("kit_equipamento_id"));
            if (kit instanceof KitEquipamento) {
                kit.getEquipamentos().add(equipamento);
            }
        }
        CrashLog.v("populaEquipamentos", "Terminou");
    }

    /**
     * Vehicles keep only the numeric kit_equipamento_id rather than a kit reference, so they do
     * not need kits to be loaded first; a missing or non-integer kit id fails the whole veiculo
     * section.
     */
    private static void populaVeiculos(JSONObject jsonVeiculo) throws JSONException {
        CrashLog.v("populaVeiculos", "Iniciou");
        JSONObject objeto;
        application.veiculos.clear();
        Iterator iterator = jsonVeiculo.keys();
        while (iterator.hasNext()) {
            objeto = (JSONObject) jsonVeiculo.get((String) iterator.next());
            Veiculo veiculo = new Veiculo(objeto.getString("veiculo_id"), objeto.getString("placa"), objeto.getString("apelido"),
                    objeto.getString("adaptado"), objeto.getString("auto_escola_id"), objeto.getString("categoria"));
            veiculo.setKit_equipamento_id(objeto.getInt("kit_equipamento_id"));
            application.veiculos.add(veiculo);
        }
        CrashLog.v("populaVeiculos", "Fim");
    }

    /**
     * Rebuilds instrutores and sets instrutorLogado for each instructor flagged logado; if several
     * are flagged, the one iterated last wins, and if none is, instrutorLogado keeps its earlier
     * value. The chosen instructor's CPF is also set as the Crashlytics user id. logado must be a
     * boolean or a true/false string for getBoolean to succeed.
     */
    private static void populaInstrutor(JSONObject jsonInstrutor) throws JSONException {
        application.instrutores.clear();
        CrashLog.v("populaInstrutor", "Iniciou");
        JSONObject objeto;
        Iterator iterator = jsonInstrutor.keys();
        while (iterator.hasNext()) {
            objeto = (JSONObject) jsonInstrutor.get((String) iterator.next());
            Instrutor instrutor = new Instrutor(Integer.parseInt(objeto.getString("id_instrutor")), objeto.getString("nome"),
                    objeto.getString("cpf"), objeto.getString("dados_biometricos_id"),
                    objeto.getBoolean("logado"), objeto.getString("foto"));
            if (objeto.getBoolean("logado")) {
                application.instrutorLogado = instrutor;
                FirebaseCrashlytics.getInstance().setUserId(application.instrutorLogado.getCpf());
            }
            application.instrutores.add(instrutor);
        }
        CrashLog.v("populaInstrutor", "Terminou");
    }

    /**
     * Each value becomes a Candidato; all eight fields read here, codigo included, are required,
     * and one bad entry leaves the list partly filled because populaDadosBanco only prints that
     * error.
     */
    private static void populaCandidatos(JSONObject jsonCandidatos) throws JSONException {
        CrashLog.v("populaCandidatos", "Iniciou");
        application.candidatos.clear();
        JSONObject objeto;
        Iterator iterator = jsonCandidatos.keys();
        while (iterator.hasNext()) {
            objeto = (JSONObject) jsonCandidatos.get((String) iterator.next());
            Candidato candidato = new Candidato(
                    objeto.getString("nome"),
                    objeto.getString("id_aluno"),
                    objeto.getString("cpf"),
                    objeto.getString("foto"),
                    objeto.getString("dados_biometricos_id"),
                    objeto.getString("auto_escola_id"),
                    objeto.getString("plano_aula_nome"));
            candidato.setCodigo(objeto.getString("codigo"));
            application.candidatos.add(candidato);
        }
        CrashLog.v("populaCandidatos", "Fim");
    }


    /**
     * Parses behaviour groups like the content groups, but also fills comportamentosString, a list
     * of descriptions parallel to comportamentos: both are cleared together and appended together,
     * so index i of one matches index i of the other. Each item needs an integer ponto.
     */
    private static void populaComportamento(JSONArray jsonArrayComportamentos) throws JSONException {
        JSONObject objetoTipoEvento;
        JSONArray objetoEvento;

        CrashLog.v("populaComportamento", "Iniciou");
        application.comportamentos.clear();
        application.comportamentosString.clear();
        for (int i = 0; i < jsonArrayComportamentos.length(); i++) {
            JSONObject json = (JSONObject) jsonArrayComportamentos.get(i);

            if (json.has("tipo_evento") && (json.has("evento"))) {

                objetoTipoEvento = json.getJSONObject("tipo_evento");
                objetoEvento = json.getJSONArray("evento");

                TipoEvento tipoEvento = new TipoEvento(objetoTipoEvento.getString("id_tipo_evento"),
                        objetoTipoEvento.getString("codigo"), objetoTipoEvento.getString("descricao"),
                        objetoTipoEvento.getString("categoria_habilitacao"));

                for (int x = 0; x < objetoEvento.length(); x++) {
                    objetoTipoEvento = (JSONObject) objetoEvento.get(x);
                    Comportamento comportamento = new Comportamento(objetoTipoEvento.getString("id_evento"),
                            objetoTipoEvento.getString("codigo"), objetoTipoEvento.getString("descricao"),
                            objetoTipoEvento.getString("tipo_evento_id"), objetoTipoEvento.getInt("ponto"));
                    application.comportamentos.add(comportamento);
                    application.comportamentosString.add(objetoTipoEvento.getString("descricao"));
                    tipoEvento.getEvento().add(comportamento);
                }
                application.tipoEventos.add(tipoEvento);
            }
        }
        CrashLog.v("populaComportamento", "Fim");
    }

    /**
     * Parses event groups into plain Evento items appended to eventos and tipoEventos without
     * clearing either; populaTodosEventos calls it once per biometric section and clears both
     * lists beforehand, so repeated rebuilds do not accumulate.
     */
    private static void populaEventoGenerico(JSONArray jsonArrayEventoGenerico) throws JSONException {
        JSONObject objetoTipoEvento;
        JSONArray objetoEvento;

        CrashLog.v("populaEventoGenerico", "Inicio");
        for (int i = 0; i < jsonArrayEventoGenerico.length(); i++) {
            JSONObject json = (JSONObject) jsonArrayEventoGenerico.get(i);

            if (json.has("tipo_evento") && (json.has("evento"))) {

                objetoTipoEvento = json.getJSONObject("tipo_evento");
                objetoEvento = json.getJSONArray("evento");

                TipoEvento tipoEvento = new TipoEvento(objetoTipoEvento.getString("id_tipo_evento"),
                        objetoTipoEvento.getString("codigo"),
                        objetoTipoEvento.getString("descricao"),
                        objetoTipoEvento.getString("categoria_habilitacao"));

                for (int x = 0; x < objetoEvento.length(); x++) {
                    objetoTipoEvento = (JSONObject) objetoEvento.get(x);
                    Evento eventoItem = new Evento(objetoTipoEvento.getString("id_evento"),
                            objetoTipoEvento.getString("codigo"),
                            objetoTipoEvento.getString("descricao"),
                            objetoTipoEvento.getString("tipo_evento_id"),
                            objetoTipoEvento.getInt("ponto"));
                    application.eventos.add(eventoItem);
                    tipoEvento.getEvento().add(eventoItem);
                }
                application.tipoEventos.add(tipoEvento);
            }
        }
        CrashLog.v("populaEventoGenerico", "Fim");
    }

    /**
     * Receives the parent evento object and reads its infracao array. The type is built without a
     * codigo, and each infraction stores a label taken from the type's descricao: the second part
     * after splitting on " - ", so "A - B" yields "B". A descricao without " - " throws
     * ArrayIndexOutOfBoundsException, which the JSONException handlers do not catch. ponto is
     * passed twice, once as text and once as an int.
     */
    private static void populaInfracoes(JSONObject jsonInfracoes) throws JSONException {
        application.infracoes.clear();
        JSONArray jsonEvento, jsonArrayInfracoes;
        JSONObject objetoTipoEvento;

        CrashLog.v("populaInfracoes", "iniciou popular");
        jsonArrayInfracoes = jsonInfracoes.getJSONArray("infracao");
        for (int i = 0; i < jsonArrayInfracoes.length(); i++) {
            JSONObject json = (JSONObject) jsonArrayInfracoes.get(i);

            if (json.has("tipo_evento") && (json.has("evento"))) {

                objetoTipoEvento = json.getJSONObject("tipo_evento");
                jsonEvento = json.getJSONArray("evento");

                TipoEvento tipoEvento = new TipoEvento(objetoTipoEvento.getString("id_tipo_evento"),
                        objetoTipoEvento.getString("descricao"),
                        objetoTipoEvento.getString("categoria_habilitacao"));

                for (int x = 0; x < jsonEvento.length(); x++) {
                    objetoTipoEvento = (JSONObject) jsonEvento.get(x);
                    Infracao infracao = new Infracao(objetoTipoEvento.getString("id_evento"),
                            objetoTipoEvento.getString("codigo"),
                            objetoTipoEvento.getString("descricao"),
                            objetoTipoEvento.getString("tipo_evento_id"),
                            objetoTipoEvento.getString("ponto"),
                            json.getJSONObject("tipo_evento").getString("descricao").split(" - ")[1],
                            objetoTipoEvento.getInt("ponto"));
                    tipoEvento.getEvento().add(infracao);
                    application.infracoes.add(infracao);
                }
                application.tipoEventos.add(tipoEvento);
            }
        }
        CrashLog.v("populaInfracoes", "terminou popular");
    }

    /**
     * Same shape as populaInfracoes for the faltas array, but each Falta keeps the full type
     * descricao and a visivel flag that is true only for the string "1".
     */
    private static void populaFaltasRes168(JSONObject jsonFaltas) throws JSONException {
        application.faltas.clear();
        JSONArray jsonEvento, jsonArrayFalta;
        JSONObject objetoTipoEvento;

        CrashLog.v("populaFaltasRes168", "iniciou popular");
        jsonArrayFalta = jsonFaltas.getJSONArray("faltas");
        for (int i = 0; i < jsonArrayFalta.length(); i++) {
            JSONObject json = (JSONObject) jsonArrayFalta.get(i);

            if (json.has("tipo_evento") && (json.has("evento"))) {

                objetoTipoEvento = json.getJSONObject("tipo_evento");
                jsonEvento = json.getJSONArray("evento");

                TipoEvento tipoEvento = new TipoEvento(objetoTipoEvento.getString("id_tipo_evento"),
                        objetoTipoEvento.getString("descricao"),
                        objetoTipoEvento.getString("categoria_habilitacao"));

                for (int x = 0; x < jsonEvento.length(); x++) {
                    objetoTipoEvento = (JSONObject) jsonEvento.get(x);
                    Falta falta = new Falta(objetoTipoEvento.getString("id_evento"),
                            objetoTipoEvento.getString("codigo"),
                            objetoTipoEvento.getString("descricao"),
                            objetoTipoEvento.getString("tipo_evento_id"),
                            objetoTipoEvento.getString("ponto"),
                            json.getJSONObject("tipo_evento").getString("descricao"),
                            objetoTipoEvento.getInt("ponto"),
                            objetoTipoEvento.getString("visivel").equals("1"));
                    tipoEvento.getEvento().add(falta);
                    application.faltas.add(falta);
                }
                application.tipoEventos.add(tipoEvento);
            }
        }
        CrashLog.v("populaFaltasRes168", "terminou popular");

    }

    /**
     * Parses avaliacao groups into Evento items with a visivel flag. It clears tipoEventos and
     * tipoEventoAvaliacao, then adds each type to both, so tipoEventoAvaliacao holds only
     * evaluation types while tipoEventos also collects those added by later sections. eventos is
     * not cleared here; populaTodosEventos clears it before this call.
     */
    private static void populaEventos(JSONObject jsonAvaliacoes) throws JSONException {
        application.tipoEventos.clear();
        application.tipoEventoAvaliacao.clear();
        JSONArray jsonEvento, jsonArrayAvaliacao;
        JSONObject objetoTipoEvento;

        CrashLog.v("populaEventos", "iniciou");
        jsonArrayAvaliacao = jsonAvaliacoes.getJSONArray("avaliacao");
        for (int i = 0; i < jsonArrayAvaliacao.length(); i++) {
            JSONObject json = (JSONObject) jsonArrayAvaliacao.get(i);

            if (json.has("tipo_evento") && (json.has("evento"))) {

                objetoTipoEvento = json.getJSONObject("tipo_evento");
                jsonEvento = json.getJSONArray("evento");

                TipoEvento tipoEvento = new TipoEvento(objetoTipoEvento.getString("id_tipo_evento"),
                        objetoTipoEvento.getString("descricao"),
                        objetoTipoEvento.getString("categoria_habilitacao"));

                for (int x = 0; x < jsonEvento.length(); x++) {
                    objetoTipoEvento = (JSONObject) jsonEvento.get(x);
                    Evento evento = new Evento(objetoTipoEvento.getString("id_evento"),
                            objetoTipoEvento.getString("codigo"),
                            objetoTipoEvento.getString("descricao"),
                            objetoTipoEvento.getString("tipo_evento_id"),
                            objetoTipoEvento.getInt("ponto"),
                            objetoTipoEvento.getString("visivel").equals("1"));
                    tipoEvento.getEvento().add(evento);
                    application.eventos.add(evento);
                }
                application.tipoEventos.add(tipoEvento);
                application.tipoEventoAvaliacao.add(tipoEvento);
            }

        }
        CrashLog.v("populaEventos", "terminou");
    }

}
