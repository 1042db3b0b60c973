package renmezo.qclassMA.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import renmezo.qclassMA.domain.ConteudoProgramaticoAula;

/**
 * DAO for table "CONTEUDO_PROGRAMATICO_AULA".
*/
public class ConteudoProgramaticoAulaDao extends AbstractDao<ConteudoProgramaticoAula, Long> {

    public static final String TABLENAME = "CONTEUDO_PROGRAMATICO_AULA";

    /**
     * Properties of entity ConteudoProgramaticoAula.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Conteudo_programatico_id = new Property(1, Integer.class, "conteudo_programatico_id", false, "CONTEUDO_PROGRAMATICO_ID");
        public final static Property Data_hora = new Property(2, String.class, "data_hora", false, "DATA_HORA");
        public final static Property Historico_evento_aula_id = new Property(3, Integer.class, "historico_evento_aula_id", false, "HISTORICO_EVENTO_AULA_ID");
        public final static Property Observacao = new Property(4, String.class, "observacao", false, "OBSERVACAO");
        public final static Property Checked = new Property(5, Boolean.class, "checked", false, "CHECKED");
        public final static Property Aula_id = new Property(6, long.class, "aula_id", false, "AULA_ID");
    };

    public ConteudoProgramaticoAulaDao(DaoConfig config) {
        super(config);
    }

    public ConteudoProgramaticoAulaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTEUDO_PROGRAMATICO_AULA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONTEUDO_PROGRAMATICO_ID\" INTEGER," + // 1: conteudo_programatico_id
                "\"DATA_HORA\" TEXT," + // 2: data_hora
                "\"HISTORICO_EVENTO_AULA_ID\" INTEGER," + // 3: historico_evento_aula_id
                "\"OBSERVACAO\" TEXT," + // 4: observacao
                "\"CHECKED\" INTEGER," + // 5: checked
                "\"AULA_ID\" INTEGER NOT NULL );"); // 6: aula_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTEUDO_PROGRAMATICO_AULA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ConteudoProgramaticoAula entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer conteudo_programatico_id = entity.getConteudo_programatico_id();
        if (conteudo_programatico_id != null) {
            stmt.bindLong(2, conteudo_programatico_id);
        }

        String data_hora = entity.getData_hora();
        if (data_hora != null) {
            stmt.bindString(3, data_hora);
        }

        Integer historico_evento_aula_id = entity.getHistorico_evento_aula_id();
        if (historico_evento_aula_id != null) {
            stmt.bindLong(4, historico_evento_aula_id);
        }

        String observacao = entity.getObservacao();
        if (observacao != null) {
            stmt.bindString(5, observacao);
        }

        Boolean checked = entity.getChecked();
        if (checked != null) {
            stmt.bindLong(6, checked ? 1L: 0L);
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
    public ConteudoProgramaticoAula readEntity(Cursor cursor, int offset) {
        ConteudoProgramaticoAula entity = new ConteudoProgramaticoAula( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // conteudo_programatico_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data_hora
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // historico_evento_aula_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // observacao
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // checked
            cursor.getLong(offset + 6) // aula_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConteudoProgramaticoAula entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConteudo_programatico_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setData_hora(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHistorico_evento_aula_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setObservacao(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChecked(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setAula_id(cursor.getLong(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ConteudoProgramaticoAula entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ConteudoProgramaticoAula entity) {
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
