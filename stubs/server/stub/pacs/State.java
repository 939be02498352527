/*
 * Stand-in for the state of the cloud PACS back end the app talks to: the seed (seed.json) read into
 * memory, plus everything the requests change (tokens, SMS codes, favourites, uploads, profiles).
 */
package stub.pacs;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

class State {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter QUERY_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static class Area {
        String id, name, parentId;
        int level;
    }

    static class Section {
        String id, name, type;
    }

    static class Hospital {
        String uid, id, name, areaId, type, cloudType;
        boolean pub;
        List<Section> sections = new ArrayList<>();
    }

    static class Title {
        String id, name, type;
    }

    static class User {
        String id, mobile, password, name, idNo, nationalityId, ownHospitalId, ownSectionId, positionalTitleId;
        List<String> releHospital = new ArrayList<>();
        String skill, introduce, photoKey, idKey, certificateKey;
        String authenticationFlag, auditingStatus, hsDelFlag, updateDate;
        /** current token and the device it was issued to */
        transient String token, deviceId;
        /** HTTP status (602 or 603) answered once to this user's next request after a review */
        transient int notice;
    }

    static class Patient {
        String patientNo, name, gender, birthDate;
    }

    static class Report {
        String seriesId, part, finding, conclusion, reportDoctor, reviewDoctor;
        int reviewAfterMinutes;
    }

    static class Film {
        int id;
        String seriesId;
        transient Series series;
        transient Study study;

        String imageId() {
            return "FT" + study.id + "-" + id;
        }

        String rawKey() {
            return "FTRAW" + study.id + "-" + id;
        }
    }

    static class Ai {
        String seriesId, conclusion;
        List<Integer> images = new ArrayList<>();
        int x, y;
    }

    static class Series {
        String id, seriesId, desc, number, kind;
        int images, frames;
        transient Study study;
        transient List<Image> list = new ArrayList<>();

        String iconKey() {
            return "ICON" + seriesId;
        }

        LocalDateTime time() {
            return study.chk.plusMinutes(2L * Integer.parseInt(number));
        }
    }

    static class Study {
        String id, studyId, hsStudyId, hospitalId, patientNo, clinicId, checkNo, type, patSource, time;
        int daysAgo;
        List<Series> series = new ArrayList<>();
        List<Report> reports = new ArrayList<>();
        List<Film> films = new ArrayList<>();
        Ai ai;
        transient LocalDateTime chk;
        transient Patient patient;
    }

    /** One stored DICOM image (all its frames), made by Generator from the series it belongs to. */
    static class Image {
        String imageId, rawKey;
        int index, rows, cols, frames;
        int bitsAllocated, bitsStored, highBit, pixelRepresentation;
        String photometric;
        double windowCenter, windowWidth;
        /** null when the modality has no rescale */
        Double intercept, slope;
        int smallest, largest;
        /** little-endian pixel data, frame after frame */
        byte[] pixels;
        Series series;

        int frameBytes() {
            return rows * cols * (bitsAllocated / 8);
        }
    }

    static class Fav {
        String id, userId, studyKey;
    }

    static class Upload {
        String type;
        byte[] bytes;

        Upload(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** The seed as read from seed.json. */
    static class Seed {
        String appVersion;
        List<Area> areas;
        List<Hospital> hospitals;
        List<Title> titles;
        List<User> users;
        List<Patient> patients;
        List<Study> studies;
    }

    final SecureRandom random = new SecureRandom();
    String appVersion;
    final List<Area> areas;
    final List<Hospital> hospitals;
    final List<Title> titles;
    final List<User> users;
    final List<Study> studies;
    final Map<String, Patient> patients = new LinkedHashMap<>();
    final Map<String, Image> images = new LinkedHashMap<>();
    final Map<String, Image> imagesByRaw = new LinkedHashMap<>();
    final Map<String, Series> seriesByIcon = new LinkedHashMap<>();
    final Map<String, Film> films = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final List<Fav> favs = new ArrayList<>();
    /** tokens replaced by a sign-in on another device: a request with one gets 601 */
    final Map<String, User> retiredTokens = new LinkedHashMap<>();
    /** SMS codes sent, by mobile: {type, code} */
    final Map<String, String[]> codes = new LinkedHashMap<>();
    /** keys handed out by image/token, with the user each belongs to */
    final Map<String, String> imageTokens = new LinkedHashMap<>();
    final List<Map<String, String>> crashReports = new ArrayList<>();
    int nextUserId, nextFavId, nextUploadId;

    State(String seedPath) throws IOException {
        Seed seed;
        try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(seedPath)), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
        appVersion = seed.appVersion;
        areas = seed.areas;
        hospitals = seed.hospitals;
        titles = seed.titles;
        users = seed.users;
        studies = seed.studies;
        for (Patient p : seed.patients) {
            patients.put(p.patientNo, p);
        }
        LocalDate today = LocalDate.now();
        for (Study s : studies) {
            s.patient = patients.get(s.patientNo);
            s.chk = LocalDateTime.of(today.minusDays(s.daysAgo), LocalTime.parse(s.time));
            for (Series se : s.series) {
                se.study = s;
                se.frames = Math.max(se.frames, 1);
                seriesByIcon.put(se.iconKey(), se);
                for (int i = 1; i <= se.images; i++) {
                    Image im = Generator.image(se, i, s.ai != null && s.ai.seriesId.equals(se.seriesId) && s.ai.images.contains(i) ? s.ai : null);
                    se.list.add(im);
                    images.put(im.imageId, im);
                    imagesByRaw.put(im.rawKey, im);
                }
            }
            for (Film f : s.films) {
                f.study = s;
                f.series = series(s, f.seriesId);
                films.put(f.imageId(), f);
            }
        }
        for (User u : users) {
            nextUserId = Math.max(nextUserId, Integer.parseInt(u.id) + 1);
            if (!u.photoKey.isEmpty()) {
                uploads.put(u.photoKey, new Upload("image/jpeg", Generator.avatar(u.photoKey)));
            }
        }
        nextFavId = 5001;
        nextUploadId = 1;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    /** The first element of the list that matches, or null. */
    static <T> T first(List<T> list, Predicate<T> match) {
        for (T t : list) {
            if (match.test(t)) {
                return t;
            }
        }
        return null;
    }

    User userByMobile(String mobile) {
        return first(users, u -> u.mobile.equals(mobile));
    }

    User userById(String id) {
        return first(users, u -> u.id.equals(id));
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return first(users, u -> token.equals(u.token));
    }

    /** A hospital by its plain id or by its "u" id. */
    Hospital hospital(String id) {
        if (id == null) {
            return null;
        }
        return first(hospitals, h -> h.id.equals(id) || h.uid.equals(id));
    }

    Area area(String id) {
        return first(areas, a -> a.id.equals(id));
    }

    /** Whether the hospital lies in the area (its district, that district's city or province). */
    boolean inArea(Hospital h, String areaId) {
        Area a = area(h.areaId);
        while (a != null) {
            if (a.id.equals(areaId)) {
                return true;
            }
            a = a.parentId.isEmpty() ? null : area(a.parentId);
        }
        return false;
    }

    Section section(String id) {
        for (Hospital h : hospitals) {
            for (Section s : h.sections) {
                if (s.id.equals(id)) {
                    return s;
                }
            }
        }
        return null;
    }

    Title title(String id) {
        return first(titles, t -> t.id.equals(id));
    }

    Study studyByStudyId(String studyId) {
        return first(studies, s -> s.studyId.equals(studyId));
    }

    Study studyById(String id) {
        return first(studies, s -> s.id.equals(id));
    }

    static Series series(Study s, String seriesId) {
        return first(s.series, se -> se.seriesId.equals(seriesId));
    }

    Series seriesBySeriesId(String seriesId) {
        for (Study s : studies) {
            Series se = series(s, seriesId);
            if (se != null) {
                return se;
            }
        }
        return null;
    }

    /** The hospitals whose studies the user may list: the public ones, and once approved, the own and related ones. */
    boolean mayList(User u, Hospital h) {
        if (h.pub) {
            return true;
        }
        return "2".equals(u.auditingStatus) && (h.id.equals(u.ownHospitalId) || u.releHospital.contains(h.id));
    }

    /** Age text of the patient on the day of the study, e.g. "45岁". */
    static int age(Study s) {
        LocalDate birth = LocalDate.parse(s.patient.birthDate, DateTimeFormatter.BASIC_ISO_DATE);
        return java.time.Period.between(birth, s.chk.toLocalDate()).getYears();
    }

    /** Number of studies of the same patient in the same hospital. */
    int studyCount(Study s) {
        int n = 0;
        for (Study o : studies) {
            if (o.hospitalId.equals(s.hospitalId) && o.patientNo.equals(s.patientNo)) {
                n++;
            }
        }
        return n;
    }

    static String patSourceName(String code) {
        String[] names = {"其他", "门诊", "住院", "新生儿", "体检", "急诊"};
        try {
            return names[Integer.parseInt(code)];
        } catch (RuntimeException e) {
            return "其他";
        }
    }
}
