/*
 * Converts InfracaoAula objects to and from rows of the INFRACAO_AULA table, including the Boolean
 * abono field, which is kept as an INTEGER column. Each property's ordinal n sets its column
 * position in createTable, its bind index n + 1 in bindValues and its cursor position offset + n
 * in both readEntity methods. An insert binds the fields and then stores the row id SQLite returns
 * back in the entity. _queryAula_Infracoes returns every infraction row with a given AULA_ID
 * through one query that is built on first use and then shared.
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

import renmezo.qclassMA.domain.InfracaoAula;

/**
 * DAO for table "INFRACAO_AULA".
*/
public class InfracaoAulaDao extends AbstractDao<InfracaoAula, Long> {

    /**
     * Table name used by the base class; it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "INFRACAO_AULA";

    /**
     * Properties of entity InfracaoAula.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Positions 0 to 6; for example Abono has ordinal 5, so it is bound at index 6 and read
         * from offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Infracao_id = new Property(1, Integer.class, "infracao_id", false, "INFRACAO_ID");
        public final static Property Data_hora = new Property(2, String.class, "data_hora", false, "DATA_HORA");
        public final static Property Justificativa = new Property(3, String.class, "justificativa", false, "JUSTIFICATIVA");
        public final static Property Posicao = new Property(4, String.class, "posicao", false, "POSICAO");
        /**
         * A Boolean with three states: true, false or null, where null is kept as SQL NULL.
         */
        public final static Property Abono = new Property(5, Boolean.class, "abono", false, "ABONO");
        public final static Property Aula_id = new Property(6, long.class, "aula_id", false, "AULA_ID");
    };

    /**
     * Lazily built query shared by all _queryAula_Infracoes calls on this DAO.
     */
    private Query<InfracaoAula> aula_InfracoesQuery;

    public InfracaoAulaDao(DaoConfig config) {
        super(config);
    }
    
    public InfracaoAulaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ABONO is declared INTEGER because SQLite has no boolean type; bindValues and readEntity
        // convert it to and from 1 and 0.
        db.execSQL("CREATE TABLE " + constraint + "\"INFRACAO_AULA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"INFRACAO_ID\" INTEGER," + // 1: infracao_id
                "\"DATA_HORA\" TEXT," + // 2: data_hora
                "\"JUSTIFICATIVA\" TEXT," + // 3: justificativa
                "\"POSICAO\" TEXT," + // 4: posicao
                "\"ABONO\" INTEGER," + // 5: abono
                "\"AULA_ID\" INTEGER NOT NULL );"); // 6: aula_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INFRACAO_AULA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, InfracaoAula entity) {
        // Resets all parameters, so that fields skipped below go in as NULL and none keeps a value
        // from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id bound, SQLite assigns one when the row is inserted, and updateKeyAfterInsert
        // copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer infracao_id = entity.getInfracao_id();
        if (infracao_id != null) {
            stmt.bindLong(2, infracao_id);
        }
 
        String data_hora = entity.getData_hora();
        if (data_hora != null) {
            stmt.bindString(3, data_hora);
        }
 
        String justificativa = entity.getJustificativa();
        if (justificativa != null) {
            stmt.bindString(4, justificativa);
        }
 
        String posicao = entity.getPosicao();
        if (posicao != null) {
            stmt.bindString(5, posicao);
        }
 
        Boolean abono = entity.getAbono();
        if (abono != null) {
            // true is stored as 1 and false as 0; a null abono leaves the parameter unbound, so
            // the column gets NULL.
            stmt.bindLong(6, abono ? 1L: 0L);
        }
        // Always bound because aula_id is a primitive long; the column is declared NOT NULL.
        stmt.bindLong(7, entity.getAula_id());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the _id column at offset, or null when it holds SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InfracaoAula readEntity(Cursor cursor, int offset) {
        InfracaoAula entity = new InfracaoAula( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // infracao_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // data_hora
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // justificativa
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // posicao
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // abono
            cursor.getLong(offset + 6) // aula_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InfracaoAula entity, int offset) {
        // Writes each column into an existing instance, in the same order and with the same null
        // handling as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInfracao_id(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setData_hora(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setJustificativa(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosicao(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // The same conversion as in the other readEntity method: NULL gives null, 0 gives false
        // and any other value gives true.
        entity.setAbono(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setAula_id(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(InfracaoAula entity, long rowId) {
        // Copies SQLite's row id into the entity; with a null id before the insert, this is the id
        // SQLite picked.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InfracaoAula entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** Internal query to resolve the "aula_Infracoes" to-many relationship of Aula. */
    public List<InfracaoAula> _queryAula_Infracoes(long aula_id) {
        // Only one thread may create and store the shared query; later calls find it already
        // built.
        synchronized (this) {
            if (aula_InfracoesQuery == null) {
                QueryBuilder<InfracaoAula> queryBuilder = queryBuilder();
                // The null only reserves slot 0 for the aula_id that is filled in on each call.
                queryBuilder.where(Properties.Aula_id.eq(null));
                aula_InfracoesQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy of the query, so its parameter and results stay
        // separate from other threads.
        Query<InfracaoAula> query = aula_InfracoesQuery.forCurrentThread();
        query.setParameter(0, aula_id);
        return query.list();
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
