/*
 * Holds the backend base URLs and several code-to-label lookup tables. Both URL getters first
 * check the lawyer.server system property and otherwise pick one of two fixed servers with
 * useDefaultServer. Each nested class fills its static HashMaps once, when the class is first
 * loaded.
 */
package cn.rentetix.lawyer.config;

import java.util.HashMap;

public class ServerConfig {
    // Selects which of the two backend servers is used
    public static boolean useDefaultServer = true;
    // Setting (system property) that points the app at another backend, e.g. http://127.0.0.1:8090
    public static final String SERVER_PROPERTY = "lawyer.server";

    public static String getApiBaseUrl() {
        // Read on every call, so setting the property later still takes effect.
        String server = System.getProperty(SERVER_PROPERTY);
        // A set property wins over useDefaultServer and is returned exactly as given, with no
        // check and no added slash.
        if (server != null) {
            return server;
        }
        return useDefaultServer ? "https://203.0.113.10:8443" : "https://203.0.113.20:8443";
    }

    /**
     * Appends /sampleapp to the same base that getApiBaseUrl picks for the current property and
     * flag, so a property value that ends in a slash yields a double slash before sampleapp.
     */
    public static String getServiceBaseUrl() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null) {
            return server + "/sampleapp";
        }
        return useDefaultServer ? "https://203.0.113.10:8443/sampleapp" : "https://203.0.113.20:8443/sampleapp";
    }

    public static class ServiceTypeNames {
        /**
         * Keys 1 to 9 give labels in the same order as serviceNamesByCode uses for keys 0 to 8, so
         * key n here matches key n-1 there; for example 1 here and 0 there both give 法治讲座.
         */
        public static HashMap<Integer, String> serviceTypeNames = new HashMap<>();

        static {
            serviceTypeNames.put(1, "法治讲座");
            serviceTypeNames.put(2, "法律咨询");
            serviceTypeNames.put(3, "调解纠纷");
            serviceTypeNames.put(4, "培训骨干");
            serviceTypeNames.put(5, "发放资料");
            serviceTypeNames.put(6, "法律援助");
            serviceTypeNames.put(7, "代写文书");
            serviceTypeNames.put(8, "完善村居制度");
            serviceTypeNames.put(9, "其他");
        }
    }

    public static class ProfileFieldNames {
        /**
         * Maps two-digit codes to field names in the same lawXxx form the login request uses; for
         * example, 03 gives lawMobileno.
         */
        public static final HashMap<String, String> profileFieldNames = new HashMap<>();

        static {
            profileFieldNames.put("01", "lawHead");
            profileFieldNames.put("02", "lawName");
            profileFieldNames.put("03", "lawMobileno");
            profileFieldNames.put("04", "lawSex");
            profileFieldNames.put("05", "lawCompany");
            profileFieldNames.put("06", "lawEmail");
            profileFieldNames.put("07", "lawEmail");
            profileFieldNames.put("07", "lawCommunity");
        }
    }

    public static class CategoryCodeMap {
        /**
         * Turns keys into category codes that are keys of LegalCategoryNames, so a label takes two
         * lookups; for example, 12 gives 223, which LegalCategoryNames maps to 相邻关系. A key that is
         * not listed gives null.
         */
        public static HashMap<String, String> categoryCodeMap = new HashMap<>();

        static {
            categoryCodeMap.put("0-1", "21");
            categoryCodeMap.put("10", "221");
            categoryCodeMap.put("11", "222");
            categoryCodeMap.put("12", "223");
            categoryCodeMap.put("13", "224");
            categoryCodeMap.put("14", "225");
            categoryCodeMap.put("15", "226");
            categoryCodeMap.put("2-1", "23");
            categoryCodeMap.put("3-1", "29");
        }
    }

    public static class LegalCategoryNames {
        /**
         * 226 and 29 both map to 其他, so that label alone does not tell the two codes apart.
         */
        public static HashMap<String, String> categoryNames = new HashMap<>();

        static {
            categoryNames.put("21", "刑事法律");
            categoryNames.put("221", "婚姻家庭");
            categoryNames.put("222", "继承");
            categoryNames.put("223", "相邻关系");
            categoryNames.put("224", "物权");
            categoryNames.put("225", "合同");
            categoryNames.put("226", "其他");
            categoryNames.put("23", "行政法律");
            categoryNames.put("29", "其他");
        }
    }

    /**
     * Two pairs of tables: the string-keyed pair shares eight keys ending in Num, so a label and
     * its unit come from the same key, for example fzjzNum gives 法治讲座 and 人次; the integer pair
     * shares keys 0 to 8 in the same way. Only the integer pair has an entry for 其他.
     */
    public static class ServiceLabels {
        public static HashMap<String, String> serviceNames = new HashMap<>();
        public static HashMap<String, String> serviceUnits = new HashMap<>();
        public static HashMap<Integer, String> serviceNamesByCode = new HashMap<>();
        public static HashMap<Integer, String> serviceUnitsByCode = new HashMap<>();

        static {
            serviceNames.put("cmzdNum", "完善村居制度");
            serviceNames.put("fzjzNum", "法治讲座");
            serviceNames.put("ffzlNum", "发放资料");
            serviceNames.put("flyzNum", "法律援助");
            serviceNames.put("tjjfNum", "调解纠纷");
            serviceNames.put("pxggNum", "培训骨干");
            serviceNames.put("dxwsNum", "代写文书");
            serviceNames.put("flzxNum", "法律咨询");

            serviceUnits.put("cmzdNum", "个");
            serviceUnits.put("fzjzNum", "人次");
            serviceUnits.put("ffzlNum", "份");
            serviceUnits.put("flyzNum", "次");
            serviceUnits.put("tjjfNum", "次");
            serviceUnits.put("pxggNum", "人");
            serviceUnits.put("dxwsNum", "次");
            serviceUnits.put("flzxNum", "人次");

            serviceNamesByCode.put(0, "法治讲座");
            serviceNamesByCode.put(1, "法律咨询");
            serviceNamesByCode.put(2, "调解纠纷");
            serviceNamesByCode.put(3, "培训骨干");
            serviceNamesByCode.put(4, "发放资料");
            serviceNamesByCode.put(5, "法律援助");
            serviceNamesByCode.put(6, "代写文书");
            serviceNamesByCode.put(7, "完善村居制度");
            serviceNamesByCode.put(8, "其他");

            serviceUnitsByCode.put(0, "人次");
            serviceUnitsByCode.put(1, "人");
            serviceUnitsByCode.put(2, "次");
            serviceUnitsByCode.put(3, "人");
            serviceUnitsByCode.put(4, "份");
            serviceUnitsByCode.put(5, "件");
            serviceUnitsByCode.put(6, "次");
            serviceUnitsByCode.put(7, "次");
            serviceUnitsByCode.put(8, "件");
        }
    }
}
