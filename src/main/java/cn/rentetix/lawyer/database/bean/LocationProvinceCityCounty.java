/*
 * Holds one flattened row of the LOCATION_PROVINCE_CITY_COUNTY table, which places a county beside
 * its city and province. Each level keeps its id and name, and each row has a pinyin string and a
 * nullable Long id. The fields are only stored and returned; no method checks that the county,
 * city and province agree with each other.
 */
package cn.rentetix.lawyer.database.bean;

/**
 * greenDAO entity, table LOCATION_PROVINCE_CITY_COUNTY.
 */
public class LocationProvinceCityCounty {
    private Long id;
    private String countyId;
    private String countyName;
    private String cityId;
    private String cityName;
    private String provinceId;
    private String provinceName;
    private String pinyin;

    /**
     * Leaves all eight fields null until the setters fill them.
     */
    public LocationProvinceCityCounty() {
    }

    /**
     * Seven of the eight parameters are Strings, so the compiler cannot catch swapped arguments.
     * Callers must pass county, then city, then province, each as id before name, with pinyin
     * last.
     */
    public LocationProvinceCityCounty(Long id, String countyId, String countyName, String cityId, String cityName, String provinceId, String provinceName, String pinyin) {
        this.id = id;
        this.countyId = countyId;
        this.countyName = countyName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.pinyin = pinyin;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
