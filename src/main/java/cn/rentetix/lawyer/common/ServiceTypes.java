/*
 * Maps service type and sub-type id strings to Chinese labels. Types 2 and 3 take a sub-type
 * suffix; for example ("2", "22") gives 法律咨询-民事法律. Types 5, 6 and 7 ignore the sub-type. Any other
 * id, including null, gives an empty string, and so does an unknown sub-type suffix.
 */
package cn.rentetix.lawyer.common;

public class ServiceTypes {
    public static String getType(String typeId, String subTypeId) {
        if ("2".equals(typeId)) {
            return "法律咨询" + getSubTypeSuffix(subTypeId);
        } else if ("3".equals(typeId)) {
            return "调解纠纷" + getSubTypeSuffix(subTypeId);
        } else if ("5".equals(typeId)) {
            return "获取资料";
        } else if ("6".equals(typeId)) {
            return "法律援助";
        } else {
            return "7".equals(typeId) ? "代写文书" : "";
        }
    }

    public static String getSubTypeSuffix(String subTypeId) {
        if ("21".equals(subTypeId)) {
            return "-刑事法律";
        } else if ("22".equals(subTypeId)) {
            return "-民事法律";
        } else if ("23".equals(subTypeId)) {
            return "-行政法律";
        } else {
            return "29".equals(subTypeId) ? "-其他" : "";
        }
    }
}
