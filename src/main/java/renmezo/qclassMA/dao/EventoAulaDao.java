/*
 * Maps EventoAula objects to rows of the EVENTO_AULA table and back. The Properties ordinals fix
 * one column order that createTable, bindValues and both readEntity methods all follow: ordinal n
 * is column n, bind index n + 1 and cursor position offset + n. On insert, bindValues fills the
 * statement and updateKeyAfterInsert writes the new row id back into the entity.
 * _queryAula_Eventos returns every row whose AULA_ID equals a given value; it builds its query
 * once and reuses it.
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

import renmezo.qclassMA.domain.EventoAula;

/**
 * DAO for table "EVENTO_AULA".
*/
public class EventoAulaDao extends AbstractDao<EventoAula, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable; changing one without the others
     * breaks the mapping.
     */
    public static final String TABLENAME = "EVENTO_AULA";

    /**
     * Properties of entity EventoAula.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal; for example Aula_id has ordinal 6, so it is
         * bound at index 7 and read at offset + 6.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Evento_id = new Property(1, Integer.class, "evento_id", false, "EVENTO_ID");
        public final static Property Tipo_evento_id = new Property(2, Integer.class, "tipo_evento_id", false, "TIPO_EVENTO_ID");
        public final static Property Historico_evento_aula_id = new Property(3, Integer.class, "historico_evento_aula_id", false, "HISTORICO_EVENTO_AULA_ID");
        public final static Property Observacao = new Property(4, String.class, "observacao", false, "OBSERVACAO");
        public final static Property Posicao = new Property(5, String.class, "posicao", false, "POSICAO");
        /**
         * Primitive long, so it can never be null; this matches the NOT NULL AULA_ID column and
         * the unconditional bind and read below.
         */
        public final static Property Aula_id = new Property(6, long.class, "aula_id", false, "AULA_ID");
        public final static Property Data_hora = new Property(7, String.class, "data_hora", false, "DATA_HORA");
    };

    /**
     * Null until the first call to _queryAula_Eventos, then reused by every later call.
     */
    private Query<EventoAula> aula_EventosQuery;

    /**
     * Builds a DAO with no session, so it is not registered under any session.
     */
    public EventoAulaDao(DaoConfig config) {
        super(config);
    }
    
    public EventoAulaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a repeat call leaves an existing table in place instead of
        // failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EVENTO_AULA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVENTO_ID\" INTEGER," + // 1: evento_id
                "\"TIPO_EVENTO_ID\" INTEGER," + // 2: tipo_evento_id
                "\"HISTORICO_EVENTO_AULA_ID\" INTEGER," + // 3: historico_evento_aula_id
                "\"OBSERVACAO\" TEXT," + // 4: observacao
                "\"POSICAO\" TEXT," + // 5: posicao
                "\"AULA_ID\" INTEGER NOT NULL," + // 6: aula_id
                "\"DATA_HORA\" TEXT );"); // 7: data_hora
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENTO_AULA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EventoAula entity) {
        // The statement may be reused for several entities; clearing first makes every field
        // skipped below bind as NULL instead of keeping the value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id as NULL, so SQLite chooses the row id, and updateKeyAfterInsert
        // then copies it into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer evento_id = entity.getEvento_id();
        if (evento_id != null) {
            // The Integer is widened to long, because SQLite stores integers as 64-bit values.
            stmt.bindLong(2, evento_id);
        }
 
        Integer tipo_evento_id = entity.getTipo_evento_id();
        if (tipo_evento_id != null) {
            stmt.bindLong(3, tipo_evento_id);
        }
 
        Integer historico_evento_aula_id = entity.getHistorico_evento_aula_id();
        if (historico_evento_aula_id != null) {
            stmt.bindLong(4, historico_evento_aula_id);
        }
 
        String observacao = entity.getObservacao();
        if (observacao != null) {
            stmt.bindString(5, observacao);
        }
 
        String posicao = entity.getPosicao();
        if (posicao != null) {
            stmt.bindString(6, posicao);
        }
        // Bound without a null check because getAula_id returns a primitive long.
        stmt.bindLong(7, entity.getAula_id());
 
        String data_hora = entity.getData_hora();
        if (data_hora != null) {
            stmt.bindString(8, data_hora);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor position of the _id column; every other column is read relative to
        // it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventoAula readEntity(Cursor cursor, int offset) {
        // Every nullable column is checked with isNull first, so SQL NULL becomes a Java null
        // instead of a zero or an empty value.
        EventoAula entity = new EventoAula( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // evento_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // tipo_evento_id
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // historico_evento_aula_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // observacao
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // posicao
            cursor.getLong(offset + 6), // aula_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // data_hora
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventoAula entity, int offset) {
        // Same column mapping as the constructor-based readEntity, but it overwrites the fields of
        // an existing instance instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEvento_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTipo_evento_id(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setHistorico_evento_aula_id(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setObservacao(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPosicao(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAula_id(cursor.getLong(offset + 6));
        entity.setData_hora(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EventoAula entity, long rowId) {
        // rowId is the row id SQLite returned for the insert; for example, inserting with a null
        // id that receives row 42 leaves the entity with id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EventoAula entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Internal query to resolve the "aula_Eventos" to-many relationship of Aula. */
    public List<EventoAula> _queryAula_Eventos(long aula_id) {
        // The lock makes sure that only one thread builds and stores the shared query when several
        // threads make the first call at once.
        synchronized (this) {
            if (aula_EventosQuery == null) {
                QueryBuilder<EventoAula> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real aula_id is set into that slot
                // on each call.
                queryBuilder.where(Properties.Aula_id.eq(null));
                aula_EventosQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // here cannot change a query that another thread is running.
        Query<EventoAula> query = aula_EventosQuery.forCurrentThread();
        query.setParameter(0, aula_id);
        return query.list();
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
