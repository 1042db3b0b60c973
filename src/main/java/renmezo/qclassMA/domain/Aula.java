package renmezo.qclassMA.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renmezo.qclassMA.R;
import renmezo.qclassMA.app.DaysoftDetran;
import renmezo.qclassMA.dao.AulaDao;
import renmezo.qclassMA.dao.BiometriaAulaDao;
import renmezo.qclassMA.dao.ComportamentoAulaDao;
import renmezo.qclassMA.dao.ConteudoProgramaticoAulaDao;
import renmezo.qclassMA.dao.DaoMaster;
import renmezo.qclassMA.dao.DaoMaster.DevOpenHelper;
import renmezo.qclassMA.dao.DaoSession;
import renmezo.qclassMA.dao.EventoAulaDao;
import renmezo.qclassMA.dao.FaltaAulaDao;
import renmezo.qclassMA.dao.InfracaoAulaDao;
import renmezo.qclassMA.dao.LocalizacaoDao;
import renmezo.qclassMA.fragment.AulaFragment;
import renmezo.qclassMA.util.CrashLog;
import renmezo.qclassMA.util.DispositivosController;
import renmezo.qclassMA.util.GpxDaysoft;
import renmezo.qclassMA.util.LogAula;
import renmezo.qclassMA.util.TeleMap;
import renmezo.qclassMA.util.Utilidade;

/**
 * Scalar fields come in through the constructors and setters and are saved with aulaDao insert or
 * update; the list fields are filled either by the insere* methods during a run or by getAulaDb
 * when rows are loaded back, and only the DAO-backed methods keep them in step with the child
 * tables.
 */
public class Aula {

    private static final String TAG = "Aula";
    public static final int BIO_FOTO_INSTRUTOR = 1;
    public static final int BIO_DIGITAL_INSTRUTOR = 2;
    public static final int BIO_FOTO_ALUNO = 3;
    public static final int BIO_DIGITAL_ALUNO = 4;
    public static final int BIO_FOTO_ALUNO_ALEATORIO = 5;
    public static final int BIO_DIGITAL_CPUV = 6;
    public static final int BIO_DIGITAL_TABLET = 7;
    /**
     * Bound by __setDaoSession or by the methods that open the database; transient, so Java
     * serialization skips these handles.
     */
    private transient DaoSession daoSession;
    private transient AulaDao aulaDao;
    /**
     * The child-table DAOs stay null until iniciarAula or resumirAula binds them (resetarAula
     * binds only the location and biometric ones), so insereComportamento, insereInfracao,
     * insereEvento, insereFalta and addLocalizacao must not run before that.
     */
    private LocalizacaoDao localizacaoDao;
    private BiometriaAulaDao biometriaAulaDao;
    private InfracaoAulaDao infracaoAulaDao;
    private ComportamentoAulaDao comportamentoAulaDao;
    private EventoAulaDao eventoAulaDao;
    private ConteudoProgramaticoAulaDao conteudoProgramaticoAulaDao;
    private FaltaAulaDao faltaAulaDao;
    private DaoMaster daoMaster;
    /**
     * Connection objects from the most recent open; each opening method builds a new helper under
     * the same database name and replaces these rather than reusing them.
     */
    private SQLiteDatabase db;
    private DevOpenHelper helper;
    private DaysoftDetran application;


    /**
     * Key of this record's row and the aula_id written into every child row created here.
     */
    private Long id;
    private String tipo_aula;
    /**
     * Recomputed from the infractions by atualizaPontos (pontos for items without abono,
     * pontos_abono for items with it); pontos_falta is set by atualizaPontosFalta.
     */
    private Integer pontos = 0 ;
    private Integer pontos_falta = 0;
    private Integer pontos_abono = 0;
    private String data_hora_inicio;
    private String data_hora_fim;
    /**
     * Set to "2" by iniciarAula and resumirAula and to "1" by terminarAula unless cancelada is
     * true; isResumo tests for "2".
     */
    public String situacao = "";
    /**
     * Comma-separated file names read by getLastVideo; starts as "" so the split there works
     * before any video is added.
     */
    private String endereco_videos = "";
    private String endereco_fotos;
    private String endereco_audio;
    private Integer numero_aula;
    private String plano_aula;
    private Integer km_inicial;
    private Integer km_final;
    private String duracao;
    private String faltas;
    private String conteudo_programatico;
    private Integer veiculo_id;
    private Boolean realizada = false;
    private Integer carga_horaria;
    private String ind_fora_sede;
    private Integer candidato_id;
    private Integer instrutor_id;
    private String via_aula;
    private String turno;
    private String modelo_aula_nome;
    private Boolean biometria;
    private String data_hora_programada = "";
    private String justificativa;
    private Instrutor instrutor;
    private Candidato candidato;
    private Veiculo veiculo;
    private DispositivosController mDispositivosController;
    /**
     * Both names are read from the fragment's DispositivosController at start and at end;
     * filenameCaminho names the GPX file written by terminarAula, and with ".xml" removed it is
     * the prefix resetarAula uses for the log name and for deleting files.
     */
    private String filenameTelemetria;
    private String filenameCaminho = "";
    /**
     * Set to true by iniciarAula, resumirAula and terminarAula; cleared only through the setter.
     */
    private Boolean envio_pendente = false;
    private String unscheduled;
    private Boolean startedBeforeTime;

    private ArrayList<InfracaoAula> infracoes = new ArrayList<>();
    private ArrayList<ComportamentoAula> comportamentos = new ArrayList<>();
    private ArrayList<EventoAula> eventos = new ArrayList<>();
    private ArrayList<ConteudoProgramaticoAula> conteudoProgramatico = new ArrayList<>();
    private ArrayList<ConteudoProgramaticoAula> conteudoProgramaticoNa = new ArrayList<>();
    /**
     * Ordered track; the last element is the point that insereLocalizacao and
     * insereInfracaoExistente tag as a waypoint. Entries added by addLocalizacao carry a database
     * id, the copies added by insereTelemetria do not.
     */
    private ArrayList<Localizacao> localizacoes = new ArrayList<>();
    public ArrayList<BiometriaAula> biometriasAula = new ArrayList<>();

    /**
     * Latest value per telemetry key, overwritten by each reading in atualizaTelemetria.
     */
    private TeleMap statusTelemetria = new TeleMap();

    /**
     * Readings in arrival order; the current reading is appended only after the rule checks run.
     */
    private ArrayList<Telemetria> logTelemetria = new ArrayList<>();

    /**
     * FIFO queue: trataInfracaoTelemetria appends at the tail and getInfracaoPendente takes from
     * the head.
     */
    private LinkedList<InfracaoAula> infracoesTelemetriaPendentes = new LinkedList<>();

    private ArrayList<FaltaAula> faltasAula = new ArrayList<>();

    private AulaFragment aulaFragment;

    /**
     * Index-aligned with historicoComportamentoHora; getHistoricoComportamentoComDataString pairs
     * them by position, so the hour list must be at least as long.
     */
    private ArrayList<String> historicoComportamentoString = new ArrayList<>();

    private List<String> historicoComportamentoHora = new ArrayList<>();

    private String observacao = "";

    /**
     * Free text appended by iniciarAula, terminarAula and the insere* methods and exposed through
     * getLog; it is not cleared by resetarAula.
     */
    private String log = "";
    private String plano_aula_id = "";

    /**
     * When true, terminarAula leaves situacao as it is instead of setting "1".
     */
    private boolean cancelada = false;

    private Integer ordem = 0;

    /**
     * Ordered list whose first element is reported by getRequisitoBiometriaAula.
     */
    public ArrayList<Integer> requisitosBiometriaAula = new ArrayList<>();

    /**
     * All lists start empty and the three point totals at zero.
     */
    public Aula() {
    }

    public Aula(Long id){
        this.id = id;
    }

    /**
     * The given lists are stored as passed, not copied, so later insere* calls add to the caller's
     * lists.
     */
    public Aula(Long id, Integer pontos, Integer pontos_abono, String data_hora_inicio, String data_hora_fim,
                String endereco_videos, String observacao, String situacao, ArrayList<ComportamentoAula> comportamentos,
                ArrayList<InfracaoAula> infracoes,
                ArrayList<EventoAula> eventos, String faltas, String conteudo_programatico, int numero_aula,
                String plano_aula, Integer km_inicial, Integer km_final, String duracao) {
        this.id = id;
        this.pontos = pontos;
        this.pontos_abono = pontos_abono;
        this.data_hora_inicio = data_hora_inicio;
        this.data_hora_fim = data_hora_fim;
        this.situacao = situacao;
        this.observacao = observacao;
        this.endereco_videos = endereco_videos;
        this.comportamentos = comportamentos;
        this.infracoes = infracoes;
        this.eventos = eventos;
        this.faltas = faltas;
        this.conteudo_programatico = conteudo_programatico;
        this.numero_aula = numero_aula;
        this.plano_aula = plano_aula;
        this.km_inicial = km_inicial;
        this.km_final = km_final;
        this.duracao = duracao;
    }

    /**
     * Assigns every scalar field but leaves all collection fields at their empty defaults; loaded
     * records need their lists filled separately, as getAulaDb does.
     */
    public Aula(Long id, String tipo_aula, Integer pontos,
            Integer pontos_abono, String data_hora_inicio, String data_hora_fim,
            String situacao, String observacao, String endereco_videos, String endereco_audio,
            Integer numero_aula, String plano_aula, Integer km_inicial, Integer km_final, String duracao, String faltas,
            Integer veiculo_id, Boolean realizada, Integer carga_horaria, String ind_fora_sede, Integer candidato_id,
            Integer instrutor_id, String via_aula, String turno, String data_hora_programada,
            String filenameCaminho, String filenameTelemetria, Boolean envio_pendente, String justificativa,
            String endereco_fotos, Integer pontos_falta, String unscheduled, Boolean startedBeforeTime) {
        this.id = id;
        this.tipo_aula = tipo_aula;
        this.pontos = pontos;
        this.pontos_abono = pontos_abono;
        this.data_hora_inicio = data_hora_inicio;
        this.data_hora_fim = data_hora_fim;
        this.situacao = situacao;
        this.observacao = observacao;
        this.endereco_videos = endereco_videos;
        this.endereco_fotos = endereco_fotos;
        this.endereco_audio = endereco_audio;
        this.numero_aula = numero_aula;
        this.plano_aula = plano_aula;
        this.km_inicial = km_inicial;
        this.km_final = km_final;
        this.duracao = duracao;
        this.faltas = faltas;
        this.veiculo_id = veiculo_id;
        this.realizada = realizada;
        this.carga_horaria = carga_horaria;
        this.ind_fora_sede = ind_fora_sede;
        this.candidato_id = candidato_id;
        this.instrutor_id = instrutor_id;
        this.via_aula = via_aula;
        this.turno = turno;
        this.data_hora_programada = data_hora_programada;
        this.filenameCaminho = filenameCaminho;
        this.filenameTelemetria = filenameTelemetria;
        this.envio_pendente = envio_pendente;
        this.justificativa = justificativa;
        this.pontos_falta = pontos_falta;
        this.unscheduled = unscheduled;
        this.startedBeforeTime = startedBeforeTime;
    }

    /**
     * Schedule-only constructor; it is the only one that sets plano_aula_id, and it leaves scores
     * at zero and lists empty.
     */
    public Aula(Long id, String data_hora_programada, String turno, String via_aula, Integer carga_horaria, String ind_fora_sede, String plano_aula_id, Boolean realizada, Integer instrutor_id, Integer veiculo_id) {
        this.id = id;
        this.data_hora_programada = data_hora_programada;
        this.turno = turno;
        this.via_aula = via_aula;
        this.carga_horaria = carga_horaria;
        this.ind_fora_sede = ind_fora_sede;
        this.plano_aula_id = plano_aula_id;
        this.realizada = realizada;
        this.instrutor_id = instrutor_id;
        this.veiculo_id = veiculo_id;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    /**
     * Restarts a run in place: points LogAula at this record's file prefix, deletes its files,
     * takes a new start time, clears end time and duration, and deletes the stored location and
     * biometric rows before emptying both lists. Infractions, events and other items are left
     * untouched. filenameCaminho must be non-null because its prefix is computed first.
     */
    public void resetarAula(DaysoftDetran detran) {

        // sFilename is assigned before the LogAula below is created and written, so that write
        // already uses this record's prefix.
        LogAula.sFilename = this.getFilenameCaminho().replace(".xml", "");
        new LogAula(detran.getApplicationContext()).writeLine("resetarAula, Resetando aula");

        CrashLog.d(TAG, "Aula resetada");

        // Files are removed before the new start time is taken and before any rows are deleted.
        deletarArquivosAula(detran);

        this.data_hora_inicio = Utilidade.retornaTimestamp();
        this.data_hora_fim = null;
        this.duracao = null;

        // Binds only the location and biometric DAOs needed for the deletions below; the other
        // child DAOs keep whatever an earlier start bound.
        helper = new DevOpenHelper(detran.getApplicationContext(), "qclass-db-v170606", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession    = daoMaster.newSession();
        aulaDao = daoSession.getAulaDao();
        localizacaoDao = daoSession.getLocalizacaoDao();
        biometriaAulaDao = daoSession.getBiometriaAulaDao();

        // Rows are deleted one by one and the list is then replaced, so the next addLocalizacao
        // sees an empty track and links pending biometrics again.
        for (BiometriaAula biometriaAula: this.biometriasAula) {
            biometriaAulaDao.delete(biometriaAula);
        }
        this.biometriasAula = new ArrayList<BiometriaAula>();

        for (Localizacao localizacao: this.localizacoes) {
            localizacaoDao.delete(localizacao);
        }
        this.localizacoes = new ArrayList<Localizacao>();

    }

    /**
     * Returns the last comma-separated entry of endereco_videos with ".mp4" removed: "a.mp4,b.mp4"
     * gives "b". An empty string splits into one empty entry, so "" comes back; endereco_videos
     * must be non-null.
     */
    public String getLastVideo() {
        String[] tests =this.endereco_videos.split(",");

        if(tests.length > 0) return tests[ tests.length - 1].replace(".mp4", "");
        if(this.endereco_videos.length() > 0) return this.endereco_videos.replace(".mpr", "");

        return this.endereco_videos;
    }

    /**
     * True only when the vehicle category is exactly "A" and also matches the application's
     * biometriaFacial pattern; needs veiculo set and application bound, which only iniciarAula and
     * resumirAula do.
     */
    public boolean hasBiometriaAleatoria(){
        return veiculo.getCategoria().equals("A") && veiculo.getCategoria().matches(application.biometriaFacial);
    }

    /**
     * Clears this record's files from the current default directory and, when Utilidade reports
     * one, from the older directory too.
     */
    private void deletarArquivosAula(DaysoftDetran detran) {

        LogAula logAula = new LogAula(detran.getApplicationContext());

        String directory = Utilidade.getDiretorioPadrao(detran.getApplicationContext()),
        directoryOld = Utilidade.getDiretorioPadraoAntigo();

        deletaArquivos(directory, detran);

        if(directoryOld != null)
            deletaArquivos(directoryOld, detran);
    }

    /**
     * Deletes every file in directory whose name contains the filenameCaminho prefix, except names
     * containing ".txt", logging each result. The directory must exist and be listable because the
     * file array is used without a check, and an empty filenameCaminho makes every name match.
     */
    private void deletaArquivos(String directory, DaysoftDetran detran){
        LogAula logAula = new LogAula(detran.getApplicationContext());

        File folder = new File(directory);
        File[] files = folder.listFiles();

        String shortName = this.filenameCaminho.replace(".xml", "");

        logAula.writeLine("deletarArquivosAula, Deletando arquivos antigos da aula");
        for(File file:files) {
            if(file.getName().contains(shortName) && !file.getName().contains(".txt")) {
                boolean result = file.delete();

                logAula.writeLine("deletarArquivosAula, Deletando: " + file.getName() + ", resultado: " + result);
            }
        }
    }

    /**
     * Puts a stored record back in progress: sets situacao "2" and the pending-send flag, binds
     * the application and every DAO, then overwrites the existing row from this object. Unlike
     * iniciarAula it keeps the original start time and filenames and writes nothing when no row
     * with this id exists; that case is only logged.
     */
    public void resumirAula(DaysoftDetran application){

        this.situacao = "2";
        this.envio_pendente = true;
        this.application = application;

        helper = new DevOpenHelper(application.getApplicationContext(), "qclass-db-v170606", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession    = daoMaster.newSession();
        aulaDao = daoSession.getAulaDao();
        localizacaoDao = daoSession.getLocalizacaoDao();
        biometriaAulaDao = daoSession.getBiometriaAulaDao();
        infracaoAulaDao = daoSession.getInfracaoAulaDao();
        comportamentoAulaDao = daoSession.getComportamentoAulaDao();
        eventoAulaDao = daoSession.getEventoAulaDao();
        conteudoProgramaticoAulaDao = daoSession.getConteudoProgramaticoAulaDao();
        faltaAulaDao = daoSession.getFaltaAulaDao();

        // The lookup by id decides between updating and doing nothing; the list holds at most the
        // rows matching this key.
        List<Aula> aulas = aulaDao.queryBuilder().where(
                AulaDao.Properties.Id.eq(this.getId())
        ).list();

        CrashLog.w("BANCO", "Tamanho da lista de aulas no banco: " + aulas.size() );

        if(aulas.size() == 0 ) {
            CrashLog.w("BANCO", "Aula " + this.getId() + " Criada no banco interno" );
        } else {
            aulaDao.update(this);
            CrashLog.w("BANCO", "Aula " + this.getId() + " já existe no banco interno" );
        }

    }

    /**
     * True only for a record not yet realizada, with situacao "2", whose programmed date falls on
     * the current day per DateUtils.isToday; realizada must be non-null because it is unboxed.
     */
    public boolean isResumo(){

        boolean isToday = false;

        if(!this.realizada && this.situacao.equals("2")){
            if(DateUtils.isToday( Utilidade.retornaDate(this.getData_hora_programada()).getTime()))
                isToday = true;
        }

        return isToday;
    }

    /**
     * Stores start and planned end as epoch milliseconds in the "user_preferences" file under
     * dataInicioAula and dataFinalAula. horaInicio must begin with "dd/MM/yyyy HH:mm" and duration
     * is in minutes, so 50 gives an end of start plus 50 × 60 000 = 3 000 000 ms. On any parse
     * failure both values stay 0 and are still written.
     */
    public void salvaHorarioTermino(DaysoftDetran application, String horaInicio, int duration){

        SharedPreferences preferencias_aula  = application.getApplicationContext().getSharedPreferences(
                "user_preferences",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor shareedit = preferencias_aula.edit();

        long inicio = 0;
        long fim  = 0;
        try {

            // parse(String) reads from the start and ignores trailing text, so a timestamp with
            // seconds parses with the seconds dropped; the default time zone applies.
            inicio = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(horaInicio).getTime();

            int minute = duration;
            int secondInMillis = 60 * 1000;

            fim = inicio + (secondInMillis * minute);

        } catch (Exception e){
            e.printStackTrace();
        }

        shareedit.putLong("dataInicioAula", inicio);
        shareedit.putLong("dataFinalAula", fim);
        // commit the edits!
        shareedit.commit();
    }

    /**
     * Starts a run: marks situacao "2" and pending send, stamps the start time, saves the planned
     * end from carga_horaria minutes, opens the database and binds every DAO, reads both filenames
     * and inserts the row when none exists. setAulaFragment must have been called first, and
     * carga_horaria must be non-null because the field is unboxed directly rather than read
     * through getCarga_horaria.
     */
    public void iniciarAula(DaysoftDetran application) {
        this.situacao = "2";
        this.envio_pendente = true;
        this.data_hora_inicio = Utilidade.retornaTimestamp();

        // The end time is derived from the start just stamped, so both preference values match
        // data_hora_inicio.
        this.salvaHorarioTermino(application, this.data_hora_inicio, this.carga_horaria);

        this.log = "Iniciando Aula\n";

        this.application = application;
        helper = new DevOpenHelper(application.getApplicationContext(), "qclass-db-v170606", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession    = daoMaster.newSession();
        aulaDao = daoSession.getAulaDao();
        localizacaoDao = daoSession.getLocalizacaoDao();
        biometriaAulaDao = daoSession.getBiometriaAulaDao();
        infracaoAulaDao = daoSession.getInfracaoAulaDao();
        comportamentoAulaDao = daoSession.getComportamentoAulaDao();
        eventoAulaDao = daoSession.getEventoAulaDao();
        conteudoProgramaticoAulaDao = daoSession.getConteudoProgramaticoAulaDao();
        faltaAulaDao = daoSession.getFaltaAulaDao();

        // filenameCaminho is the controller's base name plus ".xml"; terminarAula later writes the
        // GPX track under that name.
        filenameTelemetria = aulaFragment.dispositivosController.getNomeArquivoTelemetria();
        filenameCaminho = aulaFragment.dispositivosController.getNomeArquivos() + ".xml";

        // Filenames are set before this check so an inserted row already carries them along with
        // the start time.
        List<Aula> aulas = aulaDao.queryBuilder().where(
                AulaDao.Properties.Id.eq(this.getId())
        ).list();

        CrashLog.w("BANCO", "Tamanho da lista de aulas no banco: " + aulas.size() );

        // Only a missing row is inserted, so starting again with the same id does not add a second
        // row; an existing row is not updated here.
        if(aulas.size() == 0 ) {
            CrashLog.w("BANCO", "Aula " + this.getId() + " Criada no banco interno" );
            aulaDao.insert(this);
        } else {
            CrashLog.w("BANCO", "Aula " + this.getId() + " já existe no banco interno" );
        }

    }

    /**
     * Closes a run: situacao becomes "1" unless setCancelada(true) was called, filenames are
     * re-read, and realizada and envio_pendente become true before the GPX is written and the row
     * updated, so the stored row carries the final flags. The same file goes to the default
     * directory and, when present, the older one. The application's current aula is cleared last;
     * aulaFragment must still be set on entry.
     */
    public void terminarAula(DaysoftDetran detran){


        if(!this.cancelada){
            this.situacao = "1";
        }

        this.filenameTelemetria = aulaFragment.dispositivosController.getNomeArquivoTelemetria();
        this.filenameCaminho = aulaFragment.dispositivosController.getNomeArquivos() + ".xml";
        this.envio_pendente = true;

        this.realizada = true;
        // duracao is not computed here; the text shows whatever setDuracao stored, or null.
        this.log += "Aula finalizada com " + this.duracao + " tempo de duração\n";
        CrashLog.d(TAG, "Aula finalizada com " + this.duracao + " tempo de duração");

        salvarAulaFinalizada(Utilidade.getDiretorioPadrao(detran.getApplicationContext()), detran);

        if(Utilidade.getDiretorioPadraoAntigo() != null)
            salvarAulaFinalizada(Utilidade.getDiretorioPadraoAntigo(), detran);

        detran.aula = null;
    }

    /**
     * Writes the location list as GPX text to path/filenameCaminho, replacing any file of that
     * name, then updates the row when aulaDao is bound and a row with this id exists. I/O failures
     * are only printed and do not stop the database update.
     */
    private void salvarAulaFinalizada(String path, DaysoftDetran detran){
        //GPX
        FileOutputStream outStream;
        GpxDaysoft gpxDaysoft = new GpxDaysoft(this.localizacoes);

        File file = new File(path, this.filenameCaminho);
        try {
            outStream = new FileOutputStream(file);
            // getBytes uses the platform default charset.
            outStream.write(gpxDaysoft.toString().getBytes());
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // instanceof is false for null, so this check skips the update when no DAO has been bound.
        if(aulaDao instanceof AulaDao ){
            List<Aula> aulas = this.aulaDao.queryBuilder().where(
                    AulaDao.Properties.Id.eq(this.getId())
            ).list();

            if(aulas.size() >= 1) {
                this.aulaDao.update(this);
                CrashLog.w("BANCO", "Aula " + this.getId() + " atualizada no banco interno" );
            }
        }

        new LogAula(detran.getApplicationContext()).writeLine("Aula finalizada com " + this.duracao + " tempo de duração");

    }

    /**
     * Overwrites the stored row from this object only when a DAO is bound and the row already
     * exists; it never inserts.
     */
    public void salvarAula(){

        if(aulaDao instanceof AulaDao ){
            List<Aula> aulas = this.aulaDao.queryBuilder().where(AulaDao.Properties.Id.eq(this.getId())).list();

            if(aulas.size() >= 1) {
                this.aulaDao.update(this);
                CrashLog.w("BANCO", "Aula " + this.getId() + " atualizada no banco interno" );
            }
        }
    }

    /**
     * Stores a location and appends it to the track, keeping the generated id on the object.
     * localizacaoDao must be bound.
     */
    public void addLocalizacao(Localizacao localizacao){
        localizacao.setAula_id(this.id);
        long localizacao_id = this.localizacaoDao.insert(localizacao);
        localizacao.setId(localizacao_id);
        this.localizacoes.add(localizacao);
        CrashLog.d("Exame", "Inseriu localização: " + localizacao.getLatitude() + " " + localizacao.getLongitude());
        // Back-fills captures taken before any GPS point: with two biometrics recorded and an
        // empty track, this first call makes the size 1 and both get this row's id and are
        // updated; later calls skip the loop.
        if(this.localizacoes.size() == 1 && this.biometriasAula.size()>0) {
            for (BiometriaAula biometriaAula : this.biometriasAula) {
                biometriaAula.setLocalizacao_id(localizacao_id);
                this.biometriaAulaDao.update(biometriaAula);
            }
        }
    }

    /**
     * Inserts the capture and keeps its id, then links it to the newest location and updates the
     * row when a location exists; with an empty track the link is left for the first
     * addLocalizacao. biometriaAulaDao must be bound.
     */
    public void addBiometriaAula(BiometriaAula biometriaAula){
        long biometria_id = this.biometriaAulaDao.insert(biometriaAula);
        biometriaAula.setId(biometria_id);
        CrashLog.d("Exame", "Inseriu biometria: " + biometriaAula.getAula_id() + " " + biometriaAula.getEndereco_arquivo() );
        if(this.localizacoes.size() > 0 ) {
            Localizacao  loca = this.localizacoes.get(this.localizacoes.size()-1);
            biometriaAula.setLocalizacao_id(loca.getId());
            this.biometriaAulaDao.update(biometriaAula);
        }
        this.biometriasAula.add(biometriaAula);
    }

    /**
     * Adds a waypoint copy of the newest location labelled cmdDescription, so the label sits at
     * the latest position while the original point keeps its own description. The copy is only
     * appended to the list, never inserted through localizacaoDao, so it has no id. With an empty
     * track nothing happens.
     */
    public void insereTelemetria(String cmdDescription){

        if(!this.localizacoes.isEmpty()){
            Localizacao loca = this.localizacoes
                    .get(this.localizacoes.size()-1);

            Localizacao locaTime = new Localizacao();
            locaTime.setAcuracia(loca.getAcuracia());
            locaTime.setAdaptador(loca.getAdaptador());
            locaTime.setAltitude(loca.getAltitude());
            locaTime.setBearing(loca.getBearing());
            locaTime.setData(loca.getData());
            locaTime.setHorario(loca.getHorario());
            locaTime.setLatitude(loca.getLatitude());
            locaTime.setLongitude(loca.getLongitude());
            locaTime.setVelocidade(loca.getVelocidade());

            locaTime.setWayPoint(true);
            locaTime.setDescricao( cmdDescription );

            this.localizacoes.add(locaTime);
        }
    }

    /**
     * Parses one reading such as "VEL45": stripping capital letters leaves "45" as the value and
     * stripping digits leaves "VEL" as the key. Commands of two characters or fewer are ignored. A
     * command with no digits, or with other characters left over such as lowercase letters, makes
     * parseInt throw NumberFormatException.
     */
    public void atualizaTelemetria(String cmd){

        Integer value = 0;

        if(cmd.length() > 2) {
            value = Integer.parseInt( cmd.replaceAll("[A-Z]{1,}", "") );
            cmd = cmd.replaceAll("[0-9]{1,}", "");
            CrashLog.d("TELEMETRIA", "Recebi cmd:" + cmd + " valor:" + value );

            // The status map is updated before the checks, so rules that read statusTelemetria
            // already see this value.
            this.statusTelemetria.put(cmd, value);

            Telemetria telemetria = new Telemetria(cmd, value);

            verificaInfracoesTelemetria(telemetria);
            aulaFragment.atualizaBarraTelemetria(this.statusTelemetria);

            // Appended after the checks so that the Telemetria history helpers called during
            // checking see only earlier readings.
            this.logTelemetria.add(telemetria);
        }

    }

    /**
     * Adds an already built infraction to the list, logs it and recomputes points, then tags the
     * newest location with the description and points. Unlike insereInfracao it sets no position
     * on the infraction and does not insert it through infracaoAulaDao, so only the in-memory list
     * changes.
     */
    public void insereInfracaoExistente(InfracaoAula iA){

        Infracao infracao = iA.getInfracao();

        this.infracoes.add(iA);
        this.log += "Infração: " + infracao.getDescricao() + " inserida;\n";
        atualizaPontos();

        if(!this.localizacoes.isEmpty()) {
            Localizacao loca = this.localizacoes.get(this.localizacoes.size() - 1);

            loca.setWayPoint(true);
            loca.setDescricao(  infracao.getDescricao() + " " + infracao.getPontos() + " Pontos" );
        }
    }

    /**
     * Marks the infraction as coming from telemetry without abono, records it through
     * insereInfracaoExistente, and calls informaInfracaoTelemetria again when more items still
     * wait in the queue.
     */
    public void insereInfracaoTelemetria(InfracaoAula iA){
        iA.setTelemetria(true);
        iA.setAbono(false);

        insereInfracaoExistente(iA);
        if(this.infracoesTelemetriaPendentes.size() > 0 ){
            aulaFragment.informaInfracaoTelemetria();
            CrashLog.d("TELE", "informou que tem mais!");
        }
    }

    /**
     * Queues an infraction detected from telemetry at the tail and notifies the fragment;
     * getInfracaoPendente later hands items back in arrival order.
     */
    public void trataInfracaoTelemetria(InfracaoAula iA){

        String motivo = iA.getMotivo();

        Utilidade.retornaDate(iA.getData_hora());

        for (InfracaoAula i : this.infracoesTelemetriaPendentes ) {
            if(motivo.equals(i.getMotivo())){
                CrashLog.d("TELE", "achou pendente !");
                break;
            }
        }

        this.infracoesTelemetriaPendentes.addLast(iA);

        aulaFragment.informaInfracaoTelemetria();
    }

    /**
     * Applies fixed rules to one reading and sends at most one message, with the current
     * timestamp, to the fragment. The rules cover FDM 0 with a track and status VEL of at least 5,
     * FE 1, BZ 1, GA 1, VEL of 40 or more, CL 0 after a stored CL of 1, and CHU 1. The GA, CL and
     * CHU rules also depend on Telemetria.secondsLastSet returning more than 8, 5 and 8
     * respectively, or -1.
     */
    public void verificaInfracoesTelemetria(Telemetria telemetria){

        final Resources res = aulaFragment.getResources();

        String cmd = telemetria.getKey();
        Integer value = telemetria.getValue();
        String msg = "";

        CrashLog.d("TELE", "verificando infrações " + this.statusTelemetria);

        if(Telemetria.startedMovingCar(this.logTelemetria, telemetria)){
            CrashLog.d("TELE", "STARTED MOVING CAR" + this.statusTelemetria);
        }

        if(cmd.equals("FDM") && value == 0){
            // statusTelemetria already holds this reading's key, so VEL here is the last speed
            // received; a missing VEL entry fails when unboxed.
            if(this.localizacoes.size() > 0 && this.statusTelemetria.get("VEL") >= 5){
                msg = res.getString(R.string.falta_telemetria_freio_mao_puxado);
            }
        }

        if(cmd.equals("FE") && value == 1){
            CrashLog.d("TELE", "verificando freio do examinador");
            msg = res.getString(R.string.falta_telemetria_freio_examinador);
        } else if( cmd.equals("BZ") && value == 1){
            msg = res.getString(R.string.falta_telemetria_colisao_baliza);
        }

        if(cmd.equals("GA") && value.equals(1)){
            Long seconds = Telemetria.secondsLastSet(this.logTelemetria, "GA", 1);
            // Worked case: a GA 1 reading when secondsLastSet returns 3 sends nothing; a return of
            // 9 or -1 sends the garage message.
            if( seconds > 8 || seconds == -1){
                msg = res.getString(R.string.falta_telemetria_colisao_garagem);
            }
        } else if( cmd.equals("VEL") && value >= 40){
            msg = res.getString(R.string.falta_telemetria_excesso_velocidade);
        }

        if(cmd.equals("CL") && value.equals(0)){
            // Only a change from a stored 1 to 0 is considered; a repeated 0 is ignored.
            if(Telemetria.lastValue(this.logTelemetria, "CL").equals(1)) {
                CrashLog.d("TELEMETRIA", "DESLIGOU O MOTOR");
                Long seconds = Telemetria.secondsLastSet(this.logTelemetria, "CL", null);
                if (seconds > 5 || seconds == -1) {
                    CrashLog.d("TELEMETRIA", "faz menos de 5 segundos que desligou");
                    msg = res.getString(R.string.falta_telemetria_desligou_motor);
                }
            }
        }

        if(cmd.equals("CHU") && value.equals(1)) {
            Long seconds = Telemetria.secondsLastSet(this.logTelemetria, "LP", 1);
            if(seconds > 8 || seconds == -1 ) {
                msg = res.getString(R.string.falta_telemetria_limpador_parabrisa);
            }
        }

        // One message per reading at most, since each reading carries a single key.
        if(!TextUtils.isEmpty(msg)){
            aulaFragment.informaFaltaTelemetria(msg, Utilidade.retornaTimestamp());
            CrashLog.d("TELEMETRIA", "Falta cometida!!");
        }

    }

    /**
     * Opens its own connection and reports whether a row with this id exists; the instance's DAO
     * fields are not changed.
     */
    public boolean existeNoBanco(DaysoftDetran application){
        DevOpenHelper helper = new DevOpenHelper(application.getApplicationContext(), "qclass-db-v170606", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        AulaDao aulaDao = daoSession.getAulaDao();

        List<Aula> aulas = aulaDao.queryBuilder().where(
                AulaDao.Properties.Id.eq(this.getId())
        ).list();

        if(aulaDao instanceof AulaDao){
            if(aulas.size() >= 1)
                return true;
        }

        return false;
    }

    /**
     * Loads every stored row and fills each record's infractions, behaviours, events, programme
     * items, faults, locations and biometrics from the child tables by aula_id. The first five
     * lists are also passed to the application's atualiza* methods; locations and biometrics are
     * not. The child DAO fields of the returned records stay unbound, so iniciarAula or
     * resumirAula is needed before insere* calls on them.
     */
    public static ArrayList<Aula> getAulaDb(DaysoftDetran application){
        DevOpenHelper helper = new DevOpenHelper(application.getApplicationContext(), "qclass-db-v170606", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        AulaDao aulaDao = daoSession.getAulaDao();

        InfracaoAulaDao infracaoAulaDao = daoSession.getInfracaoAulaDao();
        ComportamentoAulaDao comportamentoAulaDao = daoSession.getComportamentoAulaDao();
        EventoAulaDao eventoAulaDao = daoSession.getEventoAulaDao();
        ConteudoProgramaticoAulaDao conteudoProgramaticoAulaDao = daoSession.getConteudoProgramaticoAulaDao();
        FaltaAulaDao faltaAulaDao = daoSession.getFaltaAulaDao();
        LocalizacaoDao localizacaoDao = daoSession.getLocalizacaoDao();
        BiometriaAulaDao biometriaAulaDao = daoSession.getBiometriaAulaDao();

        List<Aula> aulas = aulaDao.queryBuilder().list();


        for (Aula aula: aulas) {

            List<InfracaoAula> infracaoAulas = infracaoAulaDao.queryBuilder()
                    .where( InfracaoAulaDao.Properties.Aula_id.eq(aula.id)).list();
            aula.infracoes = (ArrayList < InfracaoAula >)infracaoAulas;
            application.atualizaInfracoesAula ( aula.infracoes );

            List <ComportamentoAula> comportamentoAulas = comportamentoAulaDao.queryBuilder()
                    .where( ComportamentoAulaDao.Properties.Aula_id.eq(aula.id)).list();
            aula.comportamentos = (ArrayList <ComportamentoAula>)comportamentoAulas;
            application.atualizaComportamentoAula( aula.comportamentos );

            List <EventoAula> eventoAulas = eventoAulaDao.queryBuilder()
                    .where( EventoAulaDao.Properties.Aula_id.eq(aula.id)).list();
            aula.eventos = (ArrayList <EventoAula> )eventoAulas;
            application.atualizaEventoAula( aula.eventos );

            List <ConteudoProgramaticoAula> conteudoProgramaticoAulas = conteudoProgramaticoAulaDao.queryBuilder()
                    .where( ConteudoProgramaticoAulaDao.Properties.Aula_id.eq(aula.id)).list();
            aula.conteudoProgramatico = (ArrayList < ConteudoProgramaticoAula >)conteudoProgramaticoAulas;
            application.atualizaConteudoProgramaticoAula( aula.conteudoProgramatico );

            List <FaltaAula> faltaAulas = faltaAulaDao.queryBuilder()
                    .where( FaltaAulaDao.Properties.Aula_id.eq(aula.id)).list();
            aula.faltasAula = (ArrayList < FaltaAula >)faltaAulas;
            application.atualizaFaltasAula( aula.faltasAula );

            List<Localizacao> localizacaoList = localizacaoDao.queryBuilder()
                    .where( LocalizacaoDao.Properties.Aula_id.eq(aula.id)).list();
            aula.localizacoes = (ArrayList < Localizacao > )localizacaoList;

            List<BiometriaAula> biometriaAulaList = biometriaAulaDao.queryBuilder()
                    .where( BiometriaAulaDao.Properties.Aula_id.eq(aula.id)).list();
            aula.biometriasAula = (ArrayList < BiometriaAula > )biometriaAulaList;

            CrashLog.d("Tag Aqui !", "Aula encontrada" + aula.toString());
        }

        // The database is closed only after every child query for every record has run on this
        // connection.
        aulaDao.getDatabase().close();

        return (ArrayList<Aula>) aulas;
    }

    /**
     * Inserts this record without checking for an existing row and binds only aulaDao; the child
     * DAOs remain unbound.
     */
    public void adicionarAulaBanco(DaysoftDetran application){
        DevOpenHelper helper = new DevOpenHelper(application.getApplicationContext(), "qclass-db-v170606", null);

        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession    = daoMaster.newSession();
        aulaDao = daoSession.getAulaDao();

        aulaDao.insert(this);
        CrashLog.i(TAG, "Aula criada às " + this.data_hora_inicio);
    }

    /**
     * Deletes the given record's row through a fresh connection; child rows are not touched here.
     */
    public static void removerAulaBanco(DaysoftDetran application, Aula aula){
        DevOpenHelper helper = new DevOpenHelper(application.getApplicationContext(), "qclass-db-v170606", null);
        SQLiteDatabase db = helper.getWritableDatabase();

        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession    = daoMaster.newSession();
        AulaDao aulaDao = daoSession.getAulaDao();

        aulaDao.delete(aula);
    }

    /**
     * Deletes by id and reports whether a row existed; when none matches it returns false without
     * deleting.
     */
    public static boolean removerAulaBanco(DaysoftDetran application, Long aula_id){
        DevOpenHelper helper = new DevOpenHelper(application.getApplicationContext(), "qclass-db-v170606", null);
        SQLiteDatabase db = helper.getWritableDatabase();

        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession    = daoMaster.newSession();
        AulaDao aulaDao = daoSession.getAulaDao();

        List<Aula> aulas = aulaDao.queryBuilder().where(
                AulaDao.Properties.Id.eq(aula_id)
        ).list();

        if(aulas.size() >= 1) {
            aulaDao.deleteByKey(aula_id);
            return true;
        }

        return false;
    }

    /**
     * Overwrites this object's row when a DAO is bound; unlike salvarAula there is no existence
     * check.
     */
    public void atualizaAulaBanco(){
        if(aulaDao instanceof AulaDao ){
            this.aulaDao.update(this);
        }
    }

    /**
     * Empties every table this class writes to, then clears the application's in-memory list; the
     * Context opens the database and detran is used only for that list.
     */
    public static void limparBanco(Context application, DaysoftDetran detran){
        CrashLog.d("A", "Limpando banco");

        DevOpenHelper helper = new DevOpenHelper(application, "qclass-db-v170606", null);
        SQLiteDatabase db = helper.getWritableDatabase();

        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession    = daoMaster.newSession();

        daoSession.getInfracaoAulaDao().deleteAll();
        daoSession.getAulaDao().deleteAll();
        daoSession.getComportamentoAulaDao().deleteAll();
        daoSession.getEventoAulaDao().deleteAll();
        daoSession.getConteudoProgramaticoAulaDao().deleteAll();
        daoSession.getFaltaAulaDao().deleteAll();
        daoSession.getLocalizacaoDao().deleteAll();
        daoSession.getBiometriaAulaDao().deleteAll();

        detran.aulas.clear();
    }

    /**
     * Records a behaviour stamped now. The location is tagged first so the inserted row already
     * holds its position; then the item is appended and inserted. comportamentoAulaDao must be
     * bound.
     */
    public void insereComportamento(Comportamento comportamento) {
        ComportamentoAula cA = new ComportamentoAula(Utilidade.retornaTimestamp(), comportamento, this.getId());
        this.log += "Comportamento: " + comportamento + " inserido;\n";

        String posicao = insereLocalizacao(cA.getComportamento().getDescricao() + " - " +
            cA.getData_hora());

        cA.setPosicao(posicao);
        comportamentos.add( cA );

        comportamentoAulaDao.insert(cA);
    }

    /**
     * Removes from list and table; unlike removeEvento there is no key check before the delete.
     */
    public void removeComportamento(ComportamentoAula cA){
        comportamentos.remove(cA);
        comportamentoAulaDao.delete(cA);
    }

    /**
     * Creates an infraction stamped now, tags the current location, stores the position, appends
     * and inserts it, then recomputes point totals. The value returned is the last list element,
     * which is the infraction just created.
     */
    public InfracaoAula insereInfracao(Infracao infracao) {

        CrashLog.d("Infração", "Infração adicionada: " + infracao.getDescricao());
        CrashLog.d("Infração", "Tipo Infração: " + infracao.getTipo());
        CrashLog.d("Infração", "Pontos: " + infracao.getPontos());
        CrashLog.d("Infração", "codigo: " + infracao.getCodigo());

        InfracaoAula iA = new InfracaoAula(infracao, Utilidade.retornaTimestamp(), this.getId());

        this.log += "Infração: " + infracao.getDescricao() + " inserida;\n";

        String posicao = insereLocalizacao(iA.getInfracao().getDescricao() + " - " + iA.getData_hora());

        iA.setPosicao(posicao);
        infracoes.add( iA );

        infracaoAulaDao.insert(iA);

        atualizaPontos();

        return infracoes.get(infracoes.size() - 1);
    }

    /**
     * Point totals are not recomputed here; atualizaPontos must be called for them to reflect the
     * removal.
     */
    public void removeInfracao(InfracaoAula iA){
        infracoes.remove(iA);
        infracaoAulaDao.delete(iA);
    }

    /**
     * Same flow as insereInfracao for an event; the returned element is the one just appended.
     */
    public EventoAula insereEvento(TipoEvento tipoEvento, Evento evento) {

        CrashLog.d("Evento", "Evento adicionada: " + evento );

        EventoAula eA = new EventoAula(tipoEvento, evento, Utilidade.retornaTimestamp(),
                this.getId());

        this.log += "Evento: " + tipoEvento + " inserido;\n";

        String posicao = insereLocalizacao(eA.getTipoEvento().getDescricao() + " : " +
                eA.getEvento().getDescricao() + " - " + eA.getData_hora());

        eA.setPosicao(posicao);
        eventos.add( eA );

        eventoAulaDao.insert(eA);

        return eventos.get(eventos.size() - 1);
    }

    /**
     * Re-stamps an existing event with a new Evento, the current time and this record's id, tags
     * the location, then updates the row if it has a key or inserts it otherwise. The event is not
     * added to the eventos list here.
     */
    public EventoAula atualizaEvento(EventoAula eventoAula, Evento evento){
        CrashLog.d("Evento", "Atualizando evento: " + eventoAula.getTipoEvento().getDescricao());

        eventoAula.setData_hora(Utilidade.retornaTimestamp());
        eventoAula.setEvento(evento);
        eventoAula.setEvento_id(Integer.valueOf(evento.getId_evento()));
        eventoAula.setAula_id(this.id);

        this.log += "Evento: " + eventoAula.getTipoEvento().getDescricao() + " inserido;\n";

        String posicao = insereLocalizacao(eventoAula.getTipoEvento().getDescricao() + " : " +
                eventoAula.getEvento().getDescricao() + " - " + eventoAula.getData_hora());

        eventoAula.setPosicao(posicao);

        if(eventoAulaDao.getKey(eventoAula) != null)
            eventoAulaDao.update(eventoAula);
        else
            eventoAulaDao.insert(eventoAula);

        return eventoAula;
    }

    /**
     * Removes from the list; only an event with a key is deleted from the table, so an unsaved one
     * just leaves the list.
     */
    public void removeEvento(EventoAula eventoAula) {

        CrashLog.d("Evento", "Evento removido: " + eventoAula.getTipoEvento().getDescricao() +
                eventoAula.getEvento().getDescricao());

        this.eventos.remove(eventoAula);

        Object key = eventoAulaDao.getKey(eventoAula);

        if(key != null) {
            eventoAulaDao.delete(eventoAula);
        }
    }

    /**
     * Checking stamps the current time and unchecking sets data_hora to "". Ids are refreshed from
     * the nested item and this record, the current location is tagged but its position is not
     * stored on the item, and the row is updated or inserted by key. The item is not added to
     * conteudoProgramatico here.
     */
    public void atualizaConteudoProgramatico(ConteudoProgramaticoAula conteudoProgramaticoAula, Boolean checked){
        CrashLog.d("ConteudoProgramatico", "Atualizando conteudoProgramaticoAula: " + conteudoProgramaticoAula.getConteudoProgramatico().getDescricao());
        conteudoProgramaticoAula.setChecked(checked);
        if(checked) {
            conteudoProgramaticoAula.setData_hora(Utilidade.retornaTimestamp());
        } else {
            conteudoProgramaticoAula.setData_hora("");
        }
        conteudoProgramaticoAula.setConteudo_programatico_id(Integer.valueOf(conteudoProgramaticoAula.getConteudoProgramatico().getId_evento()));
        conteudoProgramaticoAula.setAula_id(this.id);

        //Update LAT LONG
        insereLocalizacao(conteudoProgramaticoAula.getConteudoProgramatico().getDescricao() + " - " + conteudoProgramaticoAula.getData_hora());

        Object key = conteudoProgramaticoAulaDao.getKey(conteudoProgramaticoAula);

        if(key != null)
            conteudoProgramaticoAulaDao.update(conteudoProgramaticoAula);
        else
            conteudoProgramaticoAulaDao.insert(conteudoProgramaticoAula);
    }

    /**
     * Runs the normal update first, then sets observacao "na" and writes again; the first write
     * gives a new item its key, so the second is an update.
     */
    public void atualizaConteudoProgramaticoNa(ConteudoProgramaticoAula conteudoProgramaticoAula, Boolean checked){
        atualizaConteudoProgramatico(conteudoProgramaticoAula, checked);

        conteudoProgramaticoAula.setObservacao("na");

        Object key = conteudoProgramaticoAulaDao.getKey(conteudoProgramaticoAula);

        if(key != null)
            conteudoProgramaticoAulaDao.update(conteudoProgramaticoAula);
        else
            conteudoProgramaticoAulaDao.insert(conteudoProgramaticoAula);

    }

    /**
     * Uses the caller's hora as the timestamp instead of the current time; the fault points are
     * not recomputed, atualizaPontosFalta does that.
     */
    public FaltaAula insereFalta(Falta falta, String hora) {

        FaltaAula fA = new FaltaAula(hora, falta, this.getId());

        this.log += "Falta: " + falta.getDescricao() + " inserida;\n";

        String posicao = insereLocalizacao(fA.getFalta().getDescricao() + " - " + fA.getData_hora());

        fA.setPosicao(posicao);
        faltasAula.add( fA );

        faltaAulaDao.insert(fA);

        return fA;
    }

    /**
     * Removes from the list and deletes the row only when it has a key.
     */
    public void removeFalta(FaltaAula faltaAula) {
        CrashLog.d("Falta", "Falta removida: " + faltaAula.getFalta().getDescricao() + faltaAula.getData_hora());

        this.faltasAula.remove(faltaAula);

        Object key = faltaAulaDao.getKey(faltaAula);

        if(key != null) {
            faltaAulaDao.delete(faltaAula);
        }
    }

    /**
     * Tags a location with descricao and returns its position as "(lat,lon)". With a track, the
     * newest point is marked as a waypoint in memory only, its row is not updated. With an empty
     * track, the controller's current location, if any, is tagged and stored through
     * addLocalizacao. Returns "" when neither exists.
     */
    public String insereLocalizacao(String descricao){
        String posicao = "";

        if(!this.localizacoes.isEmpty()){
            Localizacao loca = this.localizacoes.get(this.localizacoes.size()-1);

            loca.setWayPoint(true);
            loca.setDescricao( descricao );

            posicao = "(" + loca.getLatitude() + "," + loca.getLongitude() + ")";
        } else {
            if(this.mDispositivosController != null) {
                Localizacao local = this.mDispositivosController.getLocalizacaoAtual();
                if(local != null) {
                    local.setWayPoint(true);
                    local.setDescricao(descricao);
                    addLocalizacao(local);

                    posicao = "(" + local.getLatitude() + "," + local.getLongitude() + ")";
                }
            }
        }

        return posicao;
    }

    /**
     * Sets the current Evento and records it in the event's history map under the current
     * timestamp, so two calls within the same timestamp keep only the later Evento. Nothing is
     * written to the database.
     */
    public void adicionaEventoAvaliacao(EventoAula eventoAula, Evento evento) {

        eventoAula.setEvento(evento);

        eventoAula.getHistoricoEvento().put(Utilidade.retornaTimestamp(), evento);

        this.log += "Evento: " + evento + " adicionada no tipoEvento" + eventoAula.getTipoEvento().getDescricao();
    }

    /**
     * Example: infractions worth 3 and 5 without abono and 4 with abono give pontos 8 and
     * pontos_abono 4. Each item's getAbono must be non-null.
     */
    public void atualizaPontos() {
        int total_geral = 0;
        int total_abono = 0;

        for (InfracaoAula iA : infracoes) {
            if (!iA.getAbono()) {
                total_geral += iA.getInfracao().getPonto();
            } else {
                total_abono += iA.getInfracao().getPonto();
            }
        }

        this.pontos = total_geral;
        this.pontos_abono = total_abono;
    }

    /**
     * Faults with points -2 and -3 store pontos_falta -5 and return 5; items whose Falta is null
     * add nothing.
     */
    public int atualizaPontosFalta() {
        int total_falta = 0;

        for (FaltaAula fA : faltasAula) {
            Falta falta = fA.getFalta();
            if(falta != null) {
                total_falta += falta.getPonto();
            }
        }

        this.pontos_falta = total_falta;

        int pontos = Math.abs(this.pontos_falta);

        return pontos;
    }

    /**
     * Returns a new list of infractions whose abono flag equals the argument, in list order.
     */
    public List<InfracaoAula> getInfracoesAula(boolean abono) {
        List<InfracaoAula> infracoesAula = new ArrayList<>();

        for (InfracaoAula iA : infracoes) {
            if (iA.getAbono() == abono) {
                infracoesAula.add(iA);
            }
        }

        return infracoesAula;
    }

    /**
     * One object per infraction with evento and tipo_evento ids taken from the nested Infracao; a
     * JSONException skips only that item.
     */
    public String getInfracoesJSON() {

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < this.infracoes.size(); i++) {
            InfracaoAula iA = this.infracoes.get(i);

            JSONObject obj = null;
            try {

                obj = new JSONObject();

                obj.put("evento_id", iA.infracao.getId_evento());
                obj.put("data_hora", iA.getData_hora());
                obj.put("agenda_aula_id", iA.getAula_id());
                obj.put("tipo_evento_id", iA.infracao.getTipo_evento_id());
                obj.put("abono", iA.getAbono());
                obj.put("justificativa", iA.getJustificativa());

                jsonArray.put(obj);
            } catch (JSONException e) {
                continue;
            }
        }

        return jsonArray.toString();
    }

    /**
     * One object per history entry, not per behaviour, so a behaviour whose history holds three
     * entries yields three objects sharing its aula_id and observacao.
     */
    public String getComportamentosJSON() {

        JSONArray jsonArray = new JSONArray();

        for (ComportamentoAula cA : comportamentos) {
            for (Map.Entry<String, Comportamento> entry : cA.getHistoricoComportamento().entrySet()) {
                String data_hora = entry.getKey();
                Comportamento comportamento = entry.getValue();

                JSONObject obj = null;
                try {

                    obj = new JSONObject();

                    obj.put("data_hora", data_hora);
                    obj.put("evento_id", comportamento.getId_evento());
                    obj.put("agenda_aula_id", cA.getAula_id());
                    obj.put("tipo_evento_id", comportamento.getTipo_evento_id());
                    obj.put("observacao", cA.getObservacao());

                    jsonArray.put(obj);
                } catch (JSONException e) {
                    continue;
                }

            }
        }

        return jsonArray.toString();
    }

    /**
     * One object per event history entry, with ids from the stored Evento and the observacao of
     * the owning event.
     */
    public String getEventosJSON() {

        JSONArray jsonArray = new JSONArray();

        for (EventoAula eA : eventos) {
            for (Map.Entry<String, Evento> entry : eA.getHistoricoEvento().entrySet()) {

                String data_hora = entry.getKey();
                Evento evento = entry.getValue();

                JSONObject obj = null;
                try {

                    obj = new JSONObject();

                    obj.put("data_hora", data_hora);
                    obj.put("evento_id", evento.getId_evento());
                    obj.put("agenda_aula_id", eA.getAula_id());
                    obj.put("tipo_evento_id", evento.getTipo_evento_id());
                    obj.put("observacao", eA.getObservacao());
                    jsonArray.put(obj);
                } catch (JSONException e) {
                    continue;
                }

            }
        }

        return jsonArray.toString();
    }

    /**
     * One object per item in conteudoProgramatico only; the "na" list is not included here.
     */
    public String getConteudoProgramaticoJSON() {
        JSONArray jsonArray = new JSONArray();

        for (ConteudoProgramaticoAula cP : conteudoProgramatico) {

            JSONObject obj = null;
            try {

                obj = new JSONObject();

                obj.put("data_hora", cP.getData_hora());
                obj.put("evento_id", cP.getConteudoProgramatico().getId_evento());
                obj.put("agenda_aula_id", cP.getAula_id());
                obj.put("tipo_evento_id", cP.getConteudoProgramatico().getTipo_evento_id());
                obj.put("observacao", cP.getObservacao());

                jsonArray.put(obj);
            } catch (JSONException e) {
                continue;
            }

        }

        return jsonArray.toString();
    }

    /**
     * Builds one flat array in a fixed order: programme items, "na" items, events, behaviours,
     * infractions, then faults. Ids come from the stored id fields rather than the nested objects,
     * programme items add checked, and events, behaviours, infractions and faults add posicao. A
     * JSONException skips only the item being built.
     */
    public String getTodosEventosJSON() {

        JSONArray jsonArray = new JSONArray();

        for (ConteudoProgramaticoAula cP : conteudoProgramatico) {

            JSONObject obj = null;
            try {

                obj = new JSONObject();

                obj.put("data_hora", cP.getData_hora());
                obj.put("evento_id", cP.getConteudo_programatico_id());
                obj.put("agenda_aula_id", cP.getAula_id());
                obj.put("tipo_evento_id", cP.getConteudoProgramatico().getTipo_evento_id());
                obj.put("observacao", cP.getObservacao());
                obj.put("checked", cP.getChecked());

                jsonArray.put(obj);
            } catch (JSONException e) {
                continue;
            }

        }

        for (ConteudoProgramaticoAula cP : conteudoProgramaticoNa) {

            JSONObject obj = null;
            try {

                obj = new JSONObject();

                obj.put("data_hora", cP.getData_hora());
                obj.put("evento_id", cP.getConteudo_programatico_id());
                obj.put("agenda_aula_id", cP.getAula_id());
                obj.put("tipo_evento_id", cP.getConteudoProgramatico().getTipo_evento_id());
                obj.put("observacao", cP.getObservacao());
                obj.put("checked", cP.getChecked());

                jsonArray.put(obj);
            } catch (JSONException e) {
                continue;
            }

        }

        for (EventoAula eA : eventos) {
            JSONObject obj = null;
            try {

                obj = new JSONObject();

                obj.put("data_hora", eA.getData_hora());
                obj.put("evento_id", eA.getEvento_id());
                obj.put("agenda_aula_id", eA.getAula_id());
                obj.put("tipo_evento_id", eA.getTipo_evento_id());
                obj.put("observacao", eA.getObservacao());
                obj.put("posicao", eA.getPosicao());

                jsonArray.put(obj);
            } catch (JSONException e) {
                continue;
            }

        }

        for (ComportamentoAula cA : comportamentos) {

            JSONObject obj = null;
            try {

                obj = new JSONObject();

                obj.put("data_hora", cA.getData_hora());
                obj.put("evento_id", cA.getComportamento_id());
                obj.put("agenda_aula_id", cA.getAula_id());
                obj.put("tipo_evento_id", cA.getComportamento().getTipo_evento_id());
                obj.put("observacao", cA.getObservacao());
                obj.put("posicao", cA.getPosicao());

                jsonArray.put(obj);
            } catch (JSONException e) {
                continue;
            }

        }

        for (int i = 0; i < this.infracoes.size(); i++) {
            InfracaoAula iA = this.infracoes.get(i);

            JSONObject obj = null;
            try {

                obj = new JSONObject();

                obj.put("evento_id", iA.getInfracao_id());
                obj.put("data_hora", iA.getData_hora());
                obj.put("agenda_aula_id", iA.getAula_id());
                obj.put("tipo_evento_id", iA.infracao.getTipo_evento_id());
                obj.put("abono", iA.getAbono());
                obj.put("justificativa", iA.getJustificativa());
                obj.put("posicao", iA.getPosicao());

                jsonArray.put(obj);
            } catch (JSONException e) {
                continue;
            }
        }

        for (int i = 0; i < this.faltasAula.size(); i++) {
            FaltaAula fA = this.faltasAula.get(i);

            JSONObject obj = null;
            try {

                obj = new JSONObject();

                obj.put("evento_id", fA.getFalta_id());
                obj.put("data_hora", fA.getData_hora());
                obj.put("agenda_aula_id", fA.getAula_id());
                obj.put("tipo_evento_id", fA.getFalta().getTipo_evento_id());
                obj.put("posicao", fA.getPosicao());

                jsonArray.put(obj);
            } catch (JSONException e) {
                continue;
            }
        }

        return jsonArray.toString();
    }

    /**
     * One object per capture with its fields and a nested localizacao. The track is scanned for
     * the location whose id equals the capture's localizacao_id; when several match the last one
     * wins, and when none match an empty object is written. Any exception skips that capture.
     */
    public String getBiometriasAulaJSON(){

        JSONArray jsonArray = new JSONArray();

        for (BiometriaAula biometria: this.biometriasAula) {

            try{
                JSONObject json = new JSONObject();
                JSONObject jsonloca = new JSONObject();

                Long loca_id = biometria.getLocalizacao_id();

                Localizacao localizacao = null;

                json.put("codigo_origem", biometria.getCodigo_origem());
                json.put("codigo_tipo", biometria.getCodigo_tipo());
                json.put("data_captura", biometria.getData_captura() );
                json.put("is_aluno", biometria.getIs_aluno() );
                json.put("endereco", biometria.getEndereco_arquivo());

                for (Localizacao l: this.localizacoes) {

                    if(Objects.equals(l.getId(), loca_id)){
                        localizacao = l;
                    }

                }

                if(localizacao != null) {
                    jsonloca.put("hora", localizacao.getHorario());
                    jsonloca.put("latitude", localizacao.getLatitude());
                    jsonloca.put("longitude", localizacao.getLongitude());
                    jsonloca.put("precisao", localizacao.getAcuracia());
                }

                json.put("localizacao", jsonloca);

                jsonArray.put( json );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jsonArray.toString();
    }

    /**
     * Thins the track to about 50 points: up to 50 locations are all sent; with 120 the step is
     * 120 / 50 = 2, sending indices 0, 2 … 118, which is 60 points.
     */
    public String getLocalizacoesJSON() {
        JSONArray jsonArray = new JSONArray();

        int i =1;

        if(this.localizacoes.size() > 50 ){
            i = this.localizacoes.size() / 50;
        }

        for (int j = 0;  j < this.localizacoes.size()  ; j += i) {
            try {
                Localizacao loca = this.localizacoes.get(j);

                JSONObject obj = new JSONObject();

                obj.put("hora", loca.getHorario());
                obj.put("latitude", loca.getLatitude());
                obj.put("longitude", loca.getLongitude());
                obj.put("precisao", loca.getAcuracia());

                jsonArray.put(obj);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return jsonArray.toString();
    }

    /**
     * True when the vehicle category matches the application's biometriaFacial pattern, or when it
     * matches biometriaDigital and getAdaptado is not 1; veiculo must be set.
     */
    public boolean hasBiometria(DaysoftDetran application){
        if(this.getVeiculo().getCategoria().matches(application.biometriaFacial)){
            return true;
        } else if(this.getVeiculo().getCategoria().matches(application.biometriaDigital)){
            if(Integer.valueOf(getVeiculo().getAdaptado()) != 1)
                return true;
        }

        return false;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Binding aulaDao here is what lets salvarAula, atualizaAulaBanco and salvarAulaFinalizada
        // write; a null session unbinds it.
        this.daoSession = daoSession;
        aulaDao = daoSession != null ? daoSession.getAulaDao() : null;
    }
    /**
     * Lists every declared field by reflection, including DAO handles and whole lists, so the text
     * grows with the track; the private fields are readable because the code runs inside the class
     * itself.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(Aula.this.getClass().getName());
        builder.append(": ");
        for (Field field : Aula.this.getClass().getDeclaredFields()) {
            builder.append(field.getName()).append("=");
            try {
                builder.append(field.get(Aula.this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            builder.append(", ");
        }
        return builder.toString();
    }

    /**
     * Returns the live list, so changes by the caller affect the GPX, JSON and biometric linking.
     */
    public ArrayList<Localizacao> getLocalizacoes() {
        return localizacoes;
    }

    public void setLocalizacoes(ArrayList<Localizacao> localizacoes) {
        this.localizacoes = localizacoes;
    }

    public void setInfracoes(ArrayList<InfracaoAula> infracoes) {
        this.infracoes = infracoes;
    }

    public String getLog() {
        return log;
    }

    public Boolean getEnvio_pendente() {
        return envio_pendente;
    }

    public void setEnvio_pendente(Boolean envio_pendente) {
        this.envio_pendente = envio_pendente;
    }

    public ArrayList<FaltaAula> getFaltasAula() {
        return faltasAula;
    }

    public void setFaltasAula(ArrayList<FaltaAula> faltasAula) {
        this.faltasAula = faltasAula;
    }

    public AulaFragment getAulaFragment() {
        return aulaFragment;
    }

    public void setAulaFragment(AulaFragment aulaFragment) {
        this.aulaFragment = aulaFragment;
    }

    public ArrayList<InfracaoAula> getInfracoes() {
        return infracoes;
    }

    public void setDataHoraInicio(String data_hora_inicio) {
        this.data_hora_inicio = data_hora_inicio;
    }

    public void setDataHoraFinal(String data_hora_fim) {
        this.data_hora_fim = data_hora_fim;
    }

    /**
     * A null start time is replaced by "" and kept, so later reads of the field also see "".
     */
    public String getDataHoraInicio() {
        if (this.data_hora_inicio == null)
            this.data_hora_inicio = "";

        return this.data_hora_inicio;
    }

    /**
     * Same null-to-"" replacement as the start time.
     */
    public String getDataHoraFinal() {
        if (this.data_hora_fim == null) {
            this.data_hora_fim = "";
        }

        return this.data_hora_fim;
    }

    /**
     * A null total is stored back as 0 before being returned.
     */
    public int getTotalPontos() {
        if (pontos == null)
            pontos = 0;

        return this.pontos;
    }

    public int getTotalPontosFalta(){
        if(this.pontos_falta == null)
            this.pontos_falta = 0;

        return this.pontos_falta;
    }

    public int getTotalPontosAbono() {
        if(pontos_abono == null)
            pontos_abono = 0;

        return pontos_abono;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTipo_aula() {
        return tipo_aula;
    }

    public void setTipo_aula(String tipo_aula) {
        this.tipo_aula = tipo_aula;
    }

    public Integer getPontos() {
        return pontos;
    }

    public void setPontos(Integer pontos) {
        this.pontos = pontos;
    }

    public Integer getPontosFalta() {
        return pontos_falta;
    }

    public void setPontosFalta(Integer pontos_falta) {
        this.pontos_falta = pontos_falta;
    }

    public Integer getPontos_abono() {
        return pontos_abono;
    }

    public void setPontos_abono(Integer pontos_abono) {
        this.pontos_abono = pontos_abono;
    }

    public String getData_hora_inicio() {
        return data_hora_inicio;
    }

    public void setData_hora_inicio(String data_hora_inicio) {
        this.data_hora_inicio = data_hora_inicio;
    }

    public String getData_hora_fim() {
        return data_hora_fim;
    }

    public void setData_hora_fim(String data_hora_fim) {
        this.data_hora_fim = data_hora_fim;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getEndereco_videos() {
        return endereco_videos;
    }

    public void setEndereco_videos(String endereco_videos) {
        this.endereco_videos = endereco_videos;
    }

    public String getEndereco_fotos() {
        return endereco_fotos;
    }

    public void setEndereco_fotos(String endereco_fotos) {
        this.endereco_fotos = endereco_fotos;
    }

    public Integer getNumero_aula() {
        return numero_aula;
    }

    public void setNumero_aula(Integer numero_aula) {
        this.numero_aula = numero_aula;
    }

    public String getPlano_aula() {
        return plano_aula;
    }

    public void setPlano_aula(String plano_aula) {
        this.plano_aula = plano_aula;
    }

    /**
     * A null value is stored back as 0, so callers always get a number.
     */
    public Integer getKm_inicial() {
        if(km_inicial == null)
            km_inicial = 0;
        return km_inicial;
    }

    public void setKm_inicial(Integer km_inicial) {
        this.km_inicial = km_inicial;
    }

    public String getEndereco_audio() {
        return endereco_audio;
    }

    public void setEndereco_audio(String endereco_audio) {
        this.endereco_audio = endereco_audio;
    }

    public Integer getKm_final() {
        if(km_final == null)
            km_final = 0;
        return km_final;
    }

    public void setKm_final(Integer km_final) {
        this.km_final = km_final;
    }

    public String getDuracao() {
        return duracao;
    }

    public void setDuracao(String duracao) {
        this.duracao = duracao;
    }

    public String getFaltas() {
        return faltas;
    }

    public void setFaltas(String faltas) {
        this.faltas = faltas;
    }

    public Integer getVeiculo_id() {
        return veiculo_id;
    }

    public void setVeiculo_id(Integer veiculo_id) {
        this.veiculo_id = veiculo_id;
    }

    public Boolean getRealizada() {
        return realizada;
    }

    public void setRealizada(Boolean realizada) {
        this.realizada = realizada;
    }

    /**
     * Null becomes 0 here, but iniciarAula reads the field directly and does not pass through this
     * default.
     */
    public Integer getCarga_horaria() {
        if(carga_horaria == null)
            carga_horaria = 0;
        return carga_horaria;
    }

    public void setCarga_horaria(Integer carga_horaria) {
        this.carga_horaria = carga_horaria;
    }

    public String getInd_fora_sede() {
        return ind_fora_sede;
    }

    public void setInd_fora_sede(String ind_fora_sede) {
        this.ind_fora_sede = ind_fora_sede;
    }

    public Integer getCandidato_id() {
        return candidato_id;
    }

    public void setCandidato_id(Integer candidato_id) {
        this.candidato_id = candidato_id;
    }

    public Integer getInstrutor_id() {
        return instrutor_id;
    }

    public void setInstrutor_id(Integer instrutor_id) {
        this.instrutor_id = instrutor_id;
    }

    public String getVia_aula() {
        return via_aula;
    }

    public void setVia_aula(String via_aula) {
        this.via_aula = via_aula;
    }

    public String getTurno() {
        return turno;
    }

    /**
     * Any turno containing "D" is reported as Diurno and every other value as Noturno; turno must
     * be non-null.
     */
    public String getDescricaoTurno() {
        String turnoAula;
        if(turno.contains("D")){
            turnoAula = "Diurno";
        } else {
            turnoAula = "Noturno";
        }

        return turnoAula;
    }

    public void setTurno(String turno) {
        this.turno = turno;
    }

    /**
     * A null programmed time is replaced by "" and kept.
     */
    public String getData_hora_programada() {

        if(this.data_hora_programada == null)
            this.data_hora_programada = "";

        return data_hora_programada;
    }

    public void setData_hora_programada(String data_hora_programada) {
        this.data_hora_programada = data_hora_programada;
    }

    public Instrutor getInstrutor() {
        return instrutor;
    }

    public void setInstrutor(Instrutor instrutor) {
        this.instrutor = instrutor;
    }

    public Candidato getCandidato() {
        return candidato;
    }

    public void setCandidato(Candidato candidato) {
        this.candidato = candidato;
    }

    public Boolean getBiometria() {
        return biometria;
    }

    public void setBiometria(Boolean biometria) {
        this.biometria = biometria;
    }

    public Veiculo getVeiculo() {
        return veiculo;
    }

    public void setVeiculo(Veiculo veiculo) {
        this.veiculo = veiculo;
    }

    public ArrayList<ConteudoProgramaticoAula> getConteudoProgramatico() {
        return this.conteudoProgramatico;

    }

    public void setConteudoProgramatico(ArrayList<ConteudoProgramaticoAula> conteudoProgramatico) {
        this.conteudoProgramatico = conteudoProgramatico;
    }

    /**
     * A null name is replaced by "" and kept.
     */
    public String getModelo_aula_nome() {

        if(modelo_aula_nome == null)
            modelo_aula_nome = "";

        return modelo_aula_nome;
    }

    public void setModelo_aula_nome(String modelo_aula_nome) {
        this.modelo_aula_nome = modelo_aula_nome;
    }

    public ArrayList<ComportamentoAula> getComportamentos() {
        return comportamentos;
    }

    public void setComportamentos(ArrayList<ComportamentoAula> comportamentos) {
        this.comportamentos = comportamentos;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public String getConteudo_programatico() {
        return conteudo_programatico;
    }

    public void setConteudo_programatico(String conteudo_programatico) {
        this.conteudo_programatico = conteudo_programatico;
    }

    public List<EventoAula> getEventos() {
        return this.eventos;
    }

    /**
     * Copies the given list into a new ArrayList, unlike the other list setters, which store the
     * argument itself.
     */
    public void setEventos(List<EventoAula> eventos) {
        this.eventos = new ArrayList<>(eventos);
    }

    /**
     * Builds one line per history entry: the type description, the Evento description, then " às "
     * and the text after the first space of the timestamp key. Keys that are null or the text
     * "null" get no time; a key without a space makes split(...)[1] throw.
     */
    public List<String> getHistoricoAvaliacaoEventos() {

        List<String> eventosAvaliacoes = new ArrayList<>();

        if(!this.eventos.isEmpty()) {
            for (EventoAula eventoAula : this.eventos) {

                for (Map.Entry<String, Evento> entry : eventoAula.historicoEvento.entrySet()) {
                    CrashLog.d("entry?", entry.toString());
                    String eventoAvaliacao = "";

                    if (eventoAula.tipoEvento instanceof TipoEvento)
                        eventoAvaliacao += eventoAula.tipoEvento.getDescricao();

                    if (entry.getValue() != null)
                        eventoAvaliacao += " " + entry.getValue().getDescricao();

                    if (entry.getKey() != null && !entry.getKey().equals("null"))
                        eventoAvaliacao += " às " + entry.getKey().split(" ")[1];

                    eventosAvaliacoes.add(eventoAvaliacao );

                }
            }
        }

        return eventosAvaliacoes;
    }

    public void setNumero_aula(int numero_aula){
        this.numero_aula = numero_aula;
    }

    /**
     * Removes and returns the oldest queued infraction, or null when the queue is empty.
     */
    public InfracaoAula getInfracaoPendente(){
        return this.infracoesTelemetriaPendentes.pollFirst();
    }

    /**
     * Pairs each description with the hour at the same index.
     */
    public List<String> getHistoricoComportamentoComDataString() {
        List<String> comportamentos_pendentes = new ArrayList<>();

        for (int i = 0; i < historicoComportamentoString.size()  ; i++) {
            comportamentos_pendentes.add(this.historicoComportamentoString.get(i) + " às " + this.historicoComportamentoHora.get(i) );
        }

        return comportamentos_pendentes;
    }

    /**
     * Behaviour descriptions with their timestamps in insertion order.
     */
    public List<String> getHistoricoComportamentoComData() {
        List<String> comportamentos_pendentes = new ArrayList<>();

        for (int i = 0; i < comportamentos.size()  ; i++) {
            comportamentos_pendentes.add(this.comportamentos.get(i).getComportamento().getDescricao() + " às " + this.comportamentos.get(i).getData_hora() );
        }

        return comportamentos_pendentes;
    }

    public String getFilenameTelemetria() {
        return filenameTelemetria;
    }

    public void setFilenameTelemetria(String filenameTelemetria) {
        this.filenameTelemetria = filenameTelemetria;
    }

    public String getFilenameCaminho() {
        return filenameCaminho;
    }

    public void setFilenameCaminho(String filenameCaminho) {
        this.filenameCaminho = filenameCaminho;
    }

    /**
     * Must be set before terminarAula to keep situacao from becoming "1".
     */
    public void setCancelada(boolean cancelada){
        this.cancelada = cancelada;
    }

    /**
     * Returns the first pending requirement, or -1 when the list is empty.
     */
    public int getRequisitoBiometriaAula(){
        int requisito = -1;

        if ( this.requisitosBiometriaAula.size() > 0)
            requisito = this.requisitosBiometriaAula.get(0);

        return requisito;
    }

    public void avancaRequisitoBiometriaAula( int requisito ){

        for(int i =0; i < this.requisitosBiometriaAula.size(); i++){
            if(this.requisitosBiometriaAula.get(i) == requisito){
                this.requisitosBiometriaAula.remove(i);
            }
        }
    }

    public ArrayList<BiometriaAula> getBiometriasAula() {
        return biometriasAula;
    }

    public void setBiometriasAula(ArrayList<BiometriaAula> biometriasAula) {
        this.biometriasAula = biometriasAula;
    }

    public DispositivosController getDispositivosController() {
        return mDispositivosController;
    }

    /**
     * insereLocalizacao falls back to this controller's current location when the track is empty.
     */
    public void setDispositivosController(DispositivosController d) {

        this.mDispositivosController = d;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    public ArrayList<ConteudoProgramaticoAula> getConteudoProgramaticoNa() {
        return conteudoProgramaticoNa;
    }

    public void setConteudoProgramaticoNa(ArrayList<ConteudoProgramaticoAula> conteudoProgramaticoNa) {
        this.conteudoProgramaticoNa = conteudoProgramaticoNa;
    }

    public String getUnscheduled() {
        return unscheduled;
    }

    public void setUnscheduled(String unscheduled) {
        this.unscheduled = unscheduled;
    }

    public Boolean getStartedBeforeTime() {
        return startedBeforeTime;
    }

    public void setStartedBeforeTime(Boolean startedBeforeTime) {
        this.startedBeforeTime = startedBeforeTime;
    }

}
