/*
 * Holds one DAO per location entity for a single session, all over one database. For each DAO, the
 * constructor copies its registered config, gives the copy an identity scope of the requested type
 * and builds the DAO on it. It then registers the DAO under its entity class so the session's
 * generic entity methods can find it.
 */
package cn.rentetix.lawyer.database;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

import cn.rentetix.lawyer.database.bean.LocationCity;
import cn.rentetix.lawyer.database.bean.LocationCounty;
import cn.rentetix.lawyer.database.bean.LocationProvince;
import cn.rentetix.lawyer.database.bean.LocationProvinceCityCounty;

/**
 * Session of the DAOs, in greenDAO's generated form.
 */
public class DaoSession extends AbstractDaoSession {

    private final LocationCityDao locationCityDao;
    private final LocationCountyDao locationCountyDao;
    private final LocationProvinceDao locationProvinceDao;
    private final LocationProvinceCityCountyDao locationProvinceCityCountyDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of changing the config in the
        // shared map that other sessions copy from.
        DaoConfig cityConfig = daoConfigMap.get(LocationCityDao.class).clone();
        cityConfig.initIdentityScope(type);
        DaoConfig countyConfig = daoConfigMap.get(LocationCountyDao.class).clone();
        countyConfig.initIdentityScope(type);
        DaoConfig provinceConfig = daoConfigMap.get(LocationProvinceDao.class).clone();
        provinceConfig.initIdentityScope(type);
        DaoConfig provinceCityCountyConfig = daoConfigMap.get(LocationProvinceCityCountyDao.class).clone();
        provinceCityCountyConfig.initIdentityScope(type);

        locationCityDao = new LocationCityDao(cityConfig, this);
        locationCountyDao = new LocationCountyDao(countyConfig, this);
        locationProvinceDao = new LocationProvinceDao(provinceConfig, this);
        locationProvinceCityCountyDao = new LocationProvinceCityCountyDao(provinceCityCountyConfig, this);

        // Registration maps each entity class to its DAO, so calls such as insert(entity) on the
        // session reach the matching table.
        registerDao(LocationCity.class, locationCityDao);
        registerDao(LocationCounty.class, locationCountyDao);
        registerDao(LocationProvince.class, locationProvinceDao);
        registerDao(LocationProvinceCityCounty.class, locationProvinceCityCountyDao);
    }

    /**
     * The getters return the DAOs built in the constructor, so each session hands out its own set.
     */
    public LocationCityDao getLocationCityDao() {
        return locationCityDao;
    }

    public LocationCountyDao getLocationCountyDao() {
        return locationCountyDao;
    }

    public LocationProvinceDao getLocationProvinceDao() {
        return locationProvinceDao;
    }

    public LocationProvinceCityCountyDao getLocationProvinceCityCountyDao() {
        return locationProvinceCityCountyDao;
    }
}
