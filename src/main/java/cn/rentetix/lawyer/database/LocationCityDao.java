/*
 * Maps LocationCity objects to rows of the LOCATION_CITY table, which has the columns _id, CITY_ID
 * and CITY_NAME. createTable and dropTable run the DDL. bindValues writes an entity into a
 * prepared statement for inserts and updates. The readEntity methods build or refill entities from
 * cursor rows. After an insert, updateKeyAfterInsert copies the new row id into the entity.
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

import cn.rentetix.lawyer.database.bean.LocationCity;

/**
 * DAO for table "LOCATION_CITY", in greenDAO's generated form.
 */
public class LocationCityDao extends AbstractDao<LocationCity, Long> {

    public static final String TABLENAME = "LOCATION_CITY";

    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order in createTable and the cursor positions in
         * readEntity. Plus one, they give the statement indices in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CityId = new Property(1, String.class, "cityId", false, "CITY_ID");
        public final static Property CityName = new Property(2, String.class, "cityName", false, "CITY_NAME");
    }

    public LocationCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Example with ifNotExists true: CREATE TABLE IF NOT EXISTS "LOCATION_CITY" (...).
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_CITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"CITY_ID\" TEXT," +
                "\"CITY_NAME\" TEXT" +
                ");");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_CITY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationCity entity) {
        // The statement is reused across entities, so old bindings are cleared first. A null field
        // is left unbound and stored as NULL, and a null id lets SQLite assign one.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(2, cityId);
        }
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(3, cityName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationCity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationCity readEntity(Cursor cursor, int offset) {
        return new LocationCity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, LocationCity entity, int offset) {
        // Refills an existing entity by reading a fresh one and copying each field across.
        LocationCity read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setCityId(read.getCityId());
        entity.setCityName(read.getCityName());
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationCity entity, long rowId) {
        // Example: inserting an entity with a null id into an empty table gives rowId 1, which
        // getId then returns.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationCity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationCity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
