/*
 * Sets up process-wide services when the app starts: crash reporting, analytics, a one-time import
 * of a province, city and county table into the local database, the stored session token, and two
 * working directories. onCreate runs these steps in a fixed order and only then publishes the
 * static instance, so code reached from those steps cannot yet read instance. The greenDAO master
 * and session live in static fields and are built lazily on first request, so every caller shares
 * one database and one session.
 */
package cn.rentetix.lawyer;

import android.app.Application;
import android.os.Environment;

import cn.rentetix.lawyer.common.PinyinUtil;
import cn.rentetix.lawyer.common.ProvinceXmlParser;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.database.DBManager;
import cn.rentetix.lawyer.database.DaoMaster;
import cn.rentetix.lawyer.database.DaoSession;
import cn.rentetix.lawyer.database.bean.LocationCity;
import cn.rentetix.lawyer.database.bean.LocationCounty;
import cn.rentetix.lawyer.database.bean.LocationProvince;
import cn.rentetix.lawyer.database.bean.LocationProvinceCityCounty;
import cn.rentetix.lawyer.database.model.ModelCity;
import cn.rentetix.lawyer.database.model.ModelCounty;
import cn.rentetix.lawyer.database.model.ModelProvince;

import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LawyerApplication extends Application {

    /**
     * Database file name handed to the open helper; changing it makes the app open a separate,
     * empty database file.
     */
    private static final String DB_NAME = "lawyer.db";
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * Assigned only at the end of onCreate, so it is still null while the init steps run.
     */
    public static LawyerApplication instance;

    private String compressedDir;
    private String recorderDir;

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting starts first, so it is already active while the remaining steps run.
        initCrashReport();
        initPlaceholder();
        initTalkingData();
        initLocationData();
        initAppConfig();
        initDirectories();

        instance = this;
    }

    private void initTalkingData() {
        TCAgent.init(this);
        TCAgent.setReportUncaughtExceptions(true);
    }

    private void initCrashReport() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    private void initPlaceholder() {

    }

    /**
     * Opens the database on the first call and keeps the resulting DaoMaster in the static field;
     * every later call returns that same instance.
     */
    public DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * Builds the session from the shared DaoMaster, creating the master first if needed, on the
     * first call only; afterwards the same session is returned each time.
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            if (daoSession == null) {
                daoSession = daoMaster.newSession();
            }
        }
        return daoSession;
    }

    /**
     * Imports the bundled location list only when the combined province-city-county table is
     * empty, so later starts skip it. The XML asset parses into provinces that hold cities that
     * hold counties, and the nested loops flatten that tree into four lists.
     */
    public void initLocationData() {
        DBManager dbManager = DBManager.getInstance(this);

        long count = dbManager.getLocationProvinceCityCountyCount();
        if (count == 0) {
            List<LocationProvince> locationProvinces = new ArrayList<>();
            List<LocationCity> locationCities = new ArrayList<>();
            List<LocationCounty> locationCounties = new ArrayList<>();
            List<LocationProvinceCityCounty> locationProvinceCityCounties = new ArrayList<>();

            try {
                List<ModelProvince> provinces = ProvinceXmlParser.parseProvinces(getAssets().open("weather_location.xml"));
                for (int i = 0; i < provinces.size(); i++) {
                    ModelProvince modelProvince = provinces.get(i);
                    LocationProvince locationProvince = new LocationProvince(null, modelProvince.provinceId, modelProvince.provinceName);
                    locationProvinces.add(locationProvince);

                    List<ModelCity> modelCities = modelProvince.modelCities;
                    for (int j = 0; j < modelCities.size(); j++) {
                        ModelCity modelCity = modelCities.get(j);
                        LocationCity locationCity = new LocationCity(null, modelCity.cityId, modelCity.cityName);
                        locationCities.add(locationCity);

                        List<ModelCounty> modelCounties = modelCity.modelCounties;
                        for (int k = 0; k < modelCounties.size(); k++) {
                            ModelCounty modelCounty = modelCounties.get(k);
                            LocationCounty locationCounty = new LocationCounty(null, modelCounty.countyId, modelCounty.countyName);
                            locationCounties.add(locationCounty);

                            // One flattened row per county carries its own, its city's and its
                            // province's ids and names, plus the county name run through
                            // PinyinUtil.formatPinyin, so a single row gives the whole chain.
                            LocationProvinceCityCounty locationProvinceCityCounty = new LocationProvinceCityCounty(null, modelCounty.countyId,
                                    modelCounty.countyName, modelCity.cityId, modelCity.cityName, modelProvince.provinceId, modelProvince.provinceName,
                                    PinyinUtil.formatPinyin(modelCounty.countyName));
                            locationProvinceCityCounties.add(locationProvinceCityCounty);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while opening or parsing only prints the trace; whatever rows were
                // collected before it are still saved below.
                e.printStackTrace();
            }

            // Only the combined table's count gates this block, so the other three tables are
            // written whenever that table is empty.
            dbManager.saveLocationProvinces(locationProvinces);
            dbManager.saveLocationCities(locationCities);
            dbManager.saveLocationCounties(locationCounties);
            dbManager.saveLocationProvinceCityCounties(locationProvinceCityCounties);
        }
    }

    private void initAppConfig() {
        // The token returned here is not used.
        UserSession.getInstance().getTokenId(this);
    }

    private void initDirectories() {
        // compressedDir is under the app's private files directory and recorderDir under the
        // external storage root; both end with a separator, so a file name can be appended
        // directly.
        compressedDir = getFilesDir().getPath() + File.separator +
                "COMPRESSED_DIR" + File.separator;
        recorderDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "sampleapp" + File.separator + "recorder" + File.separator;
        ensureDirectory(compressedDir);
        ensureDirectory(recorderDir);
    }

    public String getCompressedDir() {
        return compressedDir;
    }

    /**
     * Creates the directory together with any missing parents, and only when it does not exist
     * yet.
     */
    private static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

}
