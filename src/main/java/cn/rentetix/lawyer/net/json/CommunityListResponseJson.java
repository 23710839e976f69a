/*
 * Response shape for the community list: the standard head plus a body holding the list of
 * entries.
 */
package cn.rentetix.lawyer.net.json;

import java.util.ArrayList;

/**
 * 社区列表响应json
 */

public class CommunityListResponseJson {

    public Head head;
    public Body body;

    public static class Head {
        public String errorCode;
        public String errorMsg;
        public String tranDate;
        public String tranTime;
    }

    public static class Body {
        /**
         * Elements are the package-level Community type, not the nested one in
         * PersonInfoResponseJson.Body, and the list is null if the body carries none.
         */
        public ArrayList<Community> returnListInfos;
    }

}
