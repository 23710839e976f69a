/*
 * Maps LocationProvinceCityCounty objects to the LOCATION_PROVINCE_CITY_COUNTY table. One row
 * holds a county id and name, a city id and name, a province id and name, and a pinyin string.
 * DBManager both fills this table in batches and counts its rows. The methods follow the same
 * pattern as the single-level location DAOs: DDL helpers, statement binding, cursor reading and a
 * key written back after insert.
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

import cn.rentetix.lawyer.database.bean.LocationProvinceCityCounty;

/**
 * DAO for table "LOCATION_PROVINCE_CITY_COUNTY", in greenDAO's generated form.
 */
public class LocationProvinceCityCountyDao extends AbstractDao<LocationProvinceCityCounty, Long> {

    public static final String TABLENAME = "LOCATION_PROVINCE_CITY_COUNTY";

    public static class Properties {
        /**
         * Ordinals 0 to 7 fix one shared order for the column list in createTable, the cursor
         * positions in readEntity and, shifted by one, the parameter numbers in bindValues.
         * Reordering one of these places without the others would put values into the wrong
         * columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CountyId = new Property(1, String.class, "countyId", false, "COUNTY_ID");
        public final static Property CountyName = new Property(2, String.class, "countyName", false, "COUNTY_NAME");
        public final static Property CityId = new Property(3, String.class, "cityId", false, "CITY_ID");
        public final static Property CityName = new Property(4, String.class, "cityName", false, "CITY_NAME");
        public final static Property ProvinceId = new Property(5, String.class, "provinceId", false, "PROVINCE_ID");
        public final static Property ProvinceName = new Property(6, String.class, "provinceName", false, "PROVINCE_NAME");
        public final static Property Pinyin = new Property(7, String.class, "pinyin", false, "PINYIN");
    }

    public LocationProvinceCityCountyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Example with ifNotExists false: CREATE TABLE "LOCATION_PROVINCE_CITY_COUNTY" (...). This
        // fails if the table exists, which is why onCreate uses it only on a new file.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCATION_PROVINCE_CITY_COUNTY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"COUNTY_ID\" TEXT," +
                "\"COUNTY_NAME\" TEXT," +
                "\"CITY_ID\" TEXT," +
                "\"CITY_NAME\" TEXT," +
                "\"PROVINCE_ID\" TEXT," +
                "\"PROVINCE_NAME\" TEXT," +
                "\"PINYIN\" TEXT" +
                ");");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCATION_PROVINCE_CITY_COUNTY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocationProvinceCityCounty entity) {
        // Clearing drops the previous row's bindings. Without it, an entity whose pinyin is null
        // would inherit the last bound pinyin instead of storing NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Parameter numbers are 1-based. The key goes into parameter 1, and the seven text
            // fields follow in parameters 2 to 8.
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
        String cityId = entity.getCityId();
        if (cityId != null) {
            stmt.bindString(4, cityId);
        }
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(5, cityName);
        }
        String provinceId = entity.getProvinceId();
        if (provinceId != null) {
            stmt.bindString(6, provinceId);
        }
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(7, provinceName);
        }
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            // Example: for a county row with pinyin null, parameter 8 stays unbound and the PINYIN
            // column is stored as NULL.
            stmt.bindString(8, pinyin);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocationProvinceCityCounty entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's slice of the cursor, starting at
        // offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LocationProvinceCityCounty readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column order: id, county id and name, city id and
        // name, province id and name, then pinyin.
        return new LocationProvinceCityCounty(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)
        );
    }

    @Override
    public void readEntity(Cursor cursor, LocationProvinceCityCounty entity, int offset) {
        // Builds a temporary entity and copies all eight fields, so every field of the target is
        // overwritten, nulls included.
        LocationProvinceCityCounty read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setCountyId(read.getCountyId());
        entity.setCountyName(read.getCountyName());
        entity.setCityId(read.getCityId());
        entity.setCityName(read.getCityName());
        entity.setProvinceId(read.getProvinceId());
        entity.setProvinceName(read.getProvinceName());
        entity.setPinyin(read.getPinyin());
    }

    @Override
    protected final Long updateKeyAfterInsert(LocationProvinceCityCounty entity, long rowId) {
        // Writes the assigned row id into the entity. A later update or delete through this DAO
        // finds the row by that id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocationProvinceCityCounty entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocationProvinceCityCounty entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities of this table may be changed and written back after their first insert.
        return true;
    }
}
