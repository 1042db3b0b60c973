/*
 * Stand-in for the driving school's server (which cannot be had here), written from the app's
 * calls: a small HTTP server on 127.0.0.1 working on its own data file (stubs/servidor/dados.json:
 * instructors with login and password, students, vehicles and their kits, the catalogues and each
 * instructor's daily agenda). It answers the web-service operations (?op=...), the student list and
 * the creation of unscheduled lessons, and keeps what the app sends (lessons, files, fingerprints,
 * photos) in a folder of its own. Replies read by the app's WebRequest go out as Base64 of raw
 * deflate, as the app decodes them; the OkHttp calls get plain text.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

public class ServidorEscola {

    public static final int PORTA = 8085;

    private final JSONObject dados;
    private final File pasta;
    private final File arquivos;
    private final File firmware;
    private HttpServer http;

    /** Lessons received through SincronizaDados, by agenda_aula_id. */
    public final Map<String, JSONObject> aulasRecebidas = new HashMap<>();
    /** Fingerprints received through CadastraDigital. */
    public final List<Map<String, String>> digitais = new ArrayList<>();

    /**
     * @param arquivoDados the data file
     * @param pasta        the server's own folder: received files go to arquivos/, firmware is
     *                     served from firmware/
     */
    public ServidorEscola(File arquivoDados, File pasta) throws IOException, JSONException {
        this.dados = new JSONObject(new String(Files.readAllBytes(arquivoDados.toPath()), StandardCharsets.UTF_8));
        this.pasta = pasta;
        this.arquivos = new File(pasta, "arquivos");
        this.firmware = new File(pasta, "firmware");
        arquivos.mkdirs();
        firmware.mkdirs();
    }

    public ServidorEscola inicia(int porta) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/ws", this::trataWs);
        http.createContext("/alunos", this::trataAlunos);
        http.createContext("/criaAula", this::trataCriaAula);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void para() {
        http.stop(0);
    }

    public File getArquivos() {
        return arquivos;
    }

    public File getFirmware() {
        return firmware;
    }

    public JSONObject getDados() {
        return dados;
    }

    // ------------------------------------------------------------------ routing

    private void trataWs(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = formulario(ex.getRequestURI().getRawQuery());
            String op = query.getOrDefault("op", "");
            byte[] corpo = ex.getRequestBody().readAllBytes();
            switch (op) {
                case "GetHistoricoAula":
                    getHistoricoAula(ex, formulario(new String(corpo, StandardCharsets.UTF_8)));
                    break;
                case "SincronizaDados":
                    sincronizaDados(ex, formulario(new String(corpo, StandardCharsets.UTF_8)));
                    break;
                case "putFile":
                    putFile(ex, multipart(ex, corpo));
                    break;
                case "checaArquivosPendentes":
                    checaArquivosPendentes(ex, multipart(ex, corpo));
                    break;
                case "updatesCpuv":
                    updatesCpuv(ex, query);
                    break;
                case "CadastraDigital":
                    cadastraDigital(ex, formulario(new String(corpo, StandardCharsets.UTF_8)));
                    break;
                case "ValidaHashMa":
                    validaHashMa(ex, multipart(ex, corpo));
                    break;
                default:
                    responde(ex, 404, "Operação desconhecida: " + op, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            responde(ex, 500, "Erro no servidor: " + e, true);
        }
    }

    // ------------------------------------------------------------------ operations

    private JSONObject instrutor(String login, String senha) throws JSONException {
        JSONObject instrutores = dados.getJSONObject("instrutores");
        if (login == null || !instrutores.has(login)) return null;
        JSONObject instrutor = instrutores.getJSONObject(login);
        return instrutor.getString("senha").equals(senha) ? instrutor : null;
    }

    private synchronized void getHistoricoAula(HttpExchange ex, Map<String, String> form) throws Exception {
        if (comparaVersao(form.getOrDefault("v", "0"), dados.getString("versao_minima")) < 0) {
            responde(ex, 409, "Atualize o aplicativo", true);
            return;
        }
        JSONObject instrutor = instrutor(form.get("login"), form.get("password"));
        if (instrutor == null) {
            responde(ex, 401, "Usuário ou senha inválidos", true);
            return;
        }
        JSONObject banco = new JSONObject(dados.getJSONObject("dados_banco").toString());
        JSONObject logado = new JSONObject(instrutor.toString());
        logado.remove("senha");
        logado.put("logado", true);
        banco.put("instrutor", new JSONObject().put(logado.getString("id_instrutor"), logado));

        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        JSONObject porAluno = new JSONObject();
        JSONArray agenda = dados.getJSONArray("agenda");
        for (int i = 0; i < agenda.length(); i++) {
            JSONObject aula = new JSONObject(agenda.getJSONObject(i).toString());
            if (!aula.getString("instrutor_id").equals(logado.getString("id_instrutor"))) continue;
            if (aula.has("hora_programada")) {
                aula.put("data_hora_programada", hoje + " " + aula.remove("hora_programada"));
            }
            JSONObject recebida = aulasRecebidas.get(aula.getString("id_agenda_aula"));
            if (recebida != null) aula.put("resultado", resultado(recebida));
            String aluno = aula.getString("aluno_id");
            if (!porAluno.has(aluno)) porAluno.put(aluno, new JSONArray());
            porAluno.getJSONArray(aluno).put(aula);
        }
        JSONObject resposta = new JSONObject()
                .put("dados_banco", banco)
                .put("dados_aula", new JSONObject().put("aluno", porAluno));
        responde(ex, 200, resposta.toString(), true);
    }

    private static JSONObject resultado(JSONObject recebida) throws JSONException {
        return new JSONObject()
                .put("data_inicio", recebida.optString("dataInicio"))
                .put("data_fim", recebida.optString("dataFim"))
                .put("observacao", recebida.optString("observacao"))
                .put("situacao", recebida.optString("resultado"))
                .put("justificativa", recebida.optString("justificativa"))
                .put("km_inicial", recebida.optString("km_inicial"))
                .put("km_final", recebida.optString("km_final"));
    }

    /** The lessons come under "json" (main menu) or "mRetornoJson" (login). */
    private synchronized void sincronizaDados(HttpExchange ex, Map<String, String> form) throws Exception {
        String lista = form.containsKey("json") ? form.get("json") : form.get("mRetornoJson");
        if (lista == null) {
            responde(ex, 500, "Nenhuma aula enviada", true);
            return;
        }
        JSONArray aulas = new JSONArray(lista);
        for (int i = 0; i < aulas.length(); i++) {
            JSONObject aula = aulas.getJSONObject(i);
            aulasRecebidas.put(aula.getString("agenda_aula_id"), aula);
            Files.write(new File(pasta, "aula_" + aula.getString("agenda_aula_id") + ".json").toPath(),
                    aula.toString(2).getBytes(StandardCharsets.UTF_8));
        }
        responde(ex, 200, "true", true);
    }

    private void putFile(HttpExchange ex, Map<String, Parte> partes) throws IOException {
        Parte arquivo = partes.get("file");
        if (arquivo == null || arquivo.nomeArquivo == null) {
            responde(ex, 400, "Nenhum arquivo enviado", false);
            return;
        }
        File destino = new File(arquivos, new File(arquivo.nomeArquivo).getName());
        if (destino.exists()) {
            responde(ex, 400, "Arquivo ja existe no server", false);
            return;
        }
        Files.write(destino.toPath(), arquivo.conteudo);
        responde(ex, 200, "Arquivo recebido", false);
    }

    /** Answers the videos of the list that the server does not hold yet. */
    private void checaArquivosPendentes(HttpExchange ex, Map<String, Parte> partes) throws Exception {
        JSONArray nomes = new JSONArray(partes.get("json").texto());
        JSONArray pendentes = new JSONArray();
        for (int i = 0; i < nomes.length(); i++) {
            if (!new File(arquivos, nomes.getString(i)).exists()) pendentes.put(nomes.getString(i));
        }
        responde(ex, 200, pendentes.toString(), false);
    }

    /** Lists the firmware versions (the .run files), or serves one of them with &v=. */
    private void updatesCpuv(HttpExchange ex, Map<String, String> query) throws IOException {
        String versao = query.get("v");
        if (versao != null) {
            File arquivo = new File(firmware, new File(versao).getName() + ".run");
            if (!arquivo.isFile()) {
                responde(ex, 404, "", false);
                return;
            }
            byte[] conteudo = Files.readAllBytes(arquivo.toPath());
            ex.sendResponseHeaders(200, conteudo.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(conteudo);
            }
            return;
        }
        JSONArray versoes = new JSONArray();
        File[] lista = firmware.listFiles((d, n) -> n.endsWith(".run"));
        if (lista != null) {
            for (File f : lista) versoes.put(f.getName().substring(0, f.getName().length() - 4));
        }
        responde(ex, 200, versoes.toString(), true);
    }

    private synchronized void cadastraDigital(HttpExchange ex, Map<String, String> form) throws IOException {
        if (form.get("template") == null || form.get("template").isEmpty() || form.get("codigo") == null) {
            responde(ex, 400, "Digital inválida", true);
            return;
        }
        digitais.add(form);
        responde(ex, 200, "Digital cadastrada", true);
    }

    /** Checks that the photo, its time and the lesson came, keeps the photo and answers {text, code}. */
    private void validaHashMa(HttpExchange ex, Map<String, Parte> partes) throws Exception {
        JSONObject r = new JSONObject();
        Parte foto = partes.containsKey("fotoCandidato") ? partes.get("fotoCandidato") : partes.get("fotoProfissional");
        boolean candidato = partes.containsKey("fotoCandidato");
        Parte hora = partes.get(candidato ? "dataHoraCandidato" : "dataHoraProfissional");
        if (partes.get("cfc") == null || !partes.get("cfc").texto().equals(dados.getJSONObject("dados_banco").getString("cfc"))) {
            r.put("text", "CFC não encontrado").put("code", "-2");
        } else if (partes.get("idAgenda") == null || partes.get("idAgenda").texto().isEmpty()) {
            r.put("text", "Aula não informada").put("code", "-3");
        } else if (foto == null || foto.conteudo.length == 0) {
            r.put("text", "Foto não enviada").put("code", "-4");
        } else if (hora == null || hora.texto().isEmpty()) {
            r.put("text", "Hora da foto não informada").put("code", candidato ? "-5" : "-6");
        } else {
            Files.write(new File(arquivos, "validacao_" + foto.nomeArquivo).toPath(), foto.conteudo);
            r.put("text", "Foto validada").put("code", "0");
        }
        responde(ex, 200, r.toString(), false);
    }

    private void trataAlunos(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = formulario(ex.getRequestURI().getRawQuery());
            // the instructor's login and password come in the body (POST)
            Map<String, String> credenciais = formulario(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (instrutor(credenciais.get("user_name"), credenciais.get("senha")) == null) {
                responde(ex, 401, "Usuário ou senha inválidos", true);
                return;
            }
            JSONObject banco = dados.getJSONObject("dados_banco");
            JSONArray lista = new JSONArray();
            if (banco.getString("cfc").equals(query.get("cfc"))) {
                JSONObject alunos = banco.getJSONObject("aluno");
                for (Iterator<String> it = alunos.keys(); it.hasNext(); ) {
                    JSONObject a = alunos.getJSONObject(it.next());
                    lista.put(new JSONObject().put("id", a.getString("id_aluno")).put("nome", a.getString("nome"))
                            .put("cpf", a.getString("cpf")).put("foto", a.getString("foto"))
                            .put("dados_biometricos_id", a.getString("dados_biometricos_id"))
                            .put("cfc_id", a.getString("auto_escola_id")).put("renach", a.getString("codigo")));
                }
            }
            responde(ex, 200, lista.toString(), true);
        } catch (JSONException e) {
            responde(ex, 500, "Erro no servidor: " + e, true);
        }
    }

    /** Creates an unscheduled lesson in the instructor's agenda, for now, and answers its id. */
    private synchronized void trataCriaAula(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = formulario(ex.getRequestURI().getRawQuery());
            JSONObject instrutor = instrutor(query.get("user_name"), query.get("password"));
            JSONObject pedido = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject banco = dados.getJSONObject("dados_banco");
            if (instrutor == null) {
                responde(ex, 400, "\"Usuário ou senha inválidos\"", false);
                return;
            }
            if (!banco.getJSONObject("aluno").has(pedido.getString("aluno_id"))) {
                responde(ex, 400, "\"Aluno não encontrado\"", false);
                return;
            }
            JSONArray agenda = dados.getJSONArray("agenda");
            long id = 1;
            for (int i = 0; i < agenda.length(); i++) {
                id = Math.max(id, Long.parseLong(agenda.getJSONObject(i).getString("id_agenda_aula")) + 1);
            }
            agenda.put(new JSONObject().put("id_agenda_aula", String.valueOf(id))
                    .put("instrutor_id", pedido.getString("instrutor_id"))
                    .put("aluno_id", pedido.getString("aluno_id"))
                    .put("veiculo_id", pedido.getString("veiculo_id"))
                    .put("carga_horaria", pedido.getString("carga_horaria"))
                    .put("categoria", pedido.getString("categoria"))
                    .put("hora_programada", new SimpleDateFormat("HH:mm:ss").format(new Date()))
                    .put("turno", "D").put("via_aula", "U").put("ind_fora_sede", "0").put("plano_aula_id", "1")
                    .put("modelo_aula_nome", "Aula sem agendamento"));
            responde(ex, 200, new JSONObject().put("id", String.valueOf(id)).toString(), false);
        } catch (JSONException e) {
            responde(ex, 400, "\"Pedido inválido\"", false);
        }
    }

    // ------------------------------------------------------------------ HTTP helpers

    /** Base64 of raw deflate (no zlib header), as WebRequest decodes the replies. */
    public static String codifica(String texto) {
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(texto.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static void responde(HttpExchange ex, int codigo, String texto, boolean codificado) throws IOException {
        byte[] corpo = (codificado ? codifica(texto) : texto).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }

    private static Map<String, String> formulario(String texto) throws IOException {
        Map<String, String> campos = new HashMap<>();
        if (texto == null || texto.isEmpty()) return campos;
        for (String par : texto.split("&")) {
            int igual = par.indexOf('=');
            if (igual < 0) campos.put(URLDecoder.decode(par, "UTF-8"), "");
            else campos.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
        }
        return campos;
    }

    static class Parte {
        String nomeArquivo;
        byte[] conteudo;

        String texto() {
            return new String(conteudo, StandardCharsets.UTF_8);
        }
    }

    /** Parses a multipart/form-data body into its named parts. */
    private static Map<String, Parte> multipart(HttpExchange ex, byte[] corpo) {
        Map<String, Parte> partes = new HashMap<>();
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        if (tipo == null || !tipo.contains("boundary=")) return partes;
        byte[] limite = ("--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indice(corpo, limite, 0);
        while (pos >= 0) {
            int inicio = pos + limite.length + 2;
            int fimCabecalho = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), inicio);
            int proximo = indice(corpo, limite, inicio);
            if (fimCabecalho < 0 || proximo < 0) break;
            String cabecalho = new String(corpo, inicio, fimCabecalho - inicio, StandardCharsets.UTF_8);
            Parte parte = new Parte();
            parte.conteudo = java.util.Arrays.copyOfRange(corpo, fimCabecalho + 4, proximo - 2);
            String nome = atributo(cabecalho, "name");
            parte.nomeArquivo = atributo(cabecalho, "filename");
            if (nome != null) partes.put(nome, parte);
            pos = proximo;
        }
        return partes;
    }

    private static String atributo(String cabecalho, String nome) {
        int i = cabecalho.indexOf(" " + nome + "=\"");
        if (i < 0) i = cabecalho.indexOf(";" + nome + "=\"");
        if (i < 0) return null;
        int inicio = i + nome.length() + 3;
        return cabecalho.substring(inicio, cabecalho.indexOf('"', inicio));
    }

    private static int indice(byte[] dados, byte[] alvo, int de) {
        outer:
        for (int i = de; i <= dados.length - alvo.length; i++) {
            for (int j = 0; j < alvo.length; j++) if (dados[i + j] != alvo[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static int comparaVersao(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i]) : 0, y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (x != y) return Integer.compare(x, y);
        }
        return 0;
    }
}
