/*
 * handle routes each tranCode to one private method, which reads the body through s and need
 * (trimmed text, where empty counts as missing). That method then changes the maps and answers an
 * insertion-ordered JSONObject, or stops at the first failing refuseIf with a Refusal that carries
 * its errorCode. The constructor turns the seed areas into a three-level Node tree (area, street,
 * community, told apart by depth) indexed by id in nodes, and copies each seed demand with its
 * oocName taken from that tree. A code printed by sendCode must reach loginByCode, resetPassword
 * or a phone change before CODE_TTL_MS runs out, and is removed once it matches; loginByCode also
 * creates the lawyer when the phone is unknown. Trips belong to the lawyer who published them;
 * status 0 or 3 blocks sign-in, records and any change to another status, and setting either one
 * closes an open lecture.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the app's backend server (outside server, not available here): the in-memory
 * accounts, SMS codes, community tree, trips with their work records and demands, and the rule of
 * each tranCode of {@code POST /renteTix/phone}. Not thread-safe: {@link LawyerBackend} calls
 * {@link #handle} under one lock.
 */
final class BackendState {
    static final String OK = "GRN00000";
    static final String ERR_FIELD = "ERR00001";     // missing or malformed field
    static final String ERR_TRAN = "ERR00002";      // unknown tranCode
    static final String ERR_ACCOUNT = "ERR00003";   // unknown lawyer or phone, wrong password
    static final String ERR_SMS = "ERR00004";       // wrong or expired SMS code
    static final String ERR_NOT_FOUND = "ERR00005"; // unknown trip or demand
    static final String ERR_STATE = "ERR00006";     // the change does not fit the current state
    static final long CODE_TTL_MS = 5 * 60 * 1000L;

    private static final String[] TRIP_FIELDS = {"tripName", "tripLongitude", "tripLatitude",
        "tripPro", "tripCity", "tripDistrict", "tripArea", "tripDate", "tripTime", "tripDoor"};
    private static final String[] DEMAND_ROW = {"demId", "oocId", "oocName", "demDate", "demTime",
        "demLongitude", "demLatitude", "demType", "demDetailType", "demDesc", "demName", "demStt",
        "userName", "userIndustry"};
    private static final String[] DEMAND_MORE = {"acptDate", "acptTime", "cofmDate", "cofmTime",
        "rveDate", "rveTime", "userId", "userMobileno", "lawId"};

    /** A refusal: answered with this errorCode and the message as errorMsg. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Lawyer {
        String lawId;
        String pwdMd5 = "";
        final JSONObject p = obj("lawName", "", "lawSex", "0", "lawMobileno", "", "lawHead", "",
            "lawCompany", "", "lawEmail", "");
        boolean profileDone;
        int shares;
        List<String[]> communities = new ArrayList<>(); // {communityId, communityName}
    }

    private static final class Record {
        String detailId;
        int busType;
        int nums;
        boolean open;
    }

    private static final class Trip {
        String tripNo;
        String lawId;
        final JSONObject f = new JSONObject(true);
        final List<Record> records = new ArrayList<>();
    }

    private static final class Node {
        String id;
        String name;
        Node parent;
        final List<Node> children = new ArrayList<>();
    }

    private final Random random = new SecureRandom();
    private final Map<String, Lawyer> lawyers = new LinkedHashMap<>();
    private final Map<String, Object[]> codes = new HashMap<>(); // phone|type -> {code, expiry}
    private final Map<String, Trip> trips = new LinkedHashMap<>();
    private final Map<String, JSONObject> demands = new LinkedHashMap<>();
    private final Map<String, Node> nodes = new HashMap<>();
    private final List<Node> areas = new ArrayList<>();
    private int lawSeq = 100000;
    private int tripSeq;
    private int detailSeq;

    /** Builds the state from the seed: {@code areas} (streets, communities) and {@code demands}. */
    BackendState(JSONObject seed) {
        JSONArray seedAreas = seed.getJSONArray("areas");
        for (int i = 0; i < seedAreas.size(); i++) {
            areas.add(addNode(seedAreas.getJSONObject(i), null, "streets", "communities"));
        }
        JSONArray seedDemands = seed.getJSONArray("demands");
        for (int i = 0; i < seedDemands.size(); i++) {
            JSONObject d = new JSONObject(true);
            for (String k : DEMAND_ROW) {
                d.put(k, s(seedDemands.getJSONObject(i), k));
            }
            for (String k : DEMAND_MORE) {
                d.put(k, s(seedDemands.getJSONObject(i), k));
            }
            Node community = nodes.get(d.getString("oocId"));
            d.put("oocName", community == null ? "" : community.name);
            demands.put(d.getString("demId"), d);
        }
    }

    private Node addNode(JSONObject src, Node parent, String childKey, String grandChildKey) {
        Node node = new Node();
        node.id = s(src, "id");
        node.name = s(src, "name");
        node.parent = parent;
        nodes.put(node.id, node);
        JSONArray children = childKey == null ? null : src.getJSONArray(childKey);
        for (int i = 0; children != null && i < children.size(); i++) {
            node.children.add(addNode(children.getJSONObject(i), node, grandChildKey, null));
        }
        return node;
    }

    /** Answers the body of one tranCode, or throws a {@link Refusal}. */
    JSONObject handle(String tranCode, JSONObject b) {
        switch (tranCode) {
            case "SYS0110": return sendCode(b);
            case "SYS0180": return communities(b);
            case "LAW0110": return loginByCode(b);
            case "LAW0120": return completeProfile(b);
            case "LAW0121": return editProfile(b);
            case "LAW0130": return loginByPassword(b);
            case "LAW0140": return resetPassword(b);
            case "LAW0180": return profile(lawyer(b));
            case "LAW0182": return stats(lawyer(b));
            case "LAW0210": return publishTrip(b);
            case "LAW0211": return updateTrip(b);
            case "LAW0212": return tripStatus(b);
            case "LAW0220": return signIn(b);
            case "LAW0221": return record(b);
            case "LAW0222": return endLecture(b);
            case "LAW0230": return obj("shareNums", String.valueOf(++lawyer(b).shares));
            case "LAW0240": return moveDemand(b);
            case "LAW0241": return listDemands(b);
            case "LAW0242": return demandDetail(b);
            case "LAW0280": return listTrips(b);
            case "LAW0281": return tripDetail(trip(need(b, "tripNo")));
            default: throw new Refusal(ERR_TRAN, "未知的交易码：" + tranCode);
        }
    }

    // ---- accounts ----

    private JSONObject sendCode(JSONObject b) {
        String phone = phone(need(b, "mobileNo"));
        String type = need(b, "sendType");
        refuseIf(!type.matches("0[234]"), ERR_FIELD, "不支持的短信类型：" + type);
        refuseIf(!"02".equals(type) && byPhone(phone) == null, ERR_ACCOUNT, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        long expiry = System.currentTimeMillis() + CODE_TTL_MS;
        codes.put(phone + "|" + type, new Object[] {code, expiry});
        System.out.println("SMS to " + phone + " (type " + type + "): " + code);
        return obj();
    }

    /** Codes are single-use; a wrong code leaves the sent one valid until it expires. */
    private void useCode(String phone, String type, String code) {
        Object[] sent = codes.get(phone + "|" + type);
        boolean expired = sent == null || (Long) sent[1] < System.currentTimeMillis();
        refuseIf(expired || !sent[0].equals(code), ERR_SMS, "验证码错误或已过期");
        codes.remove(phone + "|" + type);
    }

    private JSONObject loginByCode(JSONObject b) {
        String phone = phone(need(b, "lawMobileno"));
        useCode(phone, "02", need(b, "lawVercode"));
        Lawyer l = byPhone(phone);
        if (l == null) {
            l = new Lawyer();
            l.lawId = String.valueOf(++lawSeq);
            l.p.put("lawMobileno", phone);
            lawyers.put(l.lawId, l);
        }
        return login(l).fluentPut("pwdStt", l.pwdMd5.isEmpty() ? "1" : "0");
    }

    private JSONObject loginByPassword(JSONObject b) {
        String phone = need(b, "lawMobileno");
        Lawyer l = byPhone(phone.startsWith("+86") ? phone.substring(3).trim() : phone);
        String pwd = need(b, "lawPassword").toLowerCase();
        refuseIf(l == null, ERR_ACCOUNT, "该手机号未注册");
        refuseIf(l.pwdMd5.isEmpty(), ERR_ACCOUNT, "该账号尚未设置密码，请使用短信登录");
        refuseIf(!l.pwdMd5.equals(pwd), ERR_ACCOUNT, "密码错误");
        return login(l);
    }

    /** Review is done by staff outside the app: a completed profile counts as approved. */
    private JSONObject login(Lawyer l) {
        String token = String.format("%016x%016x", random.nextLong(), random.nextLong());
        return obj("tokenId", token, "lawId", l.lawId, "audStt", l.profileDone ? "0" : "1");
    }

    private JSONObject resetPassword(JSONObject b) {
        String phone = phone(need(b, "lawMobileno"));
        String pwd = need(b, "lawPassword").toLowerCase();
        Lawyer l = byPhone(phone);
        refuseIf(l == null, ERR_ACCOUNT, "该手机号未注册");
        useCode(phone, "03", need(b, "lawVercode"));
        l.pwdMd5 = pwd;
        return obj();
    }

    /** The login phone stays as registered: lawMobileno here does not change it. */
    private JSONObject completeProfile(JSONObject b) {
        Lawyer l = lawyer(b);
        String[] keys = {"lawHead", "lawName", "lawCompany", "lawEmail", "lawPassword"};
        for (String k : keys) {
            need(b, k);
        }
        l.communities = communityList(b.get("communityIds"));
        for (String k : keys) {
            l.p.put(k, s(b, k));
        }
        l.pwdMd5 = ((String) l.p.remove("lawPassword")).toLowerCase();
        l.p.put("lawSex", "1".equals(s(b, "lawSex")) ? "1" : "0");
        l.profileDone = true;
        return obj();
    }

    private JSONObject editProfile(JSONObject b) {
        Lawyer l = lawyer(b);
        String type = need(b, "editType");
        String[] fields = {"lawHead", "lawName", "lawMobileno", "lawSex", "lawCompany", "lawEmail"};
        if ("07".equals(type)) {
            l.communities = communityList(b.get("communityIds"));
            return obj();
        }
        refuseIf(!type.matches("0[1-6]"), ERR_FIELD, "不支持的修改类型：" + type);
        String value = need(b, "editValue");
        if ("03".equals(type)) {
            String oldPhone = phone(need(b, "oEditValue"));
            value = phone(value);
            refuseIf(!oldPhone.equals(l.p.getString("lawMobileno")), ERR_ACCOUNT, "原手机号不正确");
            refuseIf(byPhone(value) != null, ERR_STATE, "该手机号已被使用");
            useCode(oldPhone, "04", need(b, "lawVercode"));
        }
        refuseIf("04".equals(type) && !value.matches("[01]"), ERR_FIELD, "性别取值错误");
        l.p.put(fields[type.charAt(1) - '1'], value);
        return obj();
    }

    /** communityIds as a JSON array (or its text) of {communityId, communityName}. */
    private List<String[]> communityList(Object value) {
        JSONArray array = value instanceof JSONArray ? (JSONArray) value
            : value instanceof String && !((String) value).trim().isEmpty()
            ? JSON.parseArray((String) value) : new JSONArray();
        List<String[]> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            String id = s(array.getJSONObject(i), "communityId");
            if (!id.isEmpty() && !seen.contains(id)) {
                seen.add(id);
                Node node = nodes.get(id);
                String name = node != null ? node.name : s(array.getJSONObject(i), "communityName");
                list.add(new String[] {id, name});
            }
        }
        return list;
    }

    private JSONObject profile(Lawyer l) {
        JSONArray list = new JSONArray();
        for (String[] c : l.communities) {
            Node street = nodes.containsKey(c[0]) ? nodes.get(c[0]).parent : null;
            Node area = street == null ? null : street.parent;
            list.add(obj("communityId", c[0], "communityName", c[1],
                "areaId", area == null ? "" : area.id, "areaName", area == null ? "" : area.name,
                "streetId", street == null ? "" : street.id,
                "streetName", street == null ? "" : street.name));
        }
        JSONObject r = new JSONObject(true);
        r.putAll(l.p);
        return r.fluentPut("communityListInfos", list);
    }

    /** detailNums: lecture head counts, then the sums of busType 2..8, over all the trips. */
    private JSONObject stats(Lawyer l) {
        int[] sums = new int[9];
        int tripNums = 0;
        for (Trip t : trips.values()) {
            if (t.lawId.equals(l.lawId)) {
                tripNums++;
                for (Record rec : t.records) {
                    sums[rec.busType] += rec.nums;
                }
            }
        }
        return obj("lawName", l.p.get("lawName"), "lawHead", l.p.get("lawHead"),
            "lawScore", "0", "lawRank", "0",
            "tripNums", String.valueOf(tripNums),
            "detailNames", "fzjzNum|flzxNum|tjjfNum|pxggNum|ffzlNum|flyzNum|dxwsNum|cmzdNum",
            "detailNums", join(sums, 1, 8));
    }

    // ---- communities ----

    /** 01 areas, 02 streets of an area, 03 communities of a street, 04 communities by name. */
    private JSONObject communities(JSONObject b) {
        String type = need(b, "queryType");
        List<Node> found = new ArrayList<>();
        if ("01".equals(type)) {
            found.addAll(areas);
        } else if ("02".equals(type) || "03".equals(type)) {
            Node parent = nodes.get(need(b, "queryId"));
            if (parent != null && ("02".equals(type) ? depth(parent) == 0 : depth(parent) == 1)) {
                found.addAll(parent.children);
            }
        } else if ("04".equals(type)) {
            String text = need(b, "queryId");
            for (Node area : areas) {
                for (Node street : area.children) {
                    for (Node community : street.children) {
                        if (community.name.contains(text)) {
                            found.add(community);
                        }
                    }
                }
            }
        } else {
            throw new Refusal(ERR_FIELD, "不支持的查询类型：" + type);
        }
        JSONArray list = new JSONArray();
        for (Node n : found) {
            list.add(obj("returnId", n.id, "returnName", n.name));
        }
        return obj("returnListInfos", list);
    }

    private static int depth(Node n) {
        return n.parent == null ? 0 : 1 + depth(n.parent);
    }

    // ---- trips ----

    private JSONObject publishTrip(JSONObject b) {
        Trip t = new Trip();
        t.lawId = lawyer(b).lawId;
        fillTrip(t, b);
        t.tripNo = today() + String.format("%04d", ++tripSeq);
        t.f.fluentPut("tripStt", "2").fluentPut("signStt", "0").fluentPut("signDate", "")
            .fluentPut("signTime", "");
        trips.put(t.tripNo, t);
        return obj("tripNo", t.tripNo);
    }

    private void fillTrip(Trip t, JSONObject b) {
        need(b, "tripName");
        refuseIf(!need(b, "tripDate").matches("\\d{8}") || !need(b, "tripTime").matches("\\d{6}"),
            ERR_FIELD, "行程时间格式错误");
        for (String k : TRIP_FIELDS) {
            t.f.put(k, s(b, k));
        }
        t.f.put("tripBusType", s(b, "tripType"));
    }

    private JSONObject updateTrip(JSONObject b) {
        Trip t = ownTrip(b);
        refuseIf(!"2".equals(t.f.getString("tripStt")), ERR_STATE, "行程已开始、结束或取消，不能修改");
        fillTrip(t, b);
        return obj("tripNo", t.tripNo);
    }

    /** Any status 0..3, except out of the final ones (0 finished, 3 cancelled). */
    private JSONObject tripStatus(JSONObject b) {
        Trip t = ownTrip(b);
        String stt = need(b, "tripStt");
        refuseIf(!stt.matches("[0-3]"), ERR_FIELD, "行程状态取值错误");
        if (!stt.equals(t.f.getString("tripStt"))) {
            checkOpen(t);
        }
        t.f.put("tripStt", stt);
        if (stt.matches("[03]")) {
            closeLecture(t);
        }
        return obj();
    }

    private JSONObject signIn(JSONObject b) {
        Trip t = ownTrip(b);
        checkOpen(t);
        t.f.put("signPhoto", need(b, "signPhoto"));
        t.f.put("signDate", s(b, "signDate").isEmpty() ? today() : s(b, "signDate"));
        t.f.put("signTime", s(b, "signTime").isEmpty() ? now("HHmmss") : s(b, "signTime"));
        t.f.put("signLongitude", s(b, "signLongitude"));
        t.f.put("signLatitude", s(b, "signLatitude"));
        t.f.put("signStt", "1");
        t.f.put("tripStt", "1");
        return obj();
    }

    /**
     * busType 1 opens a lecture of detailNums people (an open one is closed first), 2 and 3 add
     * a record, 4..8 keep one total per trip that each call replaces, whatever the recordType.
     */
    private JSONObject record(JSONObject b) {
        Trip t = ownTrip(b);
        checkOpen(t);
        int busType = number(b, "busType", -1);
        int nums = number(b, "detailNums", -1);
        refuseIf(busType < 1 || busType > 8, ERR_FIELD, "业务类型取值错误");
        Record rec = null;
        for (Record old : t.records) {
            rec = busType >= 4 && old.busType == busType ? old : rec;
        }
        if (busType == 1) {
            closeLecture(t);
        }
        if (rec == null) {
            rec = new Record();
            rec.busType = busType;
            t.records.add(rec);
        }
        rec.detailId = "D" + (++detailSeq);
        rec.nums = nums;
        rec.open = busType == 1;
        return obj("detailId", rec.detailId);
    }

    private JSONObject endLecture(JSONObject b) {
        refuseIf(!closeLecture(ownTrip(b)), ERR_STATE, "没有进行中的法治讲座");
        return obj();
    }

    private static boolean closeLecture(Trip t) {
        boolean closed = false;
        for (Record rec : t.records) {
            closed |= rec.open;
            rec.open = false;
        }
        return closed;
    }

    private JSONObject listTrips(JSONObject b) {
        Lawyer l = lawyer(b);
        String stt = s(b, "tripStt");
        String lon = s(b, "longitude");
        String lat = s(b, "latitude");
        boolean near = !lon.isEmpty() && !lat.isEmpty() && decimal(lon) != 0 && decimal(lat) != 0;
        double radius = s(b, "distanceSize").isEmpty() ? 4 : decimal(s(b, "distanceSize"));
        List<JSONObject> rows = new ArrayList<>();
        for (Trip t : trips.values()) {
            if (!t.lawId.equals(l.lawId) || !(stt.isEmpty() || stt.equals(t.f.getString("tripStt")))
                    || !inDates(t.f.getString("tripDate"), b)) {
                continue;
            }
            String distance = "";
            if (near) {
                double km;
                try {
                    km = km(decimal(lat), decimal(lon),
                        Double.parseDouble(t.f.getString("tripLatitude")),
                        Double.parseDouble(t.f.getString("tripLongitude")));
                } catch (NumberFormatException e) {
                    continue;
                }
                if (km > radius) {
                    continue;
                }
                distance = String.format("%.2f", km);
            }
            rows.add(tripRow(t).fluentPut("distance", distance)
                .fluentPut("signStt", t.f.get("signStt")));
        }
        rows.sort((x, y) -> (x.getString("tripDate") + x.getString("tripTime"))
            .compareTo(y.getString("tripDate") + y.getString("tripTime")));
        return obj("tripList", page(rows, b));
    }

    /**
     * detailNums: the number of lectures (what the workspace screen counts), the sums of busType
     * 2..8, then "other" (0). perNums and signNums: the lectures' head counts.
     */
    private JSONObject tripDetail(Trip t) {
        int[] sums = new int[10];
        int heads = 0;
        String lectureStt = "0";
        String detailId = "";
        for (Record rec : t.records) {
            sums[rec.busType] += rec.busType == 1 ? 1 : rec.nums;
            heads += rec.busType == 1 ? rec.nums : 0;
            lectureStt = rec.open ? "1" : lectureStt;
            detailId = rec.detailId;
        }
        return tripRow(t).fluentPut("lectureStt", lectureStt)
            .fluentPut("detailNums", join(sums, 1, 9)).fluentPut("detailId", detailId)
            .fluentPut("tripScore", "0").fluentPut("perNums", String.valueOf(heads))
            .fluentPut("signNums", String.valueOf(heads)).fluentPut("signDate", t.f.get("signDate"))
            .fluentPut("signTime", t.f.get("signTime"));
    }

    /** tripNo, the trip's fields, its status and service flags, and its lawyer's public fields. */
    private JSONObject tripRow(Trip t) {
        JSONObject row = obj("tripNo", t.tripNo);
        Lawyer l = lawyers.get(t.lawId);
        for (String k : TRIP_FIELDS) {
            row.put(k, t.f.get(k));
        }
        row.put("tripStt", t.f.get("tripStt"));
        row.put("tripBusType", t.f.get("tripBusType"));
        for (String k : new String[] {"lawName", "lawHead", "lawCompany", "lawMobileno"}) {
            row.put(k, l.p.get(k));
        }
        return row;
    }

    private Trip trip(String tripNo) {
        Trip t = trips.get(tripNo);
        refuseIf(t == null, ERR_NOT_FOUND, "行程不存在");
        return t;
    }

    private Trip ownTrip(JSONObject b) {
        Lawyer l = lawyer(b);
        Trip t = trip(need(b, "tripNo"));
        refuseIf(!t.lawId.equals(l.lawId), ERR_NOT_FOUND, "行程不存在");
        return t;
    }

    private static void checkOpen(Trip t) {
        String stt = t.f.getString("tripStt");
        refuseIf(stt.matches("[03]"), ERR_STATE, "0".equals(stt) ? "行程已结束" : "行程已取消");
    }

    // ---- demands ----

    /** Demands of the communities; those past "2" only when unassigned or this lawyer's. */
    private JSONObject listDemands(JSONObject b) {
        Lawyer l = lawyer(b);
        String stt = need(b, "demStt");
        String community = s(b, "communityId");
        List<String> ids = new ArrayList<>();
        for (String[] c : l.communities) {
            ids.add(c[0]);
        }
        if (!community.isEmpty() && !"*".equals(community)) {
            ids.clear();
            ids.add(community);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : demands.values()) {
            String state = d.getString("demStt");
            String owner = d.getString("lawId");
            if (("03".equals(stt) ? state.matches("[03]") : stt.equals(state))
                    && ids.contains(d.getString("oocId")) && inDates(d.getString("demDate"), b)
                    && ("2".equals(state) || owner.isEmpty() || owner.equals(l.lawId))) {
                JSONObject row = new JSONObject(true);
                for (String k : DEMAND_ROW) {
                    row.put(k, d.getString(k));
                }
                rows.add(row);
            }
        }
        rows.sort((x, y) -> (y.getString("demDate") + y.getString("demTime"))
            .compareTo(x.getString("demDate") + x.getString("demTime")));
        return obj("demList", page(rows, b));
    }

    private JSONObject demandDetail(JSONObject b) {
        lawyer(b);
        JSONObject d = demand(need(b, "demId"));
        JSONObject r = new JSONObject(true);
        r.putAll(d);
        return r.fluentPut("communityId", d.get("oocId"))
            .fluentPut("communityName", d.get("oocName"));
    }

    /** "2" to "1" (accepted by this lawyer), "1" to "3" (solved by the lawyer who accepted it). */
    private JSONObject moveDemand(JSONObject b) {
        Lawyer l = lawyer(b);
        JSONObject d = demand(need(b, "demId"));
        String target = need(b, "demStt");
        String current = d.getString("demStt");
        String owner = d.getString("lawId");
        refuseIf(!s(b, "userId").isEmpty() && !s(b, "userId").equals(d.getString("userId")),
            ERR_STATE, "需求信息不符");
        refuseIf(!target.matches("[13]"), ERR_FIELD, "不支持的需求状态：" + target);
        refuseIf(!("1".equals(target) ? "2" : "1").equals(current), ERR_STATE, "需求状态已变更，请刷新后重试");
        refuseIf("3".equals(target) && !owner.isEmpty() && !owner.equals(l.lawId),
            ERR_STATE, "此需求不是您接受的需求");
        String prefix = "1".equals(target) ? "acpt" : "rve";
        d.fluentPut(prefix + "Date", today()).fluentPut(prefix + "Time", now("HHmmss"))
            .fluentPut("lawId", l.lawId).fluentPut("demStt", target);
        return obj();
    }

    private JSONObject demand(String demId) {
        JSONObject d = demands.get(demId);
        refuseIf(d == null, ERR_NOT_FOUND, "需求不存在");
        return d;
    }

    // ---- helpers ----

    private Lawyer lawyer(JSONObject b) {
        Lawyer l = lawyers.get(need(b, "lawId"));
        refuseIf(l == null, ERR_ACCOUNT, "用户不存在");
        return l;
    }

    private Lawyer byPhone(String phone) {
        for (Lawyer l : lawyers.values()) {
            if (phone.equals(l.p.get("lawMobileno"))) {
                return l;
            }
        }
        return null;
    }

    private static String phone(String value) {
        String phone = value.startsWith("+86") ? value.substring(3).trim() : value;
        refuseIf(!phone.matches("1\\d{10}"), ERR_FIELD, "手机格式不正确");
        return phone;
    }

    private static void refuseIf(boolean refused, String code, String message) {
        if (refused) {
            throw new Refusal(code, message);
        }
    }

    /** An ordered object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static String s(JSONObject b, String key) {
        Object v = b == null ? null : b.get(key);
        return v == null ? "" : v.toString().trim();
    }

    private static String need(JSONObject b, String key) {
        String v = s(b, key);
        refuseIf(v.isEmpty(), ERR_FIELD, "缺少参数：" + key);
        return v;
    }

    /** A non-negative integer field, or the fallback when it is empty (-1: required). */
    private static int number(JSONObject b, String key, int fallback) {
        String v = fallback < 0 ? need(b, key) : s(b, key);
        try {
            int n = v.isEmpty() ? fallback : Integer.parseInt(v);
            if (n >= 0) {
                return n;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(ERR_FIELD, "参数取值错误：" + key);
    }

    private static double decimal(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Refusal(ERR_FIELD, "参数取值错误：" + v);
        }
    }

    /** yyyyMMdd within beginDate..endDate, both inclusive; an empty bound is open. */
    private static boolean inDates(String date, JSONObject b) {
        String begin = s(b, "beginDate");
        String end = s(b, "endDate");
        return (begin.isEmpty() || date.compareTo(begin) >= 0)
            && (end.isEmpty() || date.compareTo(end) <= 0);
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
            * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** pageNum is 1-based; defaults 1 and 20. */
    private static JSONArray page(List<JSONObject> rows, JSONObject b) {
        int size = number(b, "pageSize", 20);
        long from = (long) Math.max(number(b, "pageNum", 1) - 1, 0) * size;
        JSONArray list = new JSONArray();
        for (long i = from; i < rows.size() && i < from + size; i++) {
            list.add(rows.get((int) i));
        }
        return list;
    }

    private static String join(int[] values, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to; i++) {
            sb.append(i == from ? "" : "|").append(values[i]);
        }
        return sb.toString();
    }

    static String today() {
        return now("yyyyMMdd");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
