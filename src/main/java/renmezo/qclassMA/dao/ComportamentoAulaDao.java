package renmezo.qclassMA.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import renmezo.qclassMA.domain.ComportamentoAula;

/**
 * DAO for table "COMPORTAMENTO_AULA".
*/
public class ComportamentoAulaDao extends AbstractDao<ComportamentoAula, Long> {

    public static final String TABLENAME = "COMPORTAMENTO_AULA";

    /**
     * Properties of entity ComportamentoAula.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Comportamento_id = new Property(1, Integer.class, "comportamento_id", false, "COMPORTAMENTO_ID");
        public final static Property Data_hora = new Property(2, String.class, "data_hora", false, "DATA_HORA");
        public final static Property Historico_comportamento_aula_id = new Property(3, Integer.class, "historico_comportamento_aula_id", false, "HISTORICO_COMPORTAMENTO_AULA_ID");
        public final static Property Observacao = new Property(4, String.class, "observacao", false, "OBSERVACAO");
        public final static Property Posicao = new Property(5, String.class, "posicao", false, "POSICAO");
        public final static Property Aula_id = new Property(6, long.class, "aula_id", false, "AULA_ID");
    };

    public ComportamentoAulaDao(DaoConfig config) {
        super(config);
    }

    public ComportamentoAulaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMPORTAMENTO_AULA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COMPORTAMENTO_ID\" INTEGER," + // 1: comportamento_id
                "\"DATA_HORA\" TEXT," + // 2: data_hora
                "\"HISTORICO_COMPORTAMENTO_AULA_ID\" INTEGER," + // 3: historico_comportamento_aula_id
                "\"OBSERVACAO\" TEXT," + // 4: observacao
                "\"POSICAO\" TEXT," + // 5: posicao
                "\"AULA_ID\" INTEGER NOT NULL );"); // 6: aula_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMPORTAMENTO_AULA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ComportamentoAula entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer comportamento_id = entity.getComportamento_id();
        if (comportamento_id != null) {
            stmt.bindLong(2, comportamento_id);
        }

        String data_hora = entity.getData_hora();
        if (data_hora != null) {
            stmt.bindString(3, data_hora);
        }

        Integer historico_comportamento_aula_id = entity.getHistorico_comportamento_aula_id();
        if (historico_comportamento_aula_id != null) {
            stmt.bindLong(4, historico_comportamento_aula_id);
        }

        String observacao = entity.getObservacao();
        if (observacao != null) {
            stmt.bindString(5, observacao);
        }

        String posicao = entity.getPosicao();
        if (posicao != null) {
            stmt.bindString(6, posicao);
        }
        stmt.bindLong(7, entity.getAula_id());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ComportamentoAula readEntity(Cursor cursor, int offset) {
        ComportamentoAula entity = new ComportamentoAula( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // comportamento_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data_hora
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // historico_comportamento_aula_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // observacao
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // posicao
            cursor.getLong(offset + 6) // aula_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ComportamentoAula entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComportamento_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setData_hora(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHistorico_comportamento_aula_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setObservacao(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosicao(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAula_id(cursor.getLong(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ComportamentoAula entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ComportamentoAula entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
