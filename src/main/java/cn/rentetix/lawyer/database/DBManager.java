/*
 * Gives the app one shared greenDAO session over the lawyer.db file, created on the first
 * getInstance call. It exposes a row count for the combined location table and batch inserts for
 * the four location tables.
 */
package cn.rentetix.lawyer.database;

import android.content.Context;

import java.util.List;

import cn.rentetix.lawyer.database.bean.LocationCity;
import cn.rentetix.lawyer.database.bean.LocationCounty;
import cn.rentetix.lawyer.database.bean.LocationProvince;
import cn.rentetix.lawyer.database.bean.LocationProvinceCityCounty;

/**
 * 本地数据库（省、市、县）访问
 */
public class DBManager {
    private static final String DB_NAME = "lawyer.db";
    /**
     * volatile makes the fully built instance visible to threads that skip the lock in
     * getInstance.
     */
    private volatile static DBManager instance = null;
    private final DaoSession daoSession;

    private DBManager(Context context) {
        // The application context is used, not the caller's, so the singleton holds no activity.
        // The writable database opens here, and tables are created when the file is new.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static DBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two managers.
                if (instance == null) {
                    instance = new DBManager(context);
                }
            }
        }
        return instance;
    }

    public long getLocationProvinceCityCountyCount() {
        return daoSession.getLocationProvinceCityCountyDao().count();
    }

    public void saveLocationProvinces(List<LocationProvince> provinces) {
        // Each list is inserted in a single transaction, and the new row ids are written back into
        // the entities.
        daoSession.getLocationProvinceDao().insertInTx(provinces);
    }

    public void saveLocationCities(List<LocationCity> cities) {
        daoSession.getLocationCityDao().insertInTx(cities);
    }

    public void saveLocationCounties(List<LocationCounty> counties) {
        daoSession.getLocationCountyDao().insertInTx(counties);
    }

    public void saveLocationProvinceCityCounties(List<LocationProvinceCityCounty> provinceCityCounties) {
        daoSession.getLocationProvinceCityCountyDao().insertInTx(provinceCityCounties);
    }
}
