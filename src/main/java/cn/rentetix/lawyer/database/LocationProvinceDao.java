/*
 * Maps LocationProvince objects to rows of the LOCATION_PROVINCE table for greenDAO's AbstractDao,
 * which calls these methods. bindValues fills an insert or update statement from an entity,
 * readKey and readEntity turn a cursor row back into a key or an entity, and updateKeyAfterInsert
 * writes the new row id into the entity. The column order must agree throughout: _id, then
 * PROVINCE_ID, then PROVINCE_NAME, read at cursor offsets 0 to 2 and bound at statement indexes 1
 * to 3.
 */
package cn.rentetix.lawyer.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import cn.rentetix.lawyer.database.bean.LocationProvince;

/**
 * DAO for table "LOCATION_PROVINCE", in greenDAO's generated form.
 */
public class LocationProvinceDao extends AbstractDao<LocationProvince, Long> {

    public static final String TABLENAME = "LOCATION_PROVINCE";

    public static class Properties {
        /**
         * The first argument is the column's ordinal, and the statement bind index is that ordinal
         * plus one, so Id is read at offset 0 and bound at index 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProvinceId = new Property(1, String.class, "provinceId", false, "PROVINCE_ID");
        public final static Property ProvinceName = new Property(2, String.class, "provinceName", false, "PROVINCE_NAME");
    }

    public LocationProvinceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Because _id is AUTOINCREMENT, an insert that leaves _id NULL gets its next row id from
     * SQLite.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_PROVINCE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"PROVINCE_ID\" TEXT," +
                "\"PROVINCE_NAME\" TEXT" +
                ");");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_PROVINCE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationProvince entity) {
        // Clearing earlier bindings first means a null field skipped below stays NULL instead of
        // keeping a value already on the statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindString(2, provinceId);
        }
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(3, provinceName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationProvince entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; with offset 3 the key
        // comes from column 3 and the name from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationProvince readEntity(Cursor cursor, int offset) {
        return new LocationProvince(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, LocationProvince entity, int offset) {
        // Builds a new entity and copies all three fields onto the target, so null columns also
        // overwrite the target's values.
        LocationProvince read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setProvinceId(read.getProvinceId());
        entity.setProvinceName(read.getProvinceName());
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationProvince entity, long rowId) {
        // The insert's rowId becomes the entity's key, so hasKey returns true afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationProvince entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationProvince entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
