/*
 * Stand-in for the cloud PACS back end's interface: one method per address the app calls (the Retrofit
 * interfaces in callback/ and the file downloads of the activities). Every answer is computed from the
 * request and the State.
 */
package stub.pacs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each request to a handler: handle() sends /files/ paths to file(), the APK and the two HTML
 * pages to their builders, and any path containing /api/ to api(), which switches on the rest of
 * the path and then splits it on '/' for addresses with an id inside. Most API handlers first call
 * user(), which throws Answer for a bad token or a waiting review result; handle() catches it and
 * returns its Resp, so the handler stops there. Handlers change the shared State in place (tokens,
 * SMS codes, favourites, uploads, id counters) and answer Gson JSON built from ordered maps by
 * m(), while PacsServer holds its lock around each handle() call.
 */
class Router {

    static class Req {
        String method, path, scheme, host, contentType;
        Map<String, String> query = new HashMap<>();
        /** the fields of an application/x-www-form-urlencoded body (passwords and codes come this way) */
        Map<String, String> form = new HashMap<>();
        byte[] body = new byte[0];

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        String f(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }

        String base() {
            return scheme + "://" + host;
        }
    }

    static class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown to answer at once, e.g. for a bad token. */
    static class Answer extends RuntimeException {
        final Resp resp;

        Answer(Resp resp) {
            super(null, null, false, false);
            this.resp = resp;
        }
    }

    static final String JSON = "application/json;charset=UTF-8";
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");

    final State st;
    private final Path web;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    Router(State st, Path web) {
        this.st = st;
        this.web = web;
    }

    Resp handle(Req r) throws IOException {
        try {
            String p = r.path;
            if (p.startsWith("/files/")) {
                return file(r, p.substring("/files/".length()));
            }
            if (p.startsWith("/apk/app-") && p.endsWith(".apk")) {
                return new Resp(200, "application/vnd.android.package-archive",
                        Generator.apk(p.substring("/apk/app-".length(), p.length() - 4)));
            }
            if (p.equals("/pacs/list.html")) {
                return new Resp(200, "text/html;charset=UTF-8", Files.readAllBytes(web.resolve("list.html")));
            }
            if (p.equals("/QR/index.html")) {
                return qrPage(r);
            }
            if (p.equals("/app/download.html")) {
                return downloadPage();
            }
            int api = p.indexOf("/api/");
            if (api >= 0) {
                return api(r, p.substring(api + "/api/".length()));
            }
            return notFound();
        } catch (Answer a) {
            return a.resp;
        }
    }

    private Resp api(Req r, String p) {
        switch (p) {
            case "user/login":
                return login(r);
            case "user/checkUser":
                return checkUser(r);
            case "user/sendCode":
                return sendCode(r);
            case "user/register":
                return register(r);
            case "user/change":
                return change(r);
            case "user/auth":
                return auth(r);
            case "user/upload":
                return upload(r);
            case "token/changeToken":
                return changeToken(r);
            case "token/release":
                return release(r);
            case "version/save":
                return versionSave(r);
            case "version/versions":
                return versions(r);
            case "studies":
            case "pat/list":
                return studies(r);
            case "studies/addfavor":
                return addFavor(r);
            case "studies/cancelfavor":
                return cancelFavor(r);
            case "studies/queryfavor":
                return queryFavor(r);
            case "hospital":
                return hospital(r);
            case "hps/list":
                return hpsList(r);
            case "area/list":
                return areaList(r);
            case "role":
                return role(r);
            case "instance/user":
                return instanceUser(r);
            case "image/patUrl":
                return patUrl(r);
            case "image/token":
                return imageToken(r);
            case "image/aijson":
                return aiJson(r);
            default:
                break;
        }
        String[] s = p.split("/");
        if (s.length == 3 && s[0].equals("user") && s[1].equals("info")) {
            return userInfo(r, s[2]);
        }
        if (s.length == 3 && s[0].equals("user") && s[1].equals("update")) {
            return userUpdate(r, s[2]);
        }
        if (s.length == 2 && s[0].equals("hospital")) {
            return hospitalById(r, s[1]);
        }
        if (s.length == 3 && s[0].equals("studies")) {
            switch (s[2]) {
                case "qrInfo":
                    return qrInfo(r, s[1]);
                case "series":
                    return studySeries(r, s[1]);
                case "report":
                    return studyReports(r, s[1]);
                case "ftfilm":
                    return ftfilm(r, s[1]);
                default:
                    break;
            }
        }
        if (s.length == 3 && s[0].equals("series") && s[2].equals("report")) {
            return seriesReport(r, s[1]);
        }
        if (s.length == 3 && s[0].equals("series") && s[2].equals("image")) {
            return seriesImages(r, s[1]);
        }
        if (s.length == 3 && s[0].equals("instance") && s[1].equals("new")) {
            return instanceNew(r, s[2]);
        }
        if (s.length == 3 && s[0].equals("instance") && s[1].equals("multiple")) {
            return instanceMultiple(r, s[2]);
        }
        return notFound();
    }

    // ---- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private Resp json(Object o) {
        return new Resp(200, JSON, gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private Resp code(String code) {
        return json(m("Code", code));
    }

    /** {"Code":..,"Result":{"objList":[..]}} */
    private Resp list(String code, List<?> objList) {
        return json(m("Code", code, "Result", m("objList", objList)));
    }

    private static Resp notFound() {
        return new Resp(404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The signed-in user of the request's token. A bad token is answered at once: with HTTP 601 when a
     * sign-in on another device replaced it and 600 when it is unknown, for the addresses whose callers
     * hand response.code() to BaseActivity.getBackCode (status true); elsewhere with {"Code":"E0000"}.
     * A review result waiting for the user (602 passed, 603 refused) is answered once the same way.
     */
    private State.User user(Req r, boolean status) {
        String token = r.q("token");
        State.User u = st.userByToken(token);
        if (u != null) {
            if (status && u.notice != 0) {
                int notice = u.notice;
                u.notice = 0;
                throw new Answer(new Resp(notice, JSON, code("E0000").body));
            }
            return u;
        }
        if (!status) {
            throw new Answer(code("E0000"));
        }
        int httpCode = st.retiredTokens.containsKey(token) ? 601 : 600;
        throw new Answer(new Resp(httpCode, JSON, code("E0000").body));
    }

    private static String time(LocalDateTime t) {
        return t.format(State.TIME);
    }

    private static LocalDateTime queryTime(String s) {
        try {
            return s.isEmpty() ? null : LocalDateTime.parse(s, State.QUERY_TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The first row asked for: "start", or without it "page" pages of "size". */
    private static int offset(Req r, int size) {
        int start = r.q("start").isEmpty() ? number(r.q("page"), 0) * size : number(r.q("start"), 0);
        return Math.max(start, 0);
    }

    private String hospitalName(String id) {
        State.Hospital h = st.hospital(id);
        return h == null ? "" : h.name;
    }

    private List<Object> hpList(State.User u) {
        List<Object> list = new ArrayList<>();
        for (String id : u.releHospital) {
            State.Hospital h = st.hospital(id);
            list.add(m("id", h.uid, "hsId", h.id, "name", h.name, "cloudType", h.cloudType));
        }
        return list;
    }

    // ---- sign-in and account

    private Map<String, Object> loginResult(State.User u) {
        State.Hospital h = st.hospital(u.ownHospitalId);
        State.Section sec = st.section(u.ownSectionId);
        State.Title title = st.title(u.positionalTitleId);
        StringBuilder rele = new StringBuilder();
        for (String id : u.releHospital) {
            rele.append(rele.length() == 0 ? "" : "@").append(st.hospital(id).uid);
        }
        return m("id", u.id, "name", u.name, "mobile", u.mobile, "password", u.password, "idNo", u.idNo,
                "token", u.token, "photoKey", u.photoKey, "idKey", u.idKey, "certificateKey", u.certificateKey,
                "ownHospital", h == null ? "" : h.name, "ownHospitalId", h == null ? "" : h.id,
                "ownHospitaluId", h == null ? "" : h.uid,
                "ownSection", sec == null ? "" : sec.name, "ownSectionId", sec == null ? "" : sec.id,
                "ownSectionType", sec == null ? "" : sec.type,
                "positionalTitle", title == null ? "" : title.name, "positionalTitleId", title == null ? "" : title.id,
                "releHospital", rele.toString(), "hsDelFlag", u.hsDelFlag, "connectType", "hospital",
                "updateDate", u.updateDate, "skill", u.skill, "introduce", u.introduce,
                "cloudType", h == null ? "" : h.cloudType, "authenticationFlag", u.authenticationFlag,
                "auditingStatus", u.auditingStatus, "hpList", hpList(u));
    }

    /**
     * user/login (the password or code in the form body): type "1" checks the MD5 password; type "3" is the
     * sign-in without password, with the SMS code sent to the mobile, or from the device that holds the
     * session to refresh the profile (else answered 600, or 601 when another device holds it). A sign-in
     * from another device issues a new token and retires the old one; one from the same device keeps the
     * token it has.
     */
    Resp login(Req r) {
        State.User u = st.userByMobile(r.q("mobile"));
        if (u == null) {
            return code("E0002");
        }
        if ("1".equals(r.q("type"))) {
            if (!u.password.equals(r.f("pwd"))) {
                return code("E0001");
            }
        } else if ("3".equals(r.q("type"))) {
            String[] sms = st.codes.get(u.mobile);
            if (sms != null && "3".equals(sms[0]) && sms[1].equals(r.f("pwd"))) {
                st.codes.remove(u.mobile);
            } else if (u.token == null || !r.q("deviceId").equals(u.deviceId)) {
                return new Resp(u.token == null ? 600 : 601, JSON, code("E0000").body);
            }
        } else {
            return code("E0000");
        }
        String device = r.q("deviceId");
        if (u.token == null || !device.equals(u.deviceId)) {
            if (u.token != null) {
                st.retiredTokens.put(u.token, u);
            }
            u.token = st.newToken();
            u.deviceId = device;
        }
        u.notice = 0;
        return json(m("Code", "N0001", "Result", loginResult(u)));
    }

    /** user/checkUser: "N0000" while the mobile is free, "E0003" once it is registered. */
    Resp checkUser(Req r) {
        return code(st.userByMobile(r.q("mobile")) == null ? "N0000" : "E0003");
    }

    /** user/sendCode: type "1" sign-up (free mobile), "2" password recovery and "3" SMS sign-in (registered). */
    Resp sendCode(Req r) {
        String mobile = r.q("mobile");
        String type = r.q("type");
        if (!mobile.matches("1\\d{10}") || !Arrays.asList("1", "2", "3").contains(type)) {
            return code("E0000");
        }
        boolean known = st.userByMobile(mobile) != null;
        if ("1".equals(type) && known) {
            return code("E0003");
        }
        if (!"1".equals(type) && !known) {
            return code("E0002");
        }
        String sms = st.newCode();
        st.codes.put(mobile, new String[]{type, sms});
        return json(m("Code", "N0000", "Result", sms));
    }

    /** user/register: a new account for a free mobile that was sent a sign-up code (pwd in the form body). */
    Resp register(Req r) {
        String mobile = r.q("mobile");
        if (st.userByMobile(mobile) != null) {
            return code("E0003");
        }
        String[] sms = st.codes.get(mobile);
        if (sms == null || !"1".equals(sms[0])) {
            return code("E0005");
        }
        if (r.f("pwd").isEmpty()) {
            return code("E0004");
        }
        st.codes.remove(mobile);
        State.User u = new State.User();
        u.id = Integer.toString(st.nextUserId++);
        u.mobile = mobile;
        u.password = r.f("pwd");
        u.name = u.idNo = u.nationalityId = u.ownHospitalId = u.ownSectionId = u.positionalTitleId = "";
        u.skill = u.introduce = u.photoKey = u.idKey = u.certificateKey = "";
        u.authenticationFlag = "0";
        u.auditingStatus = "0";
        u.hsDelFlag = "0";
        u.updateDate = State.now();
        st.users.add(u);
        return code("N0002");
    }

    /**
     * user/change (oldpwd and pwd in the form body): with oldpwd, the signed-in user changes the password
     * after it is checked; with an empty oldpwd (password recovery, signed out) the mobile must have been
     * sent a recovery code.
     */
    Resp change(Req r) {
        State.User u = st.userByMobile(r.q("mobile"));
        if (r.f("oldpwd").isEmpty()) {
            if (u == null) {
                return code("E0002");
            }
            String[] sms = st.codes.get(u.mobile);
            if (sms == null || !"2".equals(sms[0])) {
                return code("E0005");
            }
            st.codes.remove(u.mobile);
        } else {
            State.User signedIn = user(r, true);
            if (u != signedIn) {
                return code("E0000");
            }
            if (!u.password.equals(r.f("oldpwd"))) {
                return code("E0001");
            }
        }
        if (r.f("pwd").isEmpty()) {
            return code("E0004");
        }
        u.password = r.f("pwd");
        u.updateDate = State.now();
        return code("N0000");
    }

    /** token/changeToken: a new token for the holder of the current one (exToken). */
    Resp changeToken(Req r) {
        State.User u = st.userById(r.q("userId"));
        if (u == null || u.token == null || !u.token.equals(r.q("exToken"))) {
            return code("E0000");
        }
        st.retiredTokens.put(u.token, u);
        u.token = st.newToken();
        u.deviceId = r.q("deviceId");
        return json(m("Code", "N0000", "Result", u.token));
    }

    /** token/release: signs the user out; the token is then unknown. */
    Resp release(Req r) {
        State.User u = st.userById(r.q("userId"));
        if (u == null || u.token == null) {
            return code("E0000");
        }
        u.token = null;
        u.deviceId = null;
        return code("N0000");
    }

    /** version/save: keeps the crash report the app uploads. */
    Resp versionSave(Req r) {
        Map<String, String> report = new LinkedHashMap<>(r.query);
        report.remove("token");
        report.put("time", State.now());
        State.User u = st.userByToken(r.q("token"));
        report.put("userId", u == null ? "" : u.id);
        st.crashReports.add(report);
        return code("N0000");
    }

    /** version/versions: the newest app version and where its package is (https). */
    Resp versions(Req r) {
        user(r, false);
        return list("N0000", Collections.singletonList(m("appVersion", st.appVersion,
                "appDownload", "https://update.example/apk/app-" + st.appVersion + ".apk")));
    }

    /**
     * user/auth: records the real-name form and puts the account under review. auditingStatus as the app
     * reads it (MainFragment): "0" not submitted, "1" refused, "2" passed, "3" under review.
     */
    Resp auth(Req r) {
        State.User u = user(r, true);
        if (!u.id.equals(r.q("id"))) {
            return code("E0000");
        }
        State.Hospital h = st.hospital(r.q("ownHospitalId"));
        State.Section sec = st.section(r.q("ownSectionId"));
        State.Title title = st.title(r.q("positionalTitleId"));
        if (h == null || sec == null || !h.sections.contains(sec) || title == null
                || r.q("name").isEmpty() || r.q("idNo").isEmpty()) {
            return code("E0000");
        }
        u.name = r.q("name");
        u.idNo = r.q("idNo");
        u.nationalityId = r.q("nationalityId");
        u.ownHospitalId = h.id;
        u.ownSectionId = sec.id;
        u.positionalTitleId = title.id;
        u.releHospital = new ArrayList<>();
        for (String id : r.q("releHospital").split("@")) {
            State.Hospital rh = st.hospital(id);
            if (rh != null && rh != h && !u.releHospital.contains(rh.id)) {
                u.releHospital.add(rh.id);
            }
        }
        if (!r.q("photoKey").isEmpty()) {
            u.photoKey = r.q("photoKey");
        }
        u.idKey = r.q("idKey");
        u.certificateKey = r.q("certificateKey");
        if (!r.q("skill").isEmpty()) {
            u.skill = r.q("skill");
        }
        if (!r.q("introduce").isEmpty()) {
            u.introduce = r.q("introduce");
        }
        u.authenticationFlag = "1";
        u.auditingStatus = "3";
        u.updateDate = State.now();
        return json(m("Code", "N0000", "Result", u.id));
    }

    /** user/upload: stores the file part of the multipart body and answers its key. */
    Resp upload(Req r) {
        user(r, true);
        byte[][] part = filePart(r);
        if (part == null || part[1].length == 0) {
            return code("E0000");
        }
        String key = "UP" + (st.nextUploadId++) + "_" + r.q("userId") + "_" + r.q("type");
        st.uploads.put(key, new State.Upload(new String(part[0], StandardCharsets.UTF_8), part[1]));
        return json(m("Code", "N0000", "Result", key));
    }

    /** The first part of a multipart body: {content type, bytes}, or null. */
    private static byte[][] filePart(Req r) {
        String ct = r.contentType == null ? "" : r.contentType;
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = ct.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = r.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        if (start < 0) {
            return null;
        }
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
        if (headersEnd < 0 || end < 0) {
            return null;
        }
        String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
        String type = "";
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-type:")) {
                type = line.substring("content-type:".length()).trim();
            }
        }
        byte[] data = Arrays.copyOfRange(body, headersEnd + 4, end);
        if (type.isEmpty() || type.startsWith("multipart/")) {
            // the app sends its pictures as "multipart/form-data": name them by their first bytes
            boolean png = data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
            boolean jpeg = data.length > 1 && data[0] == (byte) 0xff && data[1] == (byte) 0xd8;
            type = png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream";
        }
        return new byte[][]{type.getBytes(StandardCharsets.UTF_8), data};
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** user/info/{id}: a doctor's profile. */
    Resp userInfo(Req r, String id) {
        user(r, true);
        State.User u = st.userById(id);
        if (u == null) {
            return code("E0000");
        }
        State.Section sec = st.section(u.ownSectionId);
        return json(m("Code", "N0000", "Result", m("name", u.name, "ownHospital", hospitalName(u.ownHospitalId),
                "ownSection", sec == null ? "" : sec.name, "skill", u.skill, "introduce", u.introduce,
                "hpList", hpList(u))));
    }

    /** user/update/{id}: the signed-in doctor saves skill, introduction and photo key. */
    Resp userUpdate(Req r, String id) {
        State.User u = user(r, true);
        if (!u.id.equals(id)) {
            return code("E0000");
        }
        if (r.query.containsKey("skill")) {
            u.skill = r.q("skill");
        }
        if (r.query.containsKey("introduce")) {
            u.introduce = r.q("introduce");
        }
        if (st.uploads.containsKey(r.q("imageKey"))) {
            u.photoKey = r.q("imageKey");
        }
        u.updateDate = State.now();
        return json(m("Code", "N0000", "Result", u.id));
    }

    // ---- hospitals, areas, sections, titles

    private static Map<String, Object> hospitalItem(State.Hospital h) {
        return m("id", h.uid, "hsId", h.id, "name", h.name);
    }

    /** area/list: provinces (type 1), or the cities (type 2) or districts (type 3) under parentId. */
    Resp areaList(Req r) {
        user(r, true);
        int level = number(r.q("type"), 0);
        List<Object> items = new ArrayList<>();
        for (State.Area a : st.areas) {
            if (a.level == level && (level == 1 || a.parentId.equals(r.q("parentId")))) {
                items.add(m("id", a.id, "name", a.name));
            }
        }
        return list("N0000", items);
    }

    /** hps/list: the hospitals in an area. */
    Resp hpsList(Req r) {
        user(r, true);
        List<Object> items = new ArrayList<>();
        for (State.Hospital h : st.hospitals) {
            if (st.inArea(h, r.q("areaId")) && (r.q("type").isEmpty() || h.type.equals(r.q("type")))) {
                items.add(hospitalItem(h));
            }
        }
        return list("N0000", items);
    }

    /** hospital?: the sections of hospitalId, or without it the hospitals matching areaId, id and type. */
    Resp hospital(Req r) {
        user(r, true);
        List<Object> items = new ArrayList<>();
        if (!r.q("hospitalId").isEmpty()) {
            State.Hospital h = st.hospital(r.q("hospitalId"));
            if (h == null) {
                return list("E0000", items);
            }
            for (State.Section s : h.sections) {
                if (r.q("type").isEmpty() || s.type.equals(r.q("type"))) {
                    items.add(m("id", s.id, "name", s.name, "type", s.type));
                }
            }
            return list("N0000", items);
        }
        for (State.Hospital h : st.hospitals) {
            if ((r.q("areaId").isEmpty() || st.inArea(h, r.q("areaId")))
                    && (r.q("id").isEmpty() || h.id.equals(r.q("id")) || h.uid.equals(r.q("id")))
                    && (r.q("type").isEmpty() || h.type.equals(r.q("type")))) {
                items.add(hospitalItem(h));
            }
        }
        return list("N0000", items);
    }

    /** hospital/{id}: one hospital with the cloud its files live in. */
    Resp hospitalById(Req r, String id) {
        user(r, false);
        State.Hospital h = st.hospital(id);
        if (h == null) {
            return list("E0000", new ArrayList<>());
        }
        return list("N0000", Collections.singletonList(m("id", h.uid, "hsId", h.id, "name", h.name, "cloudType", h.cloudType)));
    }

    /** role?: the positional titles of a type ("1" doctors, "0" technicians), all without a type. */
    Resp role(Req r) {
        user(r, true);
        List<Object> items = new ArrayList<>();
        for (State.Title t : st.titles) {
            if (r.q("type").isEmpty() || t.type.equals(r.q("type"))) {
                items.add(m("id", t.id, "name", t.name));
            }
        }
        return list("N0000", items);
    }

    // ---- studies and favourites

    private Map<String, Object> studyItem(State.Study s, State.User u, int start, int size, String begin, String end) {
        return m("id", s.id, "patId", s.id, "studyId", s.studyId, "hsStudyId", s.hsStudyId, "clinicId", s.clinicId,
                "name", s.patient.name, "gender", s.patient.gender, "age", State.age(s) + "岁",
                "patientNo", s.patientNo, "checkNo", s.checkNo, "type", s.type, "chkTime", time(s.chk),
                "beginDate", begin, "endDate", end, "hospitalId", s.hospitalId,
                "hospitalName", hospitalName(s.hospitalId), "connectType", "hospital", "patSource", s.patSource,
                "studyCount", st.studyCount(s), "start", start, "size", size, "page", size == 0 ? 0 : start / size,
                "fouce", fav(u, s) == null ? 0 : 1);
    }

    private State.Fav fav(State.User u, State.Study s) {
        return State.first(st.favs, f -> f.userId.equals(u.id) && f.studyKey.equals(s.id));
    }

    /**
     * studies? and pat/list?: the studies of the hospitals the user may list, filtered by every key the
     * search sends, newest first, a page of "size" (10) from row "start" (or page "page"). A start past the end answers
     * an empty page, which the list screen takes as "everything is shown".
     */
    Resp studies(Req r) {
        State.User u = user(r, true);
        LocalDateTime begin = queryTime(r.q("beginDate"));
        LocalDateTime end = queryTime(r.q("endDate"));
        List<String> types = r.q("type").isEmpty() ? null : Arrays.asList(r.q("type").split("@"));
        List<State.Study> found = new ArrayList<>();
        for (State.Study s : st.studies) {
            State.Hospital h = st.hospital(s.hospitalId);
            if (!st.mayList(u, h)
                    || !inHospital(r, s)
                    || (begin != null && s.chk.isBefore(begin))
                    || (end != null && s.chk.isAfter(end))
                    || (types != null && !types.contains(s.type))
                    || (!r.q("patSource").isEmpty() && !r.q("patSource").equals(s.patSource))
                    || (!r.q("clinicId").isEmpty() && !r.q("clinicId").equalsIgnoreCase(s.clinicId))
                    || (!r.q("patientNo").isEmpty() && !r.q("patientNo").equalsIgnoreCase(s.patientNo))
                    || (!r.q("checkNo").isEmpty() && !r.q("checkNo").equalsIgnoreCase(s.checkNo))
                    || (!r.q("name").isEmpty() && !s.patient.name.contains(r.q("name")))
                    || (!r.q("connectType").isEmpty() && !"hospital".equals(r.q("connectType")))) {
                continue;
            }
            found.add(s);
        }
        if (found.isEmpty()) {
            return list("E0000", found);
        }
        found.sort((a, b) -> b.chk.compareTo(a.chk) != 0 ? b.chk.compareTo(a.chk) : b.id.compareTo(a.id));
        int size = Math.max(number(r.q("size"), 10), 1);
        int start = Math.min(offset(r, size), found.size());
        List<Object> items = new ArrayList<>();
        for (State.Study s : found.subList(start, Math.min(start + size, found.size()))) {
            items.add(studyItem(s, u, start, size, r.q("beginDate"), r.q("endDate")));
        }
        return list("N0000", items);
    }

    /** studies/{hsStudyId}/qrInfo: the study a shared code names (hospital and month of the study). */
    Resp qrInfo(Req r, String hsStudyId) {
        State.User u = user(r, true);
        State.Study s = sharedStudy(hsStudyId, st.hospital(r.q("hospitalId")), r.q("beginDate"));
        if (s == null) {
            return list("E0000", new ArrayList<>());
        }
        Map<String, Object> item = studyItem(s, u, 0, 1, "", "");
        item.remove("patId");
        item.remove("hospitalId");
        item.remove("studyCount");
        item.remove("start");
        item.remove("size");
        item.remove("fouce");
        return list("N0000", Collections.singletonList(item));
    }

    /** The study a shared code names: hsStudyId in hospital h, checked in month yyyyMM (any month when empty). */
    private State.Study sharedStudy(String hsStudyId, State.Hospital h, String month) {
        return h == null ? null : State.first(st.studies, s -> s.hsStudyId.equals(hsStudyId) && s.hospitalId.equals(h.id)
                && (month.isEmpty() || s.chk.format(MONTH).equals(month)));
    }

    /**
     * studies/addfavor: the user follows a study, named by studyId. The patId sent is the row's id, which on
     * the favourites screen is the favourite's own id, so it does not name the study.
     */
    Resp addFavor(Req r) {
        State.User u = user(r, true);
        State.Study s = st.studyByStudyId(r.q("studyId"));
        if (!u.id.equals(r.q("userId")) || s == null) {
            return code("E0000");
        }
        State.Fav f = fav(u, s);
        if (f == null) {
            f = new State.Fav();
            f.id = Integer.toString(st.nextFavId++);
            f.userId = u.id;
            f.studyKey = s.id;
            st.favs.add(f);
        }
        return json(m("Code", "N0000", "Result", f.id));
    }

    /** studies/cancelfavor: the user stops following a study. */
    Resp cancelFavor(Req r) {
        State.User u = user(r, true);
        State.Study s = st.studyByStudyId(r.q("studyId"));
        State.Fav f = s == null ? null : fav(u, s);
        if (!u.id.equals(r.q("userId")) || f == null) {
            return code("E0000");
        }
        st.favs.remove(f);
        return json(m("Code", "N0000", "Result", f.id));
    }

    /** studies/queryfavor: the user's followed studies of a hospital, latest followed first, 20 from row start. */
    Resp queryFavor(Req r) {
        State.User u = user(r, true);
        if (!u.id.equals(r.q("userId"))) {
            return list("E0000", new ArrayList<>());
        }
        List<State.Study> found = new ArrayList<>();
        for (int i = st.favs.size() - 1; i >= 0; i--) {
            State.Fav f = st.favs.get(i);
            State.Study s = st.studyById(f.studyKey);
            if (f.userId.equals(u.id)
                    && inHospital(r, s)
                    && (r.q("connectType").isEmpty() || "hospital".equals(r.q("connectType")))
                    && (r.q("flag").isEmpty() || "1".equals(r.q("flag")))) {
                found.add(s);
            }
        }
        int size = Math.max(number(r.q("size"), 20), 1);
        int start = offset(r, size);
        List<Object> items = new ArrayList<>();
        for (int i = start; i < Math.min(start + size, found.size()); i++) {
            State.Study s = found.get(i);
            Map<String, Object> item = studyItem(s, u, start, size, "", "");
            item.put("id", fav(u, s).id);
            items.add(item);
        }
        return list(items.isEmpty() ? "E0000" : "N0000", items);
    }

    // ---- series, reports, films, images

    private static boolean matches(String asked, String value) {
        return asked.isEmpty() || asked.equals(value);
    }

    private boolean inHospital(Req r, State.Study s) {
        State.Hospital h = st.hospital(r.q("hospitalId"));
        return r.q("hospitalId").isEmpty() || (h != null && h.id.equals(s.hospitalId));
    }

    /** studies/{studyId}/series?: the series of a study (studyId in the query is the study's id). */
    Resp studySeries(Req r, String studyId) {
        user(r, true);
        State.Study s = st.studyByStudyId(studyId);
        if (s == null || !matches(r.q("studyId"), s.id) || !inHospital(r, s)) {
            return list("E0000", new ArrayList<>());
        }
        List<Object> items = new ArrayList<>();
        for (State.Series se : s.series) {
            items.add(m("id", se.id, "seriesId", se.seriesId, "seriesDesc", se.desc, "seriesTime", time(se.time()),
                    "imageCount", Integer.toString(se.images), "iconKey", se.iconKey()));
        }
        return list("N0000", items);
    }

    private Map<String, Object> reportItem(State.Study s, State.Report rep) {
        State.Series se = State.series(s, rep.seriesId);
        return m("clinicId", s.clinicId, "name", s.patient.name, "srCount", Integer.toString(s.series.size()),
                "chkNo", s.checkNo, "chkType", s.type, "chkPart", rep.part, "chkTime", time(s.chk),
                "reviewTime", time(s.chk.plusMinutes(rep.reviewAfterMinutes)), "finding", rep.finding,
                "conclusion", rep.conclusion, "reportDoctor", rep.reportDoctor, "reviewDoctor", rep.reviewDoctor,
                "seriesId", rep.seriesId, "seriesTime", time(se.time()), "seriesDesc", se.desc,
                "patSource", State.patSourceName(s.patSource));
    }

    private Resp reports(Req r, String code, List<Object> items, boolean withVersion) {
        Map<String, Object> json = m("Code", code);
        if (withVersion) {
            json.put("version", r.q("version"));
        }
        json.put("Result", m("code", code, "connectType", "hospital", "objList", items));
        return json(json);
    }

    /** studies/{studyId}/report?: the reports of a study. */
    Resp studyReports(Req r, String studyId) {
        user(r, true);
        State.Study s = st.studyByStudyId(studyId);
        List<Object> items = new ArrayList<>();
        if (s == null || !inHospital(r, s)) {
            return reports(r, "E0000", items, true);
        }
        for (State.Report rep : s.reports) {
            items.add(reportItem(s, rep));
        }
        return reports(r, "N0000", items, true);
    }

    /** series/{seriesId}/report?: the report written on a series. */
    Resp seriesReport(Req r, String seriesId) {
        user(r, true);
        State.Series se = st.seriesBySeriesId(seriesId);
        List<Object> items = new ArrayList<>();
        if (se != null && inHospital(r, se.study)) {
            for (State.Report rep : se.study.reports) {
                if (rep.seriesId.equals(seriesId)) {
                    items.add(reportItem(se.study, rep));
                }
            }
        }
        return reports(r, items.isEmpty() ? "E0000" : "N0000", items, false);
    }

    /** studies/{studyId}/ftfilm?: the smart films of a study. */
    Resp ftfilm(Req r, String studyId) {
        user(r, true);
        State.Study s = st.studyByStudyId(studyId);
        List<Object> items = new ArrayList<>();
        String code = s == null || !inHospital(r, s) ? "E0000" : "N0000";
        if (code.equals("N0000")) {
            for (State.Film f : s.films) {
                items.add(m("imageCount", Integer.toString(f.series.images), "rawKey", f.rawKey(), "imageId", f.imageId(),
                        "seriesTime", time(f.series.time()), "seriesDesc", f.series.desc, "studyId", s.studyId,
                        "iconKey", f.series.iconKey(), "id", f.id, "seriesId", f.series.seriesId,
                        "frame", Integer.toString(f.series.frames)));
            }
        }
        return json(m("Code", code, "Version", r.q("version"),
                "Result", m("code", code, "connectType", "hospital", "count", items.size(), "objList", items)));
    }

    /** series/{seriesId}/image: the images of a series in order. */
    Resp seriesImages(Req r, String seriesId) {
        user(r, false);
        State.Series se = st.seriesBySeriesId(seriesId);
        if (se == null || !matches(r.q("seriesId"), se.id)) {
            return list("E0000", new ArrayList<>());
        }
        List<Object> items = new ArrayList<>();
        for (State.Image im : se.list) {
            items.add(m("imageId", im.imageId, "rawKey", im.rawKey, "frame", Integer.toString(im.frames)));
        }
        return list("N0000", items);
    }

    /**
     * instance/new/{key}: the file URLs of an image, a series icon or a smart film. requestType lists what
     * is asked ("2" header json, "3" pixel data, "4" jpeg, "5" series icon, "6" film PDF); empty asks all.
     */
    Resp instanceNew(Req r, String key) {
        user(r, true);
        List<String> asked = r.q("requestType").isEmpty() ? Arrays.asList("2", "3", "4", "5", "6")
                : Arrays.asList(r.q("requestType").replace(" ", "").split(","));
        String files = r.base() + "/files/";
        Map<String, Object> urls = new LinkedHashMap<>();
        State.Image im = st.images.get(key);
        State.Series se = st.seriesByIcon.get(key);
        State.Film f = st.films.get(key);
        if (im != null && matches(r.q("rawkey"), im.rawKey)) {
            if (asked.contains("5")) {
                urls.put("icon", files + "icon/" + im.series.iconKey() + ".jpg");
            }
            if (asked.contains("2")) {
                urls.put("json", files + "json/" + im.imageId);
            }
            if (asked.contains("3")) {
                urls.put("raw", files + "raw/" + im.imageId + ".7z");
            }
            if (asked.contains("4")) {
                urls.put("jpeg", files + "jpeg/" + im.imageId + ".jpg");
            }
        } else if (se != null && matches(r.q("rawkey"), se.iconKey())) {
            if (asked.contains("5")) {
                urls.put("icon", files + "icon/" + se.iconKey() + ".jpg");
            }
        } else if (f != null && matches(r.q("rawkey"), f.rawKey())) {
            if (asked.contains("6")) {
                urls.put("cloudReport", files + "film/" + f.imageId() + ".pdf");
            }
        } else {
            return list("E0000", new ArrayList<>());
        }
        return list("N0000", Collections.singletonList(urls));
    }

    /** instance/multiple/{rawKey}?mulinsance_key=rawKey.N: the URL of frame N of a multi-frame image. */
    Resp instanceMultiple(Req r, String rawKey) {
        user(r, true);
        State.Image im = st.imagesByRaw.get(rawKey);
        String k = r.q("mulinsance_key");
        int frame = k.startsWith(rawKey + ".") ? number(k.substring(rawKey.length() + 1), -1) : -1;
        if (im == null || frame < 0 || frame >= im.frames) {
            return code("E0000");
        }
        return json(m("Code", "N0000", "Result", r.base() + "/files/frame/" + rawKey + "." + frame + ".7z"));
    }

    /** instance/user?osskey=: the URL of an uploaded file, e.g. a profile photo. */
    Resp instanceUser(Req r) {
        user(r, true);
        if (!st.uploads.containsKey(r.q("osskey"))) {
            return code("E0000");
        }
        return json(m("Code", "N0000", "Result", r.base() + "/files/upload/" + r.q("osskey")));
    }

    /** image/token: a key for image/patUrl, valid for the user who asked. */
    Resp imageToken(Req r) {
        State.User u = user(r, false);
        String key = st.newToken();
        st.imageTokens.put(key, u.id);
        return json(m("Code", "N0000", "Result", key));
    }

    /** image/patUrl: the URL of a stored file (an upload, or the pixel data of an image by raw key). */
    Resp patUrl(Req r) {
        State.User u = user(r, false);
        if (!r.q("tokenKey").isEmpty() && !u.id.equals(st.imageTokens.get(r.q("tokenKey")))) {
            return code("E0000");
        }
        String key = r.q("ossKey");
        if (st.uploads.containsKey(key)) {
            return json(m("Code", "N0000", "Result", r.base() + "/files/upload/" + key));
        }
        State.Image im = st.imagesByRaw.get(key);
        if (im == null) {
            return code("E0000");
        }
        return json(m("Code", "N0000", "Result", r.base() + "/files/raw/" + im.imageId + ".7z"));
    }

    /** image/aijson?key=studyId: the URL of the study's AI findings. */
    Resp aiJson(Req r) {
        user(r, false);
        State.Study s = st.studyByStudyId(r.q("key"));
        if (s == null) {
            return code("E0000");
        }
        return json(m("Code", "N0000", "Result", r.base() + "/files/ai/" + s.studyId + ".json"));
    }

    // ---- files and pages

    private Resp file(Req r, String p) throws IOException {
        String[] s = p.split("/", 2);
        if (s.length < 2) {
            return notFound();
        }
        String name = s[1];
        switch (s[0]) {
            case "json": {
                State.Image im = st.images.get(name);
                if (im != null) {
                    // the viewers take a type naming NONE as "not packed"
                    return new Resp(200, "application/json;compression=NONE",
                            gson.toJson(Generator.dicomJson(im, hospitalName(im.series.study.hospitalId))).getBytes(StandardCharsets.UTF_8));
                }
                break;
            }
            case "raw": {
                State.Image im = st.images.get(strip(name, ".7z"));
                if (im != null) {
                    return new Resp(200, "application/x-7z-compressed", Generator.sevenZ(im.imageId + ".raw", im.pixels));
                }
                break;
            }
            case "frame": {
                String key = strip(name, ".7z");
                int dot = key.lastIndexOf('.');
                State.Image im = dot < 0 ? null : st.imagesByRaw.get(key.substring(0, dot));
                int frame = dot < 0 ? -1 : number(key.substring(dot + 1), -1);
                if (im != null && frame >= 0 && frame < im.frames) {
                    return new Resp(200, "application/x-7z-compressed", Generator.sevenZ(key + ".raw", Generator.frame(im, frame)));
                }
                break;
            }
            case "jpeg": {
                State.Image im = st.images.get(strip(name, ".jpg"));
                if (im != null) {
                    return new Resp(200, "image/jpeg", Generator.jpeg(im, 4));
                }
                break;
            }
            case "icon": {
                State.Series se = st.seriesByIcon.get(strip(name, ".jpg"));
                if (se != null) {
                    return new Resp(200, "image/jpeg", Generator.jpeg(se.list.get(se.list.size() / 2), 1));
                }
                break;
            }
            case "film": {
                State.Film f = st.films.get(strip(name, ".pdf"));
                if (f != null) {
                    String reviewed = null;
                    for (State.Report rep : f.study.reports) {
                        if (rep.seriesId.equals(f.seriesId)) {
                            reviewed = time(f.study.chk.plusMinutes(rep.reviewAfterMinutes));
                        }
                    }
                    return new Resp(200, "application/pdf", Generator.pdf(f, reviewed));
                }
                break;
            }
            case "ai": {
                State.Study st1 = st.studyByStudyId(strip(name, ".json"));
                if (st1 != null) {
                    return json(Generator.aiJson(st1));
                }
                break;
            }
            case "upload": {
                State.Upload up = st.uploads.get(name);
                if (up != null) {
                    return new Resp(200, up.type, up.bytes);
                }
                break;
            }
            default:
                break;
        }
        return notFound();
    }

    private static String strip(String name, String suffix) {
        return name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : "";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Resp page(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(title) + "</title><style>body{font-family:sans-serif;margin:16px}td{padding:4px 8px}</style>"
                + "</head><body><h3>" + html(title) + "</h3>" + body + "</body></html>";
        return new Resp(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** QR/index.html?key=hsStudyId@hospitalId@yyyyMM: the shared study and its reports. */
    Resp qrPage(Req r) {
        String[] key = r.q("key").split("@");
        State.Hospital h = key.length > 1 ? st.hospital(key[1]) : null;
        State.Study s = sharedStudy(key[0], h, key.length < 3 ? "" : key[2]);
        if (s == null) {
            return page("影像检查结果", "<p>未找到该检查</p>");
        }
        StringBuilder b = new StringBuilder("<table>");
        String[][] rows = {{"姓名", s.patient.name}, {"性别 / 年龄", s.patient.gender + " / " + State.age(s) + "岁"},
                {"医院", h.name}, {"检查类型", s.type}, {"检查号", s.checkNo}, {"检查时间", time(s.chk)}};
        for (String[] row : rows) {
            b.append("<tr><td>").append(html(row[0])).append("</td><td>").append(html(row[1])).append("</td></tr>");
        }
        b.append("</table>");
        if (s.reports.isEmpty()) {
            b.append("<p>报告尚未发布</p>");
        }
        for (State.Report rep : s.reports) {
            b.append("<h4>").append(html(rep.part)).append("</h4>");
            if (!"NULL".equals(rep.finding)) {
                b.append("<p>影像所见：").append(html(rep.finding)).append("</p>");
            }
            b.append("<p>影像印象：").append(html(rep.conclusion)).append("</p>");
        }
        return page("影像检查结果", b.toString());
    }

    /** app/download.html: the shared download page, pointing at the current package. */
    Resp downloadPage() {
        String url = "http://update.example/apk/app-" + st.appVersion + ".apk";
        return page("下载", "<p>当前版本 " + html(st.appVersion) + "</p><p><a href=\"" + url + "\">下载安装包</a></p>");
    }
}
