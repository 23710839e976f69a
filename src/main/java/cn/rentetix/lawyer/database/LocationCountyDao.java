/*
 * Maps LocationCounty objects to rows of the LOCATION_COUNTY table, which has the columns _id,
 * COUNTY_ID and COUNTY_NAME. The static methods create and drop the table. bindValues fills a
 * prepared statement from an entity, and the readEntity methods turn cursor rows back into
 * entities. updateKeyAfterInsert stores the row id that SQLite assigned.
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

import cn.rentetix.lawyer.database.bean.LocationCounty;

/**
 * DAO for table "LOCATION_COUNTY", in greenDAO's generated form.
 */
public class LocationCountyDao extends AbstractDao<LocationCounty, Long> {

    public static final String TABLENAME = "LOCATION_COUNTY";

    public static class Properties {
        /**
         * The Property ordinal is the column's position: cursor index offset plus ordinal, and
         * statement index ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CountyId = new Property(1, String.class, "countyId", false, "COUNTY_ID");
        public final static Property CountyName = new Property(2, String.class, "countyName", false, "COUNTY_NAME");
    }

    public LocationCountyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Without ifNotExists the statement fails if the table already exists. AUTOINCREMENT makes
        // SQLite hand out ids that were never used before.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_COUNTY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"COUNTY_ID\" TEXT," +
                "\"COUNTY_NAME\" TEXT" +
                ");");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_COUNTY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationCounty entity) {
        // Clearing first matters because a reused statement would otherwise keep the previous
        // entity's value for any field that is null now. Unbound parameters are written as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Binding a non-null id inserts or updates that exact row. A null id leaves the choice
            // to SQLite.
            stmt.bindLong(1, id);
        }
        String countyId = entity.getCountyId();
        if (countyId != null) {
            stmt.bindString(2, countyId);
        }
        String countyName = entity.getCountyName();
        if (countyName != null) {
            stmt.bindString(3, countyName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationCounty entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationCounty readEntity(Cursor cursor, int offset) {
        // Each column is read as null when the cursor holds NULL, so empty names stay distinct
        // from missing ones.
        return new LocationCounty(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
    }

    @Override
    public void readEntity(Cursor cursor, LocationCounty entity, int offset) {
        LocationCounty read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setCountyId(read.getCountyId());
        entity.setCountyName(read.getCountyName());
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationCounty entity, long rowId) {
        // The entity is updated in place, for example from null to 7, so callers see the new key
        // without reloading.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationCounty entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationCounty entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
