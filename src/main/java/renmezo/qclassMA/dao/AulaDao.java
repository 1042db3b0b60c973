/*
 * Maps Aula objects to and from the SQLite table AULA on top of greenDAO's AbstractDao, which
 * calls these hooks when it inserts, loads, refreshes or updates rows. createTable and dropTable
 * manage the schema, Properties names the columns for queries, bindValues writes an entity into a
 * prepared statement, and the two readEntity methods turn a cursor row back into an entity. All of
 * these rely on one shared column order, ordinal 0 (_id) through ordinal 32 (STARTEDBEFORETIME): a
 * statement parameter is the ordinal plus one, and a cursor column is the row offset plus the
 * ordinal. Adding or moving a column means changing Properties, the CREATE statement, bindValues,
 * both readEntity methods and the Aula constructor together. After an insert, the base class
 * passes the new row id to updateKeyAfterInsert and then calls attachEntity, which also hands the
 * entity the DaoSession.
 */
package renmezo.qclassMA.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import renmezo.qclassMA.domain.Aula;

/**
 * The key type is Long because _id is the primary key. A null key marks an Aula that has not been
 * inserted yet.
 */
public class AulaDao extends AbstractDao<Aula, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable, so all three must be renamed
     * together.
     */
    public static final String TABLENAME = "AULA";

    /**
     * Properties of entity Aula.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The greenDAO Property arguments are ordinal, Java type, property name, primary-key flag
         * and column name. Only this entry has the flag set, and its column is _id rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Tipo_aula = new Property(1, String.class, "tipo_aula", false, "TIPO_AULA");
        public final static Property Pontos = new Property(2, Integer.class, "pontos", false, "PONTOS");
        public final static Property Pontos_abono = new Property(3, Integer.class, "pontos_abono", false, "PONTOS_ABONO");
        public final static Property Data_hora_inicio = new Property(4, String.class, "data_hora_inicio", false, "DATA_HORA_INICIO");
        public final static Property Data_hora_fim = new Property(5, String.class, "data_hora_fim", false, "DATA_HORA_FIM");
        public final static Property Situacao = new Property(6, String.class, "situacao", false, "SITUACAO");
        public final static Property Observacao = new Property(7, String.class, "observacao", false, "OBSERVACAO");
        public final static Property Endereco_videos = new Property(8, String.class, "endereco_videos", false, "ENDERECO_VIDEOS");
        public final static Property Endereco_audio = new Property(9, String.class, "endereco_audio", false, "ENDERECO_AUDIO");
        public final static Property Numero_aula = new Property(10, Integer.class, "numero_aula", false, "NUMERO_AULA");
        public final static Property Plano_aula = new Property(11, String.class, "plano_aula", false, "PLANO_AULA");
        public final static Property Km_inicial = new Property(12, Integer.class, "km_inicial", false, "KM_INICIAL");
        public final static Property Km_final = new Property(13, Integer.class, "km_final", false, "KM_FINAL");
        public final static Property Duracao = new Property(14, String.class, "duracao", false, "DURACAO");
        public final static Property Faltas = new Property(15, String.class, "faltas", false, "FALTAS");
        public final static Property Veiculo_id = new Property(16, Integer.class, "veiculo_id", false, "VEICULO_ID");
        /**
         * The Java type is Boolean, but the column holds an integer. bindValues writes 1 or 0, and
         * readEntity treats any nonzero value as true.
         */
        public final static Property Realizada = new Property(17, Boolean.class, "realizada", false, "REALIZADA");
        public final static Property Carga_horaria = new Property(18, Integer.class, "carga_horaria", false, "CARGA_HORARIA");
        public final static Property Ind_fora_sede = new Property(19, String.class, "ind_fora_sede", false, "IND_FORA_SEDE");
        public final static Property Candidato_id = new Property(20, Integer.class, "candidato_id", false, "CANDIDATO_ID");
        public final static Property Instrutor_id = new Property(21, Integer.class, "instrutor_id", false, "INSTRUTOR_ID");
        public final static Property Via_aula = new Property(22, String.class, "via_aula", false, "VIA_AULA");
        public final static Property Turno = new Property(23, String.class, "turno", false, "TURNO");
        public final static Property Data_hora_programada = new Property(24, String.class, "data_hora_programada", false, "DATA_HORA_PROGRAMADA");
        /**
         * The column name splits the camel-case property name with an underscore, so
         * FilenameCaminho maps to FILENAME_CAMINHO. Queries have to use this column name, not the
         * property name.
         */
        public final static Property FilenameCaminho = new Property(25, String.class, "filenameCaminho", false, "FILENAME_CAMINHO");
        public final static Property FilenameTelemetria = new Property(26, String.class, "filenameTelemetria", false, "FILENAME_TELEMETRIA");
        public final static Property Envio_pendente = new Property(27, Boolean.class, "envio_pendente", false, "ENVIO_PENDENTE");
        public final static Property Justificativa = new Property(28, String.class, "justificativa", false, "JUSTIFICATIVA");
        public final static Property Endereco_fotos = new Property(29, String.class, "endereco_fotos", false, "ENDERECO_FOTOS");
        /**
         * The property name here is pontos_falta, while the entity accessors are getPontosFalta
         * and setPontosFalta. Ordinal 30 is what links them to parameter 31 and cursor column
         * offset + 30.
         */
        public final static Property Pontos_falta = new Property(30, Integer.class, "pontos_falta", false, "PONTOS_FALTA");
        public final static Property Unscheduled = new Property(31, String.class, "unscheduled", false, "UNSCHEDULED");
        /**
         * Unlike FilenameCaminho, this column name has no underscore between words. The values
         * stored are 1 or 0, the same as the other Boolean columns.
         */
        public final static Property StartedBeforeTime = new Property(32, Boolean.class, "startedBeforeTime", false, "STARTEDBEFORETIME");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;


    /**
     * Builds a DAO with no session, so the entities it loads or inserts receive a null session.
     */
    public AulaDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is given to the base class and also kept here, because attachEntity needs it to
     * pass on to each entity.
     */
    public AulaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "AULA", so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declared column order matches the property ordinals, and readEntity depends on it for
        // reads. An INTEGER PRIMARY KEY column is SQLite's alias for the rowid, so inserting a
        // null _id makes SQLite assign one.
        db.execSQL("CREATE TABLE " + constraint + "\"AULA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TIPO_AULA\" TEXT," + // 1: tipo_aula
                "\"PONTOS\" INTEGER," + // 2: pontos
                "\"PONTOS_ABONO\" INTEGER," + // 3: pontos_abono
                "\"DATA_HORA_INICIO\" TEXT," + // 4: data_hora_inicio
                "\"DATA_HORA_FIM\" TEXT," + // 5: data_hora_fim
                "\"SITUACAO\" TEXT," + // 6: situacao
                "\"OBSERVACAO\" TEXT," + // 7: observacao
                "\"ENDERECO_VIDEOS\" TEXT," + // 8: endereco_videos
                "\"ENDERECO_AUDIO\" TEXT," + // 9: endereco_audio
                "\"NUMERO_AULA\" INTEGER," + // 10: numero_aula
                "\"PLANO_AULA\" TEXT," + // 11: plano_aula
                "\"KM_INICIAL\" INTEGER," + // 12: km_inicial
                "\"KM_FINAL\" INTEGER," + // 13: km_final
                "\"DURACAO\" TEXT," + // 14: duracao
                "\"FALTAS\" TEXT," + // 15: faltas
                "\"VEICULO_ID\" INTEGER," + // 16: veiculo_id
                "\"REALIZADA\" INTEGER," + // 17: realizada
                "\"CARGA_HORARIA\" INTEGER," + // 18: carga_horaria
                "\"IND_FORA_SEDE\" TEXT," + // 19: ind_fora_sede
                "\"CANDIDATO_ID\" INTEGER," + // 20: candidato_id
                "\"INSTRUTOR_ID\" INTEGER," + // 21: instrutor_id
                "\"VIA_AULA\" TEXT," + // 22: via_aula
                "\"TURNO\" TEXT," + // 23: turno
                "\"DATA_HORA_PROGRAMADA\" TEXT," + // 24: data_hora_programada
                "\"FILENAME_CAMINHO\" TEXT," + // 25: filenameCaminho
                "\"FILENAME_TELEMETRIA\" TEXT," + // 26: filenameTelemetria
                "\"ENVIO_PENDENTE\" INTEGER," + // 27: envio_pendente
                "\"JUSTIFICATIVA\" TEXT," + // 28: justificativa
                "\"ENDERECO_FOTOS\" TEXT," + // 29: endereco_fotos
                "\"PONTOS_FALTA\" INTEGER," + // 30: pontos_falta
                "\"UNSCHEDULED\" TEXT," + // 31: unscheduled
                "\"STARTEDBEFORETIME\" TEXT);"); // 32: startedBeforeTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error instead
        // of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AULA\"";
        // Runs outside any transaction opened here, so whatever transaction the caller holds
        // decides the scope.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Aula entity) {
        // The base class reuses the same compiled statement across entities. Without clearing, a
        // field that is null on this entity would keep the value bound for the previous one. After
        // clearing, every skipped parameter below is sent as NULL.
        stmt.clearBindings();
 
        // Parameter index is the ordinal plus one: id has ordinal 0 and is bound at 1.
        Long id = entity.getId();
        // A null id is left unbound, so on insert _id is NULL and SQLite assigns the next rowid,
        // which then reaches updateKeyAfterInsert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String tipo_aula = entity.getTipo_aula();
        if (tipo_aula != null) {
            stmt.bindString(2, tipo_aula);
        }
 
        // Integer fields are widened to long because SQLiteStatement only offers bindLong for
        // integral values.
        Integer pontos = entity.getPontos();
        if (pontos != null) {
            stmt.bindLong(3, pontos);
        }
 
        Integer pontos_abono = entity.getPontos_abono();
        if (pontos_abono != null) {
            stmt.bindLong(4, pontos_abono);
        }
 
        String data_hora_inicio = entity.getData_hora_inicio();
        if (data_hora_inicio != null) {
            stmt.bindString(5, data_hora_inicio);
        }
 
        String data_hora_fim = entity.getData_hora_fim();
        if (data_hora_fim != null) {
            stmt.bindString(6, data_hora_fim);
        }
 
        // String columns follow the same pattern. For example, situacao has ordinal 6 and is bound
        // at index 7, so a null situacao stores NULL in SITUACAO.
        String situacao = entity.getSituacao();
        if (situacao != null) {
            stmt.bindString(7, situacao);
        }
 
        String observacao = entity.getObservacao();
        if (observacao != null) {
            stmt.bindString(8, observacao);
        }
 
        String endereco_videos = entity.getEndereco_videos();
        if (endereco_videos != null) {
            stmt.bindString(9, endereco_videos);
        }
 
        String endereco_audio = entity.getEndereco_audio();
        if (endereco_audio != null) {
            stmt.bindString(10, endereco_audio);
        }
 
        Integer numero_aula = entity.getNumero_aula();
        if (numero_aula != null) {
            stmt.bindLong(11, numero_aula);
        }
 
        String plano_aula = entity.getPlano_aula();
        if (plano_aula != null) {
            stmt.bindString(12, plano_aula);
        }
 
        Integer km_inicial = entity.getKm_inicial();
        if (km_inicial != null) {
            stmt.bindLong(13, km_inicial);
        }
 
        Integer km_final = entity.getKm_final();
        if (km_final != null) {
            stmt.bindLong(14, km_final);
        }
 
        String duracao = entity.getDuracao();
        if (duracao != null) {
            stmt.bindString(15, duracao);
        }
 
        String faltas = entity.getFaltas();
        if (faltas != null) {
            stmt.bindString(16, faltas);
        }
 
        Integer veiculo_id = entity.getVeiculo_id();
        if (veiculo_id != null) {
            stmt.bindLong(17, veiculo_id);
        }
 
        // Booleans are written as 1L or 0L. The column is INTEGER, and readEntity reads any
        // nonzero value back as true.
        Boolean realizada = entity.getRealizada();
        if (realizada != null) {
            stmt.bindLong(18, realizada ? 1L: 0L);
        }
 
        Integer carga_horaria = entity.getCarga_horaria();
        if (carga_horaria != null) {
            stmt.bindLong(19, carga_horaria);
        }
 
        String ind_fora_sede = entity.getInd_fora_sede();
        if (ind_fora_sede != null) {
            stmt.bindString(20, ind_fora_sede);
        }
 
        Integer candidato_id = entity.getCandidato_id();
        if (candidato_id != null) {
            stmt.bindLong(21, candidato_id);
        }
 
        Integer instrutor_id = entity.getInstrutor_id();
        if (instrutor_id != null) {
            stmt.bindLong(22, instrutor_id);
        }
 
        String via_aula = entity.getVia_aula();
        if (via_aula != null) {
            stmt.bindString(23, via_aula);
        }
 
        String turno = entity.getTurno();
        if (turno != null) {
            stmt.bindString(24, turno);
        }
 
        String data_hora_programada = entity.getData_hora_programada();
        if (data_hora_programada != null) {
            stmt.bindString(25, data_hora_programada);
        }
 
        String filenameCaminho = entity.getFilenameCaminho();
        if (filenameCaminho != null) {
            stmt.bindString(26, filenameCaminho);
        }
 
        String filenameTelemetria = entity.getFilenameTelemetria();
        if (filenameTelemetria != null) {
            stmt.bindString(27, filenameTelemetria);
        }
 
        // A null envio_pendente stays NULL in the column, and it reads back as null rather than
        // false.
        Boolean envio_pendente = entity.getEnvio_pendente();
        if (envio_pendente != null) {
            stmt.bindLong(28, envio_pendente ? 1L: 0L);
        }
 
        String justificativa = entity.getJustificativa();
        if (justificativa != null) {
            stmt.bindString(29, justificativa);
        }
 
        String endereco_fotos = entity.getEndereco_fotos();
        if (endereco_fotos != null) {
            stmt.bindString(30, endereco_fotos);
        }
 
        // This local takes its value from getPontosFalta, and index 31 places it in PONTOS_FALTA,
        // ordinal 30.
        Integer pontosFalta = entity.getPontosFalta();
        if (pontosFalta != null) {
            stmt.bindLong(31, pontosFalta);
        }
 
        String unscheduled = entity.getUnscheduled();
        if (unscheduled != null) {
            stmt.bindString(32, unscheduled);
        }
 
        // This is the last parameter, 33, so the statement must have exactly 33 placeholders, one
        // for each column in createTable.
        Boolean startedBeforeTime = entity.getStartedBeforeTime();
        if (startedBeforeTime != null) {
            stmt.bindLong(33, startedBeforeTime ? 1L: 0L);
        }
    }

    /**
     * Runs when the base class registers an entity after a load or insert. super handles the
     * identity-scope bookkeeping, and the session is then handed to the entity.
     */
    @Override
    protected void attachEntity(Aula entity) {
        super.attachEntity(entity);
        // This is the daoSession field, which is null when the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row segment, so it is read at offset + 0 without
        // building the whole entity. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Aula readEntity(Cursor cursor, int offset) {
        // Builds a new Aula from the row that begins at column offset. The offset is nonzero when
        // this table's columns follow other columns in a joined query; with offset 5, for example,
        // _id is read from column 5 and situacao from column 11. The constructor arguments must
        // follow the ordinal order exactly. Each column is checked with isNull first, so SQL NULL
        // becomes a Java null instead of 0 or false. Boolean columns are read with getShort and
        // compared with 0.
        Aula entity = new Aula( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // tipo_aula
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // pontos
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // pontos_abono
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // data_hora_inicio
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // data_hora_fim
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // situacao
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // observacao
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // endereco_videos
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // endereco_audio
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // numero_aula
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // plano_aula
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // km_inicial
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // km_final
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // duracao
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // faltas
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // veiculo_id
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // realizada
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // carga_horaria
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // ind_fora_sede
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // candidato_id
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // instrutor_id
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // via_aula
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // turno
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // data_hora_programada
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // filenameCaminho
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // filenameTelemetria
            cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0, // envio_pendente
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // justificativa
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // endereco_fotos
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // pontosFalta
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // unscheduled
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0 // startedBeforeTime
        );
        // The entity is returned without being attached. Attaching it to the session or identity
        // scope is left to the base class.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Aula entity, int offset) {
        // Overwrites an existing instance in place, for example when the base class reloads or
        // refreshes it. Every property is assigned, so a NULL column clears the matching field
        // rather than leaving its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTipo_aula(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPontos(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPontos_abono(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setData_hora_inicio(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setData_hora_fim(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSituacao(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setObservacao(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEndereco_videos(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEndereco_audio(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setNumero_aula(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setPlano_aula(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setKm_inicial(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setKm_final(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setDuracao(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFaltas(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVeiculo_id(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        // If the stored value is 2, getShort returns 2, and 2 != 0 sets true. Only 0 gives false,
        // and only NULL gives null.
        entity.setRealizada(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setCarga_horaria(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setInd_fora_sede(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCandidato_id(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setInstrutor_id(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setVia_aula(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setTurno(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setData_hora_programada(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setFilenameCaminho(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setFilenameTelemetria(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        // Any nonzero stored value reads back as true, and a NULL column leaves envio_pendente
        // null.
        entity.setEnvio_pendente(cursor.isNull(offset + 27) ? null : cursor.getShort(offset + 27) != 0);
        entity.setJustificativa(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setEndereco_fotos(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        // Column offset + 30 is PONTOS_FALTA, the same slot that bindValues fills at parameter 31.
        entity.setPontosFalta(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setUnscheduled(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        // Column offset + 32 is the last column of this table's segment. Any columns after it in a
        // joined cursor belong to other tables.
        entity.setStartedBeforeTime(cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Aula entity, long rowId) {
        // rowId is the value SQLite assigned or kept for _id. Because _id is the rowid alias, it
        // becomes the entity's key here, so later updates and deletes can find the row.
        entity.setId(rowId);
        // The returned value is the key under which the base class then attaches the entity.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Aula entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet,
        // since its id is still null.
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Aula instances can be changed in place, which
        // the in-place readEntity and updateKeyAfterInsert above depend on.
        return true;
    }
    
}
