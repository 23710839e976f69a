/*
 * Holds a county parsed from XML, with a nullable Long id, its own id and name, and a weather
 * code, set once by the constructor.
 */
package cn.rentetix.lawyer.database.model;

/**
 * 县（解析 weather_location.xml 所得）
 */
public class ModelCounty {
    public Long id;
    public String countyId;
    public String countyName;
    public String weatherCode;

    public ModelCounty(Long id, String countyId, String countyName, String weatherCode) {
        this.id = id;
        this.countyId = countyId;
        this.countyName = countyName;
        this.weatherCode = weatherCode;
    }
}
