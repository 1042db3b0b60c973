package renmezo.qclassMA.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import renmezo.qclassMA.domain.BiometriaAula;

/**
 * DAO for table "BIOMETRIA_AULA".
*/
public class BiometriaAulaDao extends AbstractDao<BiometriaAula, Long> {

    public static final String TABLENAME = "BIOMETRIA_AULA";

    /**
     * Properties of entity BiometriaAula.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Codigo_origem = new Property(1, Integer.class, "codigo_origem", false, "CODIGO_ORIGEM");
        public final static Property Codigo_tipo = new Property(2, Integer.class, "codigo_tipo", false, "CODIGO_TIPO");
        public final static Property Endereco_arquivo = new Property(3, String.class, "endereco_arquivo", false, "ENDERECO_ARQUIVO");
        public final static Property Data_captura = new Property(4, String.class, "data_captura", false, "DATA_CAPTURA");
        public final static Property Is_aluno = new Property(5, Boolean.class, "is_aluno", false, "IS_ALUNO");
        public final static Property Localizacao_id = new Property(6, Long.class, "localizacao_id", false, "LOCALIZACAO_ID");
        public final static Property Aula_id = new Property(7, long.class, "aula_id", false, "AULA_ID");
    };

    public BiometriaAulaDao(DaoConfig config) {
        super(config);
    }

    public BiometriaAulaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BIOMETRIA_AULA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODIGO_ORIGEM\" INTEGER," + // 1: codigo_origem
                "\"CODIGO_TIPO\" INTEGER," + // 2: codigo_tipo
                "\"ENDERECO_ARQUIVO\" TEXT," + // 3: endereco_arquivo
                "\"DATA_CAPTURA\" TEXT," + // 4: data_captura
                "\"IS_ALUNO\" INTEGER," + // 5: is_aluno
                "\"LOCALIZACAO_ID\" INTEGER," + // 6: localizacao_id
                "\"AULA_ID\" INTEGER NOT NULL );"); // 7: aula_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BIOMETRIA_AULA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BiometriaAula entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer codigo_origem = entity.getCodigo_origem();
        if (codigo_origem != null) {
            stmt.bindLong(2, codigo_origem);
        }

        Integer codigo_tipo = entity.getCodigo_tipo();
        if (codigo_tipo != null) {
            stmt.bindLong(3, codigo_tipo);
        }

        String endereco_arquivo = entity.getEndereco_arquivo();
        if (endereco_arquivo != null) {
            stmt.bindString(4, endereco_arquivo);
        }

        String data_captura = entity.getData_captura();
        if (data_captura != null) {
            stmt.bindString(5, data_captura);
        }

        Boolean is_aluno = entity.getIs_aluno();
        if (is_aluno != null) {
            stmt.bindLong(6, is_aluno ? 1L: 0L);
        }

        Long localizacao_id = entity.getLocalizacao_id();
        if (localizacao_id != null) {
            stmt.bindLong(7, localizacao_id);
        }
        stmt.bindLong(8, entity.getAula_id());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public BiometriaAula readEntity(Cursor cursor, int offset) {
        BiometriaAula entity = new BiometriaAula( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // codigo_origem
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // codigo_tipo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // endereco_arquivo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // data_captura
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // is_aluno
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // localizacao_id
            cursor.getLong(offset + 7) // aula_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BiometriaAula entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCodigo_origem(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCodigo_tipo(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setEndereco_arquivo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setData_captura(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIs_aluno(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setLocalizacao_id(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setAula_id(cursor.getLong(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BiometriaAula entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(BiometriaAula entity) {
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
