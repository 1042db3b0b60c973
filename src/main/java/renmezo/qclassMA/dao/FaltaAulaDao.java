/*
 * Moves FaltaAula objects between Java and rows of the FALTA_AULA table, which has five columns.
 * Column ordinal n in Properties is table column n, bind index n + 1 and cursor position offset +
 * n, and every method below relies on that mapping. Inserts bind the entity's fields and then copy
 * the new row id into it. Reads build a new entity or refresh an existing one from a cursor.
 * _queryAula_FaltaAula lists the rows that belong to one AULA_ID value through a query that is
 * built once and then reused.
 */
package renmezo.qclassMA.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import renmezo.qclassMA.domain.FaltaAula;

/**
 * DAO for table "FALTA_AULA".
*/
public class FaltaAulaDao extends AbstractDao<FaltaAula, Long> {

    /**
     * Must stay equal to the quoted table name in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "FALTA_AULA";

    /**
     * Properties of entity FaltaAula.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 to 4; for example Posicao has ordinal 3, so it is bound at index 4
         * and read from offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Falta_id = new Property(1, Integer.class, "falta_id", false, "FALTA_ID");
        public final static Property Data_hora = new Property(2, String.class, "data_hora", false, "DATA_HORA");
        public final static Property Posicao = new Property(3, String.class, "posicao", false, "POSICAO");
        public final static Property Aula_id = new Property(4, long.class, "aula_id", false, "AULA_ID");
    };

    /**
     * Built on the first _queryAula_FaltaAula call and kept for every later call.
     */
    private Query<FaltaAula> aula_FaltaAulaQuery;

    public FaltaAulaDao(DaoConfig config) {
        super(config);
    }
    
    public FaltaAulaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Turns a repeat call into a no-op on an existing table instead of an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FALTA_AULA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"FALTA_ID\" INTEGER," + // 1: falta_id
                "\"DATA_HORA\" TEXT," + // 2: data_hora
                "\"POSICAO\" TEXT," + // 3: posicao
                "\"AULA_ID\" INTEGER NOT NULL );"); // 4: aula_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FALTA_AULA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FaltaAula entity) {
        // Any parameter left unbound below must read as NULL, not as a leftover value from the
        // previous entity, so the bindings are reset first.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving _id unbound inserts NULL into the INTEGER PRIMARY KEY, so SQLite assigns the id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer falta_id = entity.getFalta_id();
        if (falta_id != null) {
            stmt.bindLong(2, falta_id);
        }
 
        String data_hora = entity.getData_hora();
        if (data_hora != null) {
            stmt.bindString(3, data_hora);
        }
 
        String posicao = entity.getPosicao();
        if (posicao != null) {
            stmt.bindString(4, posicao);
        }
        // aula_id is a primitive and always bound, which satisfies the NOT NULL constraint on
        // AULA_ID.
        stmt.bindLong(5, entity.getAula_id());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at the given cursor position, with SQL NULL returned as a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FaltaAula readEntity(Cursor cursor, int offset) {
        // Columns are read from offset + 0 to offset + 4, so the entity's columns may sit anywhere
        // in a wider cursor as long as they stay in this order.
        FaltaAula entity = new FaltaAula( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // falta_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data_hora
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // posicao
            cursor.getLong(offset + 4) // aula_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FaltaAula entity, int offset) {
        // Refreshes the fields of an existing entity in place, using the same positions as the
        // method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFalta_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setData_hora(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPosicao(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAula_id(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FaltaAula entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so a later update or delete of that
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FaltaAula entity) {
        // Returns null for a null entity; otherwise it returns the entity's id, which stays null
        // until the entity is inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Internal query to resolve the "aula_FaltaAula" to-many relationship of Aula. */
    public List<FaltaAula> _queryAula_FaltaAula(long aula_id) {
        // Guards the lazy build so that concurrent first callers store a single shared query.
        synchronized (this) {
            if (aula_FaltaAulaQuery == null) {
                QueryBuilder<FaltaAula> queryBuilder = queryBuilder();
                // The null value only sets up parameter 0, which is replaced with the real aula_id
                // on each call.
                queryBuilder.where(Properties.Aula_id.eq(null));
                aula_FaltaAulaQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps the parameter set on the next line private to the calling
        // thread.
        Query<FaltaAula> query = aula_FaltaAulaQuery.forCurrentThread();
        query.setParameter(0, aula_id);
        return query.list();
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
