/*
 * Maps Localizacao entities to rows of the LOCALIZACAO SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. bindValues writes an entity into an
 * insert or update statement, readKey and readEntity rebuild keys and entities from a cursor row,
 * and updateKeyAfterInsert copies the generated row id back onto the entity. The column order in
 * Properties, the CREATE statement, the 1-based bind indices and the 0-based cursor offsets must
 * stay aligned, so adding or moving a column means changing all four. _queryAula_Localizacao lists
 * the rows with one aula_id through a query that is built once and then reused.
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

import renmezo.qclassMA.domain.Localizacao;

/**
 * DAO for table "LOCALIZACAO".
*/
public class LocalizacaoDao extends AbstractDao<Localizacao, Long> {

    public static final String TABLENAME = "LOCALIZACAO";

    /**
     * Properties of entity Localizacao.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position, which is also its cursor offset in
         * readEntity. Id is the primary key and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Latitude = new Property(1, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, String.class, "longitude", false, "LONGITUDE");
        public final static Property Velocidade = new Property(3, String.class, "velocidade", false, "VELOCIDADE");
        public final static Property Adaptador = new Property(4, String.class, "adaptador", false, "ADAPTADOR");
        /**
         * Stored as an INTEGER holding milliseconds from Date.getTime(), and read back with new
         * Date(long).
         */
        public final static Property Data = new Property(5, java.util.Date.class, "data", false, "DATA");
        public final static Property Bearing = new Property(6, Float.class, "bearing", false, "BEARING");
        public final static Property Altitude = new Property(7, Double.class, "altitude", false, "ALTITUDE");
        public final static Property Acuracia = new Property(8, Float.class, "acuracia", false, "ACURACIA");
        public final static Property Horario = new Property(9, String.class, "horario", false, "HORARIO");
        /**
         * Stored as an INTEGER: true is written as 1 and false as 0, and null stays SQL NULL.
         */
        public final static Property Waypoint = new Property(10, Boolean.class, "waypoint", false, "WAYPOINT");
        public final static Property Descricao = new Property(11, String.class, "descricao", false, "DESCRICAO");
        /**
         * Uses a primitive long, so it can never be null; this matches the NOT NULL column, and
         * the value is always bound.
         */
        public final static Property Aula_id = new Property(12, long.class, "aula_id", false, "AULA_ID");
    };

    /**
     * Built lazily on the first _queryAula_Localizacao call, then shared by later calls on all
     * threads.
     */
    private Query<Localizacao> aula_LocalizacaoQuery;

    public LocalizacaoDao(DaoConfig config) {
        super(config);
    }
    
    public LocalizacaoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the statement starts "CREATE TABLE IF NOT EXISTS", so running
        // it against an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, an INTEGER PRIMARY KEY column is an alias for the rowid, so inserting with a
        // NULL _id makes SQLite assign the key.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCALIZACAO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LATITUDE\" TEXT," + // 1: latitude
                "\"LONGITUDE\" TEXT," + // 2: longitude
                "\"VELOCIDADE\" TEXT," + // 3: velocidade
                "\"ADAPTADOR\" TEXT," + // 4: adaptador
                "\"DATA\" INTEGER," + // 5: data
                "\"BEARING\" REAL," + // 6: bearing
                "\"ALTITUDE\" REAL," + // 7: altitude
                "\"ACURACIA\" REAL," + // 8: acuracia
                "\"HORARIO\" TEXT," + // 9: horario
                "\"WAYPOINT\" INTEGER," + // 10: waypoint
                "\"DESCRICAO\" TEXT," + // 11: descricao
                "\"AULA_ID\" INTEGER NOT NULL );"); // 12: aula_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is true, dropping a table that is not there does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCALIZACAO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Localizacao entity) {
        // The statement is reused, so bindings are cleared first. Without this, a field skipped
        // because it is null would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indices are 1-based, the column position plus one. A null id leaves _id NULL so
            // that SQLite generates it.
            stmt.bindLong(1, id);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(2, latitude);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(3, longitude);
        }
 
        String velocidade = entity.getVelocidade();
        if (velocidade != null) {
            stmt.bindString(4, velocidade);
        }
 
        String adaptador = entity.getAdaptador();
        if (adaptador != null) {
            stmt.bindString(5, adaptador);
        }
 
        java.util.Date data = entity.getData();
        if (data != null) {
            stmt.bindLong(6, data.getTime());
        }
 
        Float bearing = entity.getBearing();
        if (bearing != null) {
            // The Float is widened to double for the REAL column. Bearing, altitude and acuracia
            // all go through bindDouble.
            stmt.bindDouble(7, bearing);
        }
 
        Double altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(8, altitude);
        }
 
        Float acuracia = entity.getAcuracia();
        if (acuracia != null) {
            stmt.bindDouble(9, acuracia);
        }
 
        String horario = entity.getHorario();
        if (horario != null) {
            stmt.bindString(10, horario);
        }
 
        Boolean waypoint = entity.getWaypoint();
        if (waypoint != null) {
            // A Boolean true binds 1L and false binds 0L; a null waypoint is not bound and stays
            // NULL.
            stmt.bindLong(11, waypoint ? 1L: 0L);
        }
 
        String descricao = entity.getDescricao();
        if (descricao != null) {
            stmt.bindString(12, descricao);
        }
        // Bound with no null check because getAula_id returns a primitive long; an unset value is
        // written as 0.
        stmt.bindLong(13, entity.getAula_id());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway through a cursor row; the key is the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Localizacao readEntity(Cursor cursor, int offset) {
        // Reads the columns in Properties order, turning each SQL NULL into a Java null for every
        // nullable field.
        Localizacao entity = new Localizacao( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // latitude
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // longitude
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // velocidade
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adaptador
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // data
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // bearing
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // altitude
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // acuracia
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // horario
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // waypoint
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // descricao
            cursor.getLong(offset + 12) // aula_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Localizacao entity, int offset) {
        // Fills an existing instance in place, using the same column mapping as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLongitude(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVelocidade(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAdaptador(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setData(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setBearing(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setAltitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setAcuracia(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setHorario(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWaypoint(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setDescricao(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAula_id(cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Localizacao entity, long rowId) {
        // Writes the rowid from the insert into the entity, so it carries its new key after insert
        // returns.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Localizacao entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true reports to AbstractDao that Localizacao instances can be modified, as
        // updateKeyAfterInsert does with setId.
        return true;
    }
    
    /** Lists the Localizacao rows that belong to the given aula. */
    public List<Localizacao> _queryAula_Localizacao(long aula_id) {
        // Only the lazy build is synchronized, so two threads calling this at the same time cannot
        // both build and assign the shared query.
        synchronized (this) {
            if (aula_LocalizacaoQuery == null) {
                QueryBuilder<Localizacao> queryBuilder = queryBuilder();
                // eq(null) creates a placeholder parameter, index 0, that is filled with the real
                // aula_id on each call.
                queryBuilder.where(Properties.Aula_id.eq(null));
                aula_LocalizacaoQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for this thread, so setting parameter 0 here
        // does not clash with other threads using the cached query.
        Query<Localizacao> query = aula_LocalizacaoQuery.forCurrentThread();
        query.setParameter(0, aula_id);
        return query.list();
    }

}
