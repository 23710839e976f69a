/*
 * Holds one LOCATION_PROVINCE row for LocationProvinceDao, which reads the three fields by getter
 * and writes them by setter. The DAO treats a null id as having no key, and after an insert it
 * sets the id to the new row id.
 */
package cn.rentetix.lawyer.database.bean;

/**
 * greenDAO entity, table LOCATION_PROVINCE.
 */
public class LocationProvince {
    /**
     * A null id leaves the _id column NULL on insert, so SQLite assigns it.
     */
    private Long id;
    private String provinceId;
    private String provinceName;

    public LocationProvince() {
    }

    public LocationProvince(Long id, String provinceId, String provinceName) {
        this.id = id;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
