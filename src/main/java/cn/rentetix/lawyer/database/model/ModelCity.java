/*
 * Holds a city parsed from XML, its id and name, and the counties that addCounty appends in call
 * order.
 */
package cn.rentetix.lawyer.database.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 市（解析 weather_location.xml 所得）
 */
public class ModelCity {
    public String cityId;
    public String cityName;
    /**
     * Starts empty, never null, so counties can be added without a check.
     */
    public List<ModelCounty> modelCounties = new ArrayList<>();

    public ModelCity(String cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public void addCounty(ModelCounty county) {
        modelCounties.add(county);
    }
}
