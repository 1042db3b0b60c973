/*
 * Holds the app's process-wide state as an Application subclass: public lists of reference data
 * (instructors, vehicles, candidates, events, infractions and so on), the logged-in instructor,
 * the lesson in progress and its candidate. Screens read and write these fields directly, and the
 * busca* lookups scan the lists linearly, logging and returning null instead of throwing when
 * nothing matches. atualizaObjetosAula merges database copies of lessons into the in-memory list,
 * and getAulaPendente and getAulasParaRealizar choose lessons for the logged-in instructor.
 * populaBiometriaAula works out which biometric captures a lesson still needs. onCreate installs a
 * crash handler that logs the stack, stops a recording camera and relaunches MainActivity.
 */
package renmezo.qclassMA.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import renmezo.qclassMA.activity.MainActivity;
import renmezo.qclassMA.domain.Aula;
import renmezo.qclassMA.domain.BiometriaAula;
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
import renmezo.qclassMA.fragment.CameraFragment;
import renmezo.qclassMA.secugen.Secugen;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.GeradorConteudo;
import renmezo.qclassMA.util.LogAula;
import renmezo.qclassMA.util.Utilidade;

public class DaysoftDetran extends Application implements LifecycleObserver{

    public List<Instrutor> instrutores = new ArrayList<Instrutor>();
    /**
     * Must be set before getAulasParaRealizar or getAulaPendente runs, since both compare each
     * lesson's instructor id against it.
     */
    public Instrutor instrutorLogado;
    public List<DadosBiometricos> dadosBiometricos = new ArrayList<DadosBiometricos>();
    public List<TipoEvento> tipoEventoAvaliacao = new ArrayList<TipoEvento>();
    public List<Equipamento> equipamentos = new ArrayList<Equipamento>();
    public List<KitEquipamento> kitEquipamento = new ArrayList<KitEquipamento>();
    public List<Aula> aulas = new ArrayList<Aula>(); //Todas as aulas no sistema
    public List<Evento> eventos = new ArrayList<Evento>();

    public List<Infracao> infracoes = new ArrayList<Infracao>();
    public List<Comportamento> comportamentos = new ArrayList<Comportamento>();
    public List<String> comportamentosString = new ArrayList<String>();
    public List<TipoEvento> tipoEventos = new ArrayList<TipoEvento>();
    public List<String> categoriaEventosString = new ArrayList<String>();
    public List<Candidato> candidatos = new ArrayList<Candidato>();
    public List<String> avaliacaoString = new ArrayList<String>();
    public List<Evento> avaliacoes = new ArrayList<Evento>();
    public List<Veiculo> veiculos = new ArrayList<Veiculo>();
    public List<Falta> faltas = new ArrayList<Falta>();
    public List<ConteudoProgramatico> conteudoProgramatico = new ArrayList<ConteudoProgramatico>();

    private static final String TAG = "Application";
    /**
     * Assigned outside this class; nothing here reads or sets it.
     */
    public Secugen secugen;

    /**
     * Set by getAulaPendente when it returns a lesson, together with candidatoAtual, so other
     * screens can pick up the running lesson.
     */
    public Aula aula; //aula em execução
    public Candidato candidatoAtual; //candidato atual da aula

    private boolean offline = false;
    /**
     * Written only by the process lifecycle callbacks, so it reflects the whole app rather than a
     * single activity.
     */
    private boolean is_on_background;
    /**
     * Registered through setCameraFragment so the crash handler can stop an ongoing recording
     * before the process dies.
     */
    private CameraFragment cameraFragment;

    public boolean comBiometria = true;
    public int cfc;
    public String uf;
    public String timezone = "";

    public boolean validaHorario = true;
    /**
     * Used as a regular expression against a vehicle's category in populaBiometriaAula; the whole
     * category must match it for facial requirements to be added.
     */
    public String biometriaFacial = "";
    /**
     * Regular expression for categories that need fingerprint captures, applied the same way as
     * biometriaFacial.
     */
    public String biometriaDigital = "";
    public int tempoIntervaloEntreAulas = 0;

    public boolean enviaVideosLocal = false;

    public String arquivosCopiaveis = "mp4|bmp|jpeg|avi|jpg";
    public String ftp_local_senha = "";
    public String ftp_local_usuario = "";
    public String ftp_local = "";
    public String loginPadrao = "";
    public String senhaPadrao = "";
    public String horario_diurno_inicio;
    public String horario_diurno_fim;
    public int application;

    @Override
    public void onCreate() {
        // Registering with ProcessLifecycleOwner makes the ON_START/ON_STOP handlers below fire
        // when the app as a whole enters or leaves the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        FirebaseApp.initializeApp(getApplicationContext());

        super.onCreate();

        // Setup handler for uncaught exceptions.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    handleUncaughtException(t, e);
                } catch (IOException ex) {
                    // An IOException from writing the crash log is only printed, so the restart
                    // step is not reached in that case.
                    ex.printStackTrace();
                }
            }
        });
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        is_on_background = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        is_on_background = false;
    }

    /**
     * Linear scan comparing the numeric kit id; returns null when no kit matches or the list is
     * empty.
     */
    public KitEquipamento buscaKitEquipamento(int id_kit) {
        KitEquipamento kit_retorno = null;
        try {
            for (KitEquipamento kit_equipamento : kitEquipamento) {
                if (kit_equipamento.getId_kit_equipamento() == id_kit) {
                    kit_retorno = kit_equipamento;
                    break;
                }
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(String.valueOf(id_kit), exception);
        }
        return kit_retorno;
    }

    /**
     * Returns the first infraction whose code equals the argument. A miss is raised inside the try
     * on purpose so that it reaches the same logging path as real errors, and the method then
     * returns null; callers must check for null.
     */
    public Infracao buscaInfracao(String codigo) {
        Infracao infracao_retorno = null;
        try {
            for (int i = 0; i < infracoes.size(); i++) {
                Infracao infracao = infracoes.get(i);
                if (infracao.getCodigo().contentEquals(codigo)) {
                    infracao_retorno = infracao;
                    break;
                }
            }

            if (infracao_retorno == null){
                // Thrown only to route the not-found case into the catch below; it never leaves
                // this method.
                throw new ArrayIndexOutOfBoundsException("buscaInfracao não conseguiu achar string: " + codigo);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(codigo, exception);
        }
        return infracao_retorno;
    }

    /**
     * Same scan-and-log pattern as buscaInfracao, but compares the event id instead of the code.
     */
    public Infracao buscaInfracaoID(String codigo) {
        Infracao infracao_retorno = null;
        try {
            for (Infracao infracao : infracoes) {
                if (infracao.getId_evento().contentEquals(codigo)) {
                    infracao_retorno = infracao;
                    break;
                }
            }

            if (infracao_retorno == null){
                throw new ArrayIndexOutOfBoundsException("buscaInfracaoID não conseguiu achar string: " + codigo);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(codigo, exception);
        }
        return infracao_retorno;
    }



    /**
     * Looks up a Falta by its event id; an unknown id is logged and yields null.
     */
    public Falta buscaFaltaID(String id) {
        Falta falta_retorno = null;
        try {
            for (Falta falta : faltas) {
                if (falta.getId_evento().contentEquals(id)) {
                    falta_retorno = falta;
                    break;
                }
            }

            if (falta_retorno == null){
                throw new ArrayIndexOutOfBoundsException("buscaFaltaID não conseguiu achar string: " + id);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(id, exception);
        }
        return falta_retorno;
    }

    /**
     * Matches on either the id or the description, so the same call resolves a stored id or a
     * value picked from a text list; the first element matching either wins.
     */
    public Evento buscaEvento(String valor) {
        Evento evento_retorno = null;
        try {
            for (Evento evento: eventos) {
                if (evento.getId_evento().contentEquals(valor) || evento.getDescricao().contentEquals(valor)) {
                    evento_retorno = evento;
                    break;
                }
            }

            if (evento_retorno == null){
                throw new ArrayIndexOutOfBoundsException("buscaEvento não conseguiu achar string: " + valor);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(valor, exception);
        }
        return evento_retorno;
    }

    /**
     * Same id-or-description rule as buscaEvento, applied to the programme content list.
     */
    public ConteudoProgramatico buscaConteudoProgramatico(String valor) {
        ConteudoProgramatico conteudoProgramatico_retorno = null;
        try {
            for (ConteudoProgramatico conteudoProgramatico : conteudoProgramatico) {
                if (conteudoProgramatico.getId_evento().contentEquals(valor) || conteudoProgramatico.getDescricao().contentEquals(valor)) {
                    conteudoProgramatico_retorno = conteudoProgramatico;
                    break;
                }
            }

            if (conteudoProgramatico_retorno == null){
                throw new ArrayIndexOutOfBoundsException("buscaConteudoProgramatico não conseguiu achar string: " + valor);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(valor, exception);
        }
        return conteudoProgramatico_retorno;
    }

    /**
     * Compares vehicle ids as strings; atualizaObjetosAula passes the lesson's veiculo id
     * converted with toString.
     */
    public Veiculo buscaVeiculo(String valor) {
        Veiculo veiculo_retorno = null;
        try {
            for (Veiculo veiculo : veiculos) {
                if (veiculo.getId_veiculo().contentEquals(valor)) {
                    veiculo_retorno = veiculo;
                    break;
                }
            }

            if (veiculo_retorno == null){
                throw new ArrayIndexOutOfBoundsException("buscaVeiculo não conseguiu achar string: " + valor);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(valor, exception);
        }
        return veiculo_retorno;
    }

    /**
     * Differs from buscaEvento in using equals and matching only the id, never the description.
     */
    public Evento buscaEventoID(String valor) {
        Evento evento_retorno = null;
        try {
            for (int i = 0; i < eventos.size(); i++) {
                Evento evento = eventos.get(i);
                if (evento.getId_evento().equals(valor)) {
                    evento_retorno = evento;
                    break;
                }
            }

            if (evento_retorno == null){
                throw new ArrayIndexOutOfBoundsException("buscaEventoID não conseguiu achar string: " + valor);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(valor, exception);
        }
        return evento_retorno;
    }

    /**
     * Returns the candidate with this id or null; getHistoricoAula does the reverse lookup from a
     * candidate id to lessons.
     */
    public Candidato buscaCandidato(String id_candidato) {
        Candidato candidato_retorno = null;
        try {
            for (Candidato candidato : candidatos) {
                if (candidato.getId_candidato().contentEquals(id_candidato)) {
                    candidato_retorno = candidato;
                    break;
                }
            }

            if (candidato_retorno == null){
                throw new ArrayIndexOutOfBoundsException("buscaCandidato não conseguiu achar string: " + id_candidato);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(id_candidato, exception);
        }
        return candidato_retorno;
    }



    /**
     * Id or description match, like buscaEvento; atualizaComportamentoAula calls it with the
     * stored id.
     */
    public Comportamento buscaComportamento(String valor) {
        Comportamento comportamento_retorno = null;
        try {
            for ( Comportamento comportamento : comportamentos) {
                if (comportamento.getId_evento().contentEquals(valor) || comportamento.getDescricao().contentEquals(valor)) {
                    comportamento_retorno = comportamento;
                    break;
                }
            }

            if (comportamento_retorno == null){
                throw new ArrayIndexOutOfBoundsException("buscaComportamento não conseguiu achar string: " + valor);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(valor, exception);
        }
        return comportamento_retorno;
    }

    /**
     * Searches only the events attached to the given type, by description, and returns the first
     * exact match or null.
     */
    public Evento buscaAvaliacao(String avaliacao,TipoEvento tipo) {
        Evento aux = null;
        try {
            for (int i = 0; i < tipo.getEvento().size(); i++) {
                Evento atual = tipo.getEvento().get(i);
                if (atual.getDescricao().contentEquals(avaliacao)) {
                    aux = atual;
                    break;
                }
            }

            if (aux == null){
                // The type description is prefixed to the logged message so that a miss shows
                // which type was searched.
                String descricao_tipo = "";
                if (tipo != null){
                    descricao_tipo = tipo.getDescricao();
                }

                throw new ArrayIndexOutOfBoundsException("buscaAvaliacao não conseguiu achar string: " + descricao_tipo +avaliacao);
            }

        }catch (Exception exception){
            tratarExceptionCrashlytics(avaliacao, exception);
        }
        return aux;
    }

    /**
     * For each type the id is tested before the description, so the first element matching either
     * one is returned; an id that equals some other type's description still returns whichever
     * comes first in the list.
     */
    public TipoEvento buscaTipoEvento(String valor) {
        TipoEvento tipo_evento_retorno = null;
        try {
            for (TipoEvento tipo : tipoEventos) {
                if (tipo.getId_tipo_evento().contentEquals(valor)) {
                    tipo_evento_retorno = tipo;
                    break;
                } else if (tipo.getDescricao().contentEquals(valor)) {
                    tipo_evento_retorno = tipo;
                    break;
                }
            }

            if (tipo_evento_retorno == null){
                throw new ArrayIndexOutOfBoundsException("buscaTipoEvento não conseguiu achar string: " + valor);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(valor, exception);
        }
        return tipo_evento_retorno;
    }

    /**
     * Matches the numeric instructor id parsed from the input, or the exact name. Any exception
     * raised in the loop ends in the catch and the method returns null.
     */
    public Instrutor buscaInstrutor(String input) {
        Instrutor instrutor_retorno = null;
        try {
            for (Instrutor instrutor : instrutores) {
                if (instrutor.getId_instrutor().intValue() == Integer.parseInt(input) || instrutor.getNome().contentEquals(input)) {
                    instrutor_retorno = instrutor;
                    break;
                }
            }

            if (instrutor_retorno == null){
                throw new ArrayIndexOutOfBoundsException("buscaInstrutor não conseguiu achar string: " + input);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(input, exception);
        }
        return instrutor_retorno;
    }

    /**
     * Looks up biometric data by its id; the argument is the id to find, and a miss is logged with
     * that id as the message.
     */
    public DadosBiometricos buscaDadosBiometricos(String contentEquals) {
        DadosBiometricos dados_biometricos_retorno = null;
        try {
            for (DadosBiometricos dados: dadosBiometricos) {
                if (dados.getId_dados_biometricos().contentEquals(contentEquals)) {
                    dados_biometricos_retorno = dados;
                    break;
                }
            }

            if (dados_biometricos_retorno == null){
                throw new ArrayIndexOutOfBoundsException(contentEquals);
            }
        }catch (Exception exception){
            tratarExceptionCrashlytics(contentEquals, exception);
        }
        return dados_biometricos_retorno;
    }

    /**
     * Shared logging path for all lookups: prints the stack trace and forwards it to
     * logStackTrace.
     */
    public static void tratarExceptionCrashlytics(String conteudo, Exception exception){
        exception.printStackTrace();
        logStackTrace(exception);
    }

    /**
     * For every database lesson whose id equals an in-memory lesson, copies the recorded state
     * (biometrics, events, behaviours, absences, infractions, locations, times, km, files) into
     * the in-memory object, so references held by screens stay valid. Runs in lists times database
     * rows comparisons.
     */
    public void atualizaObjetosAula() {
        List<Aula> aulas_db = Aula.getAulaDb(this);
        for (Aula aula_db : aulas_db) {
            for (Aula aula : aulas) {
                if (aula.getId().equals(aula_db.getId())) {
                    aula_db.setEnvio_pendente(true); // marca a aula lida do banco como envio pendente
                    aula.setBiometriasAula(aula_db.getBiometriasAula());
                    aula.setEventos(aula_db.getEventos());
                    aula.setComportamentos(aula_db.getComportamentos());
                    aula.setFaltasAula(aula_db.getFaltasAula());
                    aula.setInfracoes(aula_db.getInfracoes());
                    aula.setLocalizacoes(aula_db.getLocalizacoes());

                    for (EventoAula eventoAula : aula.getEventos()) {
                        // Each event record gets its type object resolved from the type id; an
                        // unknown id leaves it null.
                        TipoEvento tipoEvento = buscaTipoEvento(String.valueOf(eventoAula.getTipo_evento_id()));
                        eventoAula.setTipoEvento(tipoEvento);
                    }

                    //para todos que possuírem o mesmo id, copia o valor para o arquivo atual
                    for (ConteudoProgramaticoAula conteudoProgramaticoAulaAtual : aula.getConteudoProgramatico()) {
                        for (ConteudoProgramaticoAula conteudoProgramaticoAulaNovo : aula_db.getConteudoProgramatico()) {

                            if (Objects.equals(conteudoProgramaticoAulaNovo.getConteudo_programatico_id(), conteudoProgramaticoAulaAtual.getConteudo_programatico_id())) {
                                // Entries already in memory keep their identity and only take the
                                // database values, so anything holding them sees the update.
                                conteudoProgramaticoAulaAtual.copiaValores(conteudoProgramaticoAulaNovo);
                            }
                        }
                    }

                    //para todos que não possuírem o mesmo id, adiciona na lista
                    for (ConteudoProgramaticoAula conteudoProgramaticoAulaNovo : aula_db.getConteudoProgramatico()) {

                        // Entries from the database with no matching content id in memory are
                        // appended, so the merge never drops in-memory entries.
                        boolean contido = false;
                        for (ConteudoProgramaticoAula conteudoProgramaticoAulaAtual : aula.getConteudoProgramatico()) {
                            if (Objects.equals(conteudoProgramaticoAulaNovo.getConteudo_programatico_id(), conteudoProgramaticoAulaAtual.getConteudo_programatico_id())) {
                                contido = true;
                            }
                        }

                        if (!contido) {
                            aula.getConteudoProgramatico().add(conteudoProgramaticoAulaNovo);
                        }
                    }

                    //para todos que possuírem o mesmo id, copia o valor para o arquivo atual
                    for (ConteudoProgramaticoAula conteudoProgramaticoAulaAtual : aula.getConteudoProgramaticoNa()) {
                        for (ConteudoProgramaticoAula conteudoProgramaticoAulaNovo : aula_db.getConteudoProgramatico()) {
                            if (Objects.equals(conteudoProgramaticoAulaNovo.getConteudo_programatico_id(), conteudoProgramaticoAulaAtual.getConteudo_programatico_id())) {
                                conteudoProgramaticoAulaAtual.copiaValores(conteudoProgramaticoAulaNovo);
                            }
                        }
                    }

                    aula.setRealizada(aula_db.getRealizada());
                    aula.setObservacao(aula_db.getObservacao());
                    aula.setJustificativa(aula_db.getJustificativa());
                    aula.setSituacao(aula_db.getSituacao());
                    aula.setKm_final(aula_db.getKm_final());
                    // The database copy was flagged as pending earlier in this branch, so every
                    // merged lesson ends with envio_pendente set to true, which also removes it
                    // from getAulasParaRealizar.
                    aula.setEnvio_pendente(aula_db.getEnvio_pendente());
                    aula.setData_hora_fim(aula_db.getData_hora_fim());
                    aula.setKm_inicial(aula_db.getKm_inicial());
                    aula.setData_hora_inicio(aula_db.getData_hora_inicio());
                    aula.setUnscheduled(aula_db.getUnscheduled());
                    aula.setStartedBeforeTime(aula_db.getStartedBeforeTime());
                    aula.setFilenameCaminho(aula_db.getFilenameCaminho());
                    aula.setFilenameTelemetria(aula_db.getFilenameTelemetria());
                    aula.setEndereco_fotos(aula_db.getEndereco_fotos());
                    aula.setEndereco_videos(aula_db.getEndereco_videos());
                    aula.setDuracao(aula_db.getDuracao());

                    // The instrutor, veiculo and candidato references still missing on the in-memory
                    // aula are resolved by id. A failed lookup leaves them null.
                    if (aula.getInstrutor() == null && aula.getInstrutor_id() != null) {
                        aula.setInstrutor(buscaInstrutor(aula.getInstrutor_id().toString()));
                    }
                    if (aula.getVeiculo() == null && aula.getVeiculo_id() != null) {
                        aula.setVeiculo(buscaVeiculo(aula.getVeiculo_id().toString()));
                    }
                    if (aula.getCandidato() == null && aula.getCandidato_id() != null) {
                        Candidato candidato_db = buscaCandidato(aula.getCandidato_id().toString());
                        if (candidato_db != null) {
                            // The link goes both ways: the candidate points at this lesson and the
                            // lesson at the candidate.
                            candidato_db.setAulaAtual(aula);
                            aula.setCandidato(candidato_db);
                        }
                    }
                }
            }
        }
    }

    /**
     * For each infraction record whose infraction object is still unset (null fails instanceof),
     * looks it up by the stored id. A failed lookup stores null, so a later call will try again.
     */
    public void atualizaInfracoesAula(ArrayList<InfracaoAula> infracoesAula) {
        for (InfracaoAula infracaoAula : infracoesAula) {
            if (!(infracaoAula.getInfracao() instanceof Infracao)) {
                String id_infracao = infracaoAula.getInfracao_id().toString();
                Infracao infracao = buscaInfracaoID(id_infracao);
                infracaoAula.setInfracao(infracao);
            }
        }
    }

    /**
     * Same fill-in rule as atualizaInfracoesAula, for absence records.
     */
    public void atualizaFaltasAula(ArrayList<FaltaAula> faltasAula) {
        for (FaltaAula faltaAula : faltasAula) {
            if (!(faltaAula.getFalta() instanceof Falta)) {
                String id_falta = faltaAula.getFalta_id().toString();
                Falta falta = buscaFaltaID(id_falta);
                faltaAula.setFalta(falta);
            }
        }
    }

    /**
     * Same fill-in rule, resolving behaviour objects by id through buscaComportamento.
     */
    public void atualizaComportamentoAula(ArrayList<ComportamentoAula> comportamentoAulas) {
        for (ComportamentoAula comportamentoAula : comportamentoAulas) {
            if (!(comportamentoAula.getComportamento() instanceof Comportamento)) {
                String id_comportamento = comportamentoAula.getComportamento_id().toString();
                Comportamento comportamento = buscaComportamento(id_comportamento);
                comportamentoAula.setComportamento(comportamento);
            }
        }
    }

    /**
     * Same fill-in rule; buscaEvento also accepts a description, but the stored id is passed here.
     */
    public void atualizaEventoAula(ArrayList<EventoAula> eventoAulas) {
        for (EventoAula eventoAula : eventoAulas) {
            if (!(eventoAula.getEvento() instanceof Evento)) {
                String id_evento = eventoAula.getEvento_id().toString();
                Evento evento = buscaEvento(id_evento);
                eventoAula.setEvento(evento);
            }
        }
    }

    /**
     * Same fill-in rule for programme content records.
     */
    public void atualizaConteudoProgramaticoAula(ArrayList<ConteudoProgramaticoAula> conteudoProgramaticoAulas) {
        for (ConteudoProgramaticoAula conteudoProgramaticoAula : conteudoProgramaticoAulas) {
            if (!(conteudoProgramaticoAula.getConteudoProgramatico() instanceof ConteudoProgramatico)) {
                String id_conteudo_programatico = conteudoProgramaticoAula.getConteudo_programatico_id().toString();
                ConteudoProgramatico conteudoProgramatico = buscaConteudoProgramatico(id_conteudo_programatico);
                conteudoProgramaticoAula.setConteudoProgramatico(conteudoProgramatico);
            }
        }
    }

    /**
     * Lessons kept are not done, not waiting to be sent, scheduled for today by the device clock
     * and assigned to the logged-in instructor. They come back sorted by their scheduled date-time
     * string.
     */
    public ArrayList<Aula> getAulasParaRealizar() {
        //Aulas de hoje do instrutor logado ainda a realizar
        ArrayList<Aula> aulas_hoje = new ArrayList<>();

        //Preenche a lista apenas com as aulas que ainda serão realizadas
        for (Aula aula : aulas) {
            // Lessons already waiting to be sent are excluded along with finished ones, so a
            // lesson merged by atualizaObjetosAula no longer appears here.
            if (!aula.getRealizada() && !aula.getEnvio_pendente() && DateUtils.isToday(Utilidade.retornaDate(aula.getData_hora_programada()).getTime())) {
                if (aula.getInstrutor_id().equals(instrutorLogado.getId_instrutor())) {
                    aulas_hoje.add(aula);
                }
            }
        }

        Collections.sort(aulas_hoje, new Comparator<Aula>() {
            @Override
            public int compare(Aula aula1, Aula aula2) {
                String horario1 = aula1.getData_hora_programada();
                String horario2 = aula2.getData_hora_programada();

                // Plain string comparison, so the order is lexicographic on the stored text.
                return horario1.compareTo(horario2);
            }
        });

        return aulas_hoje;
    }

    /**
     * The argument is a candidate id as text; Integer.valueOf throws on non-numeric input, and
     * nothing here catches it.
     */
    public ArrayList<Aula> getHistoricoAula(String contentEquals) {
        //Todas as aulas do candidato informado
        int id_candidato = Integer.valueOf(contentEquals).intValue();
        ArrayList<Aula> aulas_historico = new ArrayList<>();

        for (Aula aula : aulas) {
            if (id_candidato == aula.getCandidato_id().intValue()) {
                aulas_historico.add(aula);
            }
        }

        return aulas_historico;
    }

    /**
     * Returns the identifier of each equipment item in list order, with duplicates kept; an empty
     * equipment list gives an empty result.
     */
    public ArrayList<String> getSsidVeiculos() {
        ArrayList<String> ssid_veiculos = new ArrayList<>();
        for (Equipamento equipamento : equipamentos) {
            ssid_veiculos.add(equipamento.getIdentificador());
        }
        return ssid_veiculos;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Returns the first lesson for today of the logged-in instructor in situation "2" that is
     * either still inside its time window or was started and left with fewer than four captures.
     * The chosen lesson also becomes the current lesson and its candidate the current candidate;
     * null means none qualified.
     */
    public Aula getAulaPendente() {

        // An empty list triggers a reload through GeradorConteudo followed by a database merge
        // before the search.
        if (aulas == null || aulas.isEmpty()) {
            CrashLog.d(TAG, "getAulaPendente com aulas = null");
            GeradorConteudo.repopularSistema(this);
            atualizaObjetosAula();
        }

        // Both calendars start at the device clock and are updated inside the loop only when
        // parsing succeeds.
        Calendar dateAgora = Calendar.getInstance();
        Calendar dateInicioAula = Calendar.getInstance();

        //Verifica se tem uma aula pendente nas aulas lidas
        for (Aula aula : aulas) {
            if (!aula.getRealizada() && aula.getSituacao().equals("2") && DateUtils.isToday(Utilidade.retornaDate(aula.getData_hora_programada()).getTime())) {
                if (aula.getInstrutor_id().equals(instrutorLogado.getId_instrutor())) {

                    try {
                        // Lessons with no recorded start time are skipped, except an abandoned
                        // start (1 to 3 captures), which is checked below.
                        if (TextUtils.isEmpty(aula.getDataHoraInicio()) && (aula.getBiometriasAula().isEmpty() || aula.getBiometriasAula().size() >= 4))
                            continue;
                        // When the start time is empty this parse throws, so the now timestamp
                        // below is not parsed either and dateAgora stays at whatever it held
                        // before.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                        Date inicio_aula = sdf.parse(aula.getData_hora_inicio());
                        dateInicioAula.setTime(inicio_aula);

                        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                        Date agora = sdf.parse(Utilidade.retornaTimestamp());
                        dateAgora.setTime(agora);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    List<BiometriaAula> biometriaAulaList = aula.getBiometriasAula();
                    // An abandoned start: no start time but 1 to 3 captures. The first capture
                    // time plus 10 minutes is the expiry; for example a capture at 14:00:00
                    // expires at 14:10:00, so at 14:12 the lesson is reset and returned as
                    // current.
                    if(aula.getData_hora_inicio().isEmpty() && biometriaAulaList.size() > 0 && biometriaAulaList.size() < 4){
                        BiometriaAula biometriaAula = biometriaAulaList.get(0);
                        Calendar calendar = Calendar.getInstance();
                        try {
                            SimpleDateFormat sdfDe = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
                            calendar.setTime(sdfDe.parse(biometriaAula.getData_captura()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long ultimaCapturaMilisegundos = calendar.getTimeInMillis();
                        long tempoExpiracaoMilisegundos = ultimaCapturaMilisegundos + 10 * 60000;
                        Date dataExpiracao = new Date(tempoExpiracaoMilisegundos);
                        calendar.setTime(dataExpiracao);


                        // Before expiry the lesson falls through to the time window check below
                        // instead of being reset.
                        if(dateAgora.compareTo(calendar) > 0){
                            aula.resetarAula(this);
                            this.aula = aula;
                            candidatoAtual = aula.getCandidato();
                            return aula;
                        }

                    }

                    long milissegundosPorMinuto = 60000;

                    // fim previsto: início + carga horária + 10 minutos
                    long paradaMetodo = dateInicioAula.getTimeInMillis();
                    // The window ends at start plus the hour load plus 10 minutes; a start at
                    // 08:00:00 with a load of 50 gives 09:00:00, so at 08:45 the lesson is
                    // returned as current.
                    dateInicioAula.setTime(new Date(paradaMetodo + ((aula.getCarga_horaria() + 10) * milissegundosPorMinuto)));
                    if (dateAgora.compareTo(dateInicioAula) < 0) {
                        //Coloca aula para executar como a aula em execução
                        this.aula = aula;
                        candidatoAtual = aula.getCandidato();
                        return aula;
                    }
                }
            }
        }
        return null; //Nenhuma aula pendente encontrada
    }

    //retorna verdadeiro se a categoria casar com a categoria de habilitação do tipo do evento
    public boolean isTipoEventoMesmaCategoria(Evento evento_adicionar, String categoria_lista) {
        TipoEvento tipo = buscaTipoEvento(evento_adicionar.getTipo_evento_id());
        if (tipo == null) return false;
        return categoria_lista.matches(tipo.getCategoria_habilitacao());
    }

    /**
     * Same regex check for an already resolved type; a null type gives false.
     */
    public boolean isTipoEventoMesmaCategoria(TipoEvento tipo, String categoria_lista) {
        if (tipo == null) return false;
        return categoria_lista.matches(tipo.getCategoria_habilitacao());
    }

    public boolean isOnBackground() {
        return is_on_background;
    }

    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * True only on the thread of the main looper.
     */
    private boolean isUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Writes the message and a compact stack to the lesson log, stops the camera if it is
     * recording, then restarts on the main thread. When called from another thread the restart is
     * posted, so it runs only once the main looper processes it.
     */
    public void handleUncaughtException(Thread thread, Throwable e) throws IOException {
        e.printStackTrace();
        logStackTrace(e);

        StringBuilder arrStr = new StringBuilder("");
        LogAula logAula = new LogAula(getApplicationContext());

        for (StackTraceElement ste : e.getStackTrace()) {
            // Each frame becomes class name, method name and (file: line) on its own line; class
            // and method are joined with no separator.
            arrStr.append("\n").append(ste.getClassName()).append(ste.getMethodName())
                    .append("(").append(ste.getFileName()).append(": ")
                    .append(ste.getLineNumber()).append(")");
        }


        logAula.writeLine(e.getMessage());
        logAula.writeLine(arrStr.toString());
        if (this.cameraFragment != null && this.cameraFragment.getStatusGravacao()) {
            this.cameraFragment.stopCamera();
        }

        if (isUIThread()) {
            restartApp(thread, e);
        } else {
            // Post to main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Executing on main thread
                    restartApp(thread, e);
                }
            });
        }
    }

    /**
     * Schedules MainActivity to open 100 ms from now through AlarmManager, passes the throwable to
     * the saved default handler, then exits the process. FLAG_CANCEL_CURRENT replaces any earlier
     * pending intent with the same request code, so repeated crashes keep a single relaunch.
     */
    public void restartApp(Thread thread, Throwable e) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        defaultUEH.uncaughtException(thread, e);
        System.exit(0);
    }

    /**
     * Adds required capture types to the lesson, 1 and 3 for a category matching the facial
     * pattern, 2 and 4 for one matching the fingerprint pattern on a non-adapted vehicle outside
     * MA and MS, and then removes those already captured. It appends to the existing requirement
     * list and needs the vehicle and uf to be set.
     */
    public void populaBiometriaAula(Aula aula){
        List<BiometriaAula> biometriaAulas = aula.getBiometriasAula();
        Veiculo veiculo = aula.getVeiculo();

        // tipos 1 e 3 dependem da categoria facial, 2 e 4 da categoria digital
        if(veiculo.getCategoria().matches(biometriaFacial)){
            aula.requisitosBiometriaAula.add(Integer.valueOf(1));
        }

        if(veiculo.getCategoria().matches(biometriaDigital) && Integer.valueOf(veiculo.getAdaptado()) != 1 && !uf.equals("MA") && !uf.equals("MS")){
            aula.requisitosBiometriaAula.add(Integer.valueOf(2));
        }

        if(veiculo.getCategoria().matches(biometriaFacial)){
            aula.requisitosBiometriaAula.add(Integer.valueOf(3));
        }

        if(veiculo.getCategoria().matches(biometriaDigital) && Integer.valueOf(veiculo.getAdaptado()) != 1 && !uf.equals("MA") && !uf.equals("MS")){
            aula.requisitosBiometriaAula.add(Integer.valueOf(4));
        }

        // A final km of zero or less means the lesson has not been closed, so entry captures
        // count; otherwise only exit captures count.
        boolean isStartBeforeVerify = aula.getKm_final() <= 0;

        // remove os requisitos já atendidos conforme a origem da captura
        for (BiometriaAula biometriaAula: biometriaAulas) {
            // Kept as an Integer rather than an int, so the removal below matches the requirement
            // by value, not by position.
            Integer codigoBio = biometriaAula.getTipo();

            if(isStartBeforeVerify && biometriaAula.getCodigo_origem().intValue() == BiometriaAula.BIO_ORIGEM_ENTRADA){
                aula.requisitosBiometriaAula.remove(codigoBio);
            }else if(!isStartBeforeVerify && biometriaAula.getCodigo_origem().intValue() == BiometriaAula.BIO_ORIGEM_SAIDA){
                aula.requisitosBiometriaAula.remove(codigoBio);
            }
        }
    }

    /**
     * Called by both tratarExceptionCrashlytics and the uncaught exception handler.
     */
    private static void logStackTrace(Throwable e) {
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The crash handler uses this fragment to stop recording; passing null turns that step off.
     */
    public void setCameraFragment(CameraFragment cameraFragment) {
        this.cameraFragment = cameraFragment;
    }


}
