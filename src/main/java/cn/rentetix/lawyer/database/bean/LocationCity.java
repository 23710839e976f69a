/*
 * Holds one LOCATION_CITY row in three fields: a nullable Long id, plus the city's own id and name
 * as strings. A no-argument constructor and an all-fields constructor are provided.
 */
package cn.rentetix.lawyer.database.bean;

/**
 * greenDAO entity, table LOCATION_CITY.
 */
public class LocationCity {
    /**
     * A boxed Long, so an entity can exist with no id at all, apart from the string cityId.
     */
    private Long id;
    private String cityId;
    private String cityName;

    public LocationCity() {
    }

    public LocationCity(Long id, String cityId, String cityName) {
        this.id = id;
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
