/*
 * Holds a province parsed from XML, its id and name, and the cities that addCity appends in call
 * order, each with its own county list.
 */
package cn.rentetix.lawyer.database.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 省（解析 weather_location.xml 所得）
 */
public class ModelProvince {
    public String provinceId;
    public String provinceName;
    /**
     * Starts empty, never null, so addCity needs no prior setup.
     */
    public List<ModelCity> modelCities = new ArrayList<>();

    public ModelProvince(String provinceId, String provinceName) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }

    public void addCity(ModelCity city) {
        modelCities.add(city);
    }
}
