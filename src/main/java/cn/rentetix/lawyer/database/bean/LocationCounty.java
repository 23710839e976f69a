/*
 * Holds one LOCATION_COUNTY row: a nullable Long id, plus the county's own id and name as strings.
 * The constructors leave every field null or set all three.
 */
package cn.rentetix.lawyer.database.bean;

/**
 * greenDAO entity, table LOCATION_COUNTY.
 */
public class LocationCounty {
    /**
     * A boxed Long that may be null, unlike a primitive; the county's own code lives in countyId.
     */
    private Long id;
    private String countyId;
    private String countyName;

    public LocationCounty() {
    }

    public LocationCounty(Long id, String countyId, String countyName) {
        this.id = id;
        this.countyId = countyId;
        this.countyName = countyName;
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
}
