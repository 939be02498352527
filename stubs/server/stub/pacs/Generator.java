/*
 * Stand-in for the file store of the cloud PACS back end: makes, from the seeded studies, the files whose
 * URLs the server hands out (pixel data, the DICOM header as JSON, 7z packs, JPEG previews, the smart-film
 * PDF, the AI findings, the APK). Everything is computed, the same bytes for the same seed.
 */
package stub.pacs;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Builds synthetic 64 by 64 images per modality in image(): bits() sets the bit depth, photometric
 * interpretation and window; the pixel values come from ct(), us(), xray() or an inline MR
 * pattern; then the smallest and largest values are recorded and each value is packed into one or
 * two bytes, low byte first, in im.pixels. dicomJson, frame, jpeg and pdf read those Image fields
 * back: jpeg maps stored values through rescale and window to grey levels, and pdf writes a
 * three-page PDF by hand, noting each object's byte offset for the xref table. The 7z, JPEG and
 * zip bytes come from Commons Compress, ImageIO and java.util.zip.
 */
class Generator {

    static final int SIZE = 64;

    /** Image {@code index} (1-based) of the series; {@code ai} marks a nodule to draw on it, or is null. */
    static State.Image image(State.Series se, int index, State.Ai ai) {
        State.Image im = new State.Image();
        im.series = se;
        im.index = index;
        im.imageId = "IM" + se.seriesId + "-" + index;
        im.rawKey = "RAW" + se.seriesId + "-" + index;
        im.rows = SIZE;
        im.cols = SIZE;
        im.frames = se.frames;
        int[] v = new int[SIZE * SIZE * im.frames];
        switch (se.kind) {
            case "CT":
                bits(im, 16, 12, 0, "MONOCHROME2", 40, 400);
                im.intercept = -1024.0;
                im.slope = 1.0;
                for (int y = 0; y < SIZE; y++) {
                    for (int x = 0; x < SIZE; x++) {
                        v[y * SIZE + x] = ct(x, y, index, ai) + 1024;
                    }
                }
                break;
            case "MR":
                bits(im, 16, 12, 0, "MONOCHROME2", 600, 1200);
                for (int y = 0; y < SIZE; y++) {
                    for (int x = 0; x < SIZE; x++) {
                        double r = Math.hypot(x - 32, y - 32);
                        v[y * SIZE + x] = r > 28 ? 0 : 600 + (int) Math.round(450 * Math.cos(r / 3.0 + index));
                    }
                }
                break;
            case "US":
                bits(im, 8, 8, 0, "MONOCHROME2", 128, 256);
                for (int f = 0; f < im.frames; f++) {
                    for (int y = 0; y < SIZE; y++) {
                        for (int x = 0; x < SIZE; x++) {
                            v[f * SIZE * SIZE + y * SIZE + x] = us(x, y, f + index - 1);
                        }
                    }
                }
                break;
            default:
                // projection radiography (DR, CR, DX, MG): stored the MONOCHROME1 way, high values dark
                bits(im, 16, 12, 0, "MONOCHROME1", 2048, 4096);
                for (int y = 0; y < SIZE; y++) {
                    for (int x = 0; x < SIZE; x++) {
                        v[y * SIZE + x] = xray(x, y);
                    }
                }
                break;
        }
        im.smallest = Integer.MAX_VALUE;
        im.largest = Integer.MIN_VALUE;
        int bytes = im.bitsAllocated / 8;
        im.pixels = new byte[v.length * bytes];
        for (int i = 0; i < v.length; i++) {
            im.smallest = Math.min(im.smallest, v[i]);
            im.largest = Math.max(im.largest, v[i]);
            im.pixels[i * bytes] = (byte) v[i];
            if (bytes == 2) {
                im.pixels[i * bytes + 1] = (byte) (v[i] >> 8);
            }
        }
        return im;
    }

    private static void bits(State.Image im, int allocated, int stored, int representation, String photometric,
                             double center, double width) {
        im.bitsAllocated = allocated;
        im.bitsStored = stored;
        im.highBit = stored - 1;
        im.pixelRepresentation = representation;
        im.photometric = photometric;
        im.windowCenter = center;
        im.windowWidth = width;
    }

    /** CT value (HU) of a slice: a body disc with a left-right gradient, two lungs, the spine, and a nodule if marked. */
    private static int ct(int x, int y, int slice, State.Ai ai) {
        if (Math.hypot(x - 32, y - 32) > 24 + slice % 3) {
            return -1000;
        }
        if (ai != null && Math.hypot(x - ai.x, y - ai.y) <= 2.5) {
            return 45;
        }
        if (Math.hypot(x - 32, y - 50) <= 4) {
            return 700;
        }
        double lungB = 9 + slice % 3;
        if (ellipse(x, y, 20, 30, 7, lungB) || ellipse(x, y, 44, 30, 7, lungB)) {
            return -850;
        }
        return 30 + (x - 32) * 3;
    }

    private static boolean ellipse(int x, int y, double cx, double cy, double a, double b) {
        double dx = (x - cx) / a;
        double dy = (y - cy) / b;
        return dx * dx + dy * dy <= 1;
    }

    /** Ultrasound frame: speckle in a sector from the top, with a bright blob that moves with the frame. */
    private static int us(int x, int y, int frame) {
        double angle = Math.toDegrees(Math.atan2(x - 32, y + 1));
        if (Math.abs(angle) > 40 || Math.hypot(x - 32, y + 1) > 62) {
            return 0;
        }
        if (Math.hypot(x - (16 + 8 * (frame % 4)), y - 36) <= 6) {
            return 220;
        }
        int h = x * 374761393 + y * 668265263 + frame * 982451653;
        h = (h ^ (h >>> 13)) * 1274126177;
        return 30 + ((h ^ (h >>> 16)) & 0x3f);
    }

    /** Chest radiograph stored for MONOCHROME1: air dark (high), lungs darker than soft tissue, spine and ribs light. */
    private static int xray(int x, int y) {
        if (x < 8 || x > 55) {
            return 3900;
        }
        if (Math.abs(x - 32) < 3) {
            return 700;
        }
        if (ellipse(x, y, 21, 28, 9, 16) || ellipse(x, y, 43, 28, 9, 16)) {
            return y % 8 < 2 ? 2200 : 3000;
        }
        return 1400 + y * 8;
    }

    private static String num(double d) {
        return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
    }

    /** The DICOM header of an image as the viewers read it: list[0]."data-set".element[] of "@tag" and "#text". */
    static Map<String, Object> dicomJson(State.Image im, String hospitalName) {
        State.Series se = im.series;
        State.Study s = se.study;
        List<Object> el = new ArrayList<>();
        el(el, "00080020", "DA", "StudyDate", s.chk.format(DateTimeFormatter.BASIC_ISO_DATE));
        el(el, "00080030", "TM", "StudyTime", s.chk.format(DateTimeFormatter.ofPattern("HHmmss")));
        el(el, "00080050", "SH", "AccessionNumber", s.checkNo);
        el(el, "00080060", "CS", "Modality", se.kind);
        el(el, "00080080", "LO", "InstitutionName", hospitalName);
        el(el, "00100010", "PN", "PatientName", s.patient.name);
        el(el, "00100020", "LO", "PatientID", s.patientNo);
        el(el, "00100040", "CS", "PatientSex", "女".equals(s.patient.gender) ? "F" : "M");
        el(el, "00101010", "AS", "PatientAge", String.format("%03dY", State.age(s)));
        String spacing = "0.7\\0.7";
        if ("CT".equals(se.kind) || "MR".equals(se.kind)) {
            el(el, "00180050", "DS", "SliceThickness", "5");
            if ("CT".equals(se.kind)) {
                el(el, "00180060", "DS", "KVP", "120");
                el(el, "00181120", "DS", "GantryDetectorTilt", "0");
                el(el, "00181151", "IS", "XRayTubeCurrent", "200");
            } else {
                el(el, "00180080", "DS", "RepetitionTime", "3000");
                el(el, "00180081", "DS", "EchoTime", "90");
            }
            el(el, "00201041", "DS", "SliceLocation", Integer.toString(im.index * 5 - 15));
        } else if ("US".equals(se.kind)) {
            spacing = "0.3\\0.3";
        } else {
            spacing = "0.14\\0.14";
            el(el, "00180060", "DS", "KVP", "80");
            el(el, "00181164", "DS", "ImagerPixelSpacing", spacing);
        }
        el(el, "00200011", "IS", "SeriesNumber", se.number);
        el(el, "00200013", "IS", "InstanceNumber", Integer.toString(im.index));
        el(el, "00280002", "US", "SamplesPerPixel", "1");
        el(el, "00280004", "CS", "PhotometricInterpretation", im.photometric);
        el(el, "00280006", "US", "PlanarConfiguration", "0");
        el(el, "00280008", "IS", "NumberOfFrames", Integer.toString(im.frames));
        el(el, "00280010", "US", "Rows", Integer.toString(im.rows));
        el(el, "00280011", "US", "Columns", Integer.toString(im.cols));
        el(el, "00280030", "DS", "PixelSpacing", spacing);
        el(el, "00280100", "US", "BitsAllocated", Integer.toString(im.bitsAllocated));
        el(el, "00280101", "US", "BitsStored", Integer.toString(im.bitsStored));
        el(el, "00280102", "US", "HighBit", Integer.toString(im.highBit));
        el(el, "00280103", "US", "PixelRepresentation", Integer.toString(im.pixelRepresentation));
        el(el, "00280106", "US", "SmallestImagePixelValue", Integer.toString(im.smallest));
        el(el, "00280107", "US", "LargestImagePixelValue", Integer.toString(im.largest));
        el(el, "00281050", "DS", "WindowCenter", num(im.windowCenter));
        el(el, "00281051", "DS", "WindowWidth", num(im.windowWidth));
        if (im.intercept != null) {
            el(el, "00281052", "DS", "RescaleIntercept", num(im.intercept));
            el(el, "00281053", "DS", "RescaleSlope", num(im.slope));
        }
        Map<String, Object> dataSet = new LinkedHashMap<>();
        dataSet.put("@SOPInstUID", "1.2.156.600." + s.id + "." + se.number + "." + im.index);
        dataSet.put("@name", im.imageId);
        dataSet.put("element", el);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("data-set", dataSet);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("ObjectUID", im.imageId);
        json.put("hospital", s.hospitalId);
        json.put("list", Arrays.asList(item));
        return json;
    }

    private static void el(List<Object> list, String tag, String vr, String name, String text) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("@tag", tag);
        e.put("@vr", vr);
        e.put("@vm", Integer.toString(text.split("\\\\", -1).length));
        e.put("@len", Integer.toString(text.getBytes(StandardCharsets.UTF_8).length));
        e.put("@name", name);
        e.put("#text", text);
        list.add(e);
    }

    /** One frame of the pixel data. */
    static byte[] frame(State.Image im, int frame) {
        int n = im.frameBytes();
        return Arrays.copyOfRange(im.pixels, frame * n, (frame + 1) * n);
    }

    /** A 7z archive holding one file. */
    static byte[] sevenZ(String name, byte[] data) throws IOException {
        SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
        SevenZOutputFile out = new SevenZOutputFile(channel);
        SevenZArchiveEntry entry = new SevenZArchiveEntry();
        entry.setName(name);
        out.putArchiveEntry(entry);
        out.write(data);
        out.closeArchiveEntry();
        out.finish();
        byte[] archive = Arrays.copyOf(channel.array(), (int) channel.size());
        out.close();
        return archive;
    }

    /** Grey level 0..255 of a stored value, windowed as the header says. */
    private static int grey(State.Image im, int stored) {
        double value = im.intercept != null ? stored * im.slope + im.intercept : stored;
        double low = im.windowCenter - im.windowWidth / 2;
        int g = (int) Math.round((value - low) / im.windowWidth * 255);
        g = Math.max(0, Math.min(255, g));
        return "MONOCHROME1".equals(im.photometric) ? 255 - g : g;
    }

    /** The first frame windowed into a JPEG, each pixel drawn as scale x scale. */
    static byte[] jpeg(State.Image im, int scale) throws IOException {
        BufferedImage img = new BufferedImage(im.cols * scale, im.rows * scale, BufferedImage.TYPE_BYTE_GRAY);
        int bytes = im.bitsAllocated / 8;
        for (int y = 0; y < im.rows * scale; y++) {
            for (int x = 0; x < im.cols * scale; x++) {
                int i = ((y / scale) * im.cols + x / scale) * bytes;
                int stored = im.pixels[i] & 0xff;
                if (bytes == 2) {
                    stored |= (im.pixels[i + 1] & 0xff) << 8;
                }
                img.getRaster().setSample(x, y, 0, grey(im, stored));
            }
        }
        return writeJpeg(img);
    }

    private static byte[] writeJpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** A seeded profile photo: a coloured disc on white, its colour taken from the key. */
    static byte[] avatar(String key) {
        BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        int colour = 0x3070b0 ^ (key.hashCode() & 0x3f3f3f);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                img.setRGB(x, y, Math.hypot(x - 32, y - 32) < 28 ? colour : 0xffffff);
            }
        }
        try {
            return writeJpeg(img);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The smart film of a series: a PDF of three pages of plain text (Helvetica, so ASCII only). */
    static byte[] pdf(State.Film f, String reviewTime) {
        State.Study s = f.study;
        State.Series se = f.series;
        List<List<String>> pages = new ArrayList<>();
        pages.add(Arrays.asList(
                "Smart film " + f.id + " - page 1/3",
                "Hospital: " + s.hospitalId,
                "Study: " + s.hsStudyId + "    Accession: " + s.checkNo,
                "Patient ID: " + s.patientNo + "    Sex: " + ("女".equals(s.patient.gender) ? "F" : "M")
                        + "    Age: " + State.age(s) + "Y",
                "Modality: " + s.type + "    Date: " + s.chk.format(State.TIME)));
        List<String> two = new ArrayList<>();
        two.add("Smart film " + f.id + " - page 2/3");
        two.add("Series " + se.number + ": " + se.seriesId + "    Images: " + se.images + "    Frames: " + se.frames);
        for (State.Image im : se.list) {
            two.add(im.imageId + "  " + im.cols + "x" + im.rows + "  " + im.photometric + "  W " + num(im.windowWidth)
                    + " / C " + num(im.windowCenter) + "  values " + im.smallest + ".." + im.largest);
        }
        pages.add(two);
        pages.add(Arrays.asList(
                "Smart film " + f.id + " - page 3/3",
                "Series in study: " + s.series.size() + "    Reports: " + s.reports.size(),
                reviewTime == null ? "Report: pending" : "Report reviewed: " + reviewTime));

        int objects = 3 + pages.size() * 2;
        int font = objects;
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects + 1];
        offsets[1] = pdf.length();
        pdf.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + i * 2).append(" 0 R ");
        }
        offsets[2] = pdf.length();
        pdf.append("2 0 obj\n<< /Type /Pages /Kids [").append(kids.toString().trim()).append("] /Count ")
                .append(pages.size()).append(" >>\nendobj\n");
        for (int i = 0; i < pages.size(); i++) {
            int page = 3 + i * 2;
            StringBuilder text = new StringBuilder("BT\n/F1 11 Tf\n40 550 Td\n14 TL\n");
            for (String line : pages.get(i)) {
                text.append('(').append(pdfText(line)).append(") Tj T*\n");
            }
            text.append("ET\n");
            offsets[page] = pdf.length();
            pdf.append(page).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Resources << /Font << /F1 ")
                    .append(font).append(" 0 R >> >> /Contents ").append(page + 1).append(" 0 R >>\nendobj\n");
            offsets[page + 1] = pdf.length();
            pdf.append(page + 1).append(" 0 obj\n<< /Length ").append(text.length()).append(" >>\nstream\n")
                    .append(text).append("endstream\nendobj\n");
        }
        offsets[font] = pdf.length();
        pdf.append(font).append(" 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>\nendobj\n");
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects + 1).append("\n0000000000 65535 f \n");
        for (int i = 1; i <= objects; i++) {
            pdf.append(String.format("%010d 00000 n \n", offsets[i]));
        }
        pdf.append("trailer\n<< /Size ").append(objects + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                b.append('\\').append(c);
            } else {
                b.append(c < 128 ? c : '?');
            }
        }
        return b.toString();
    }

    /** The AI findings of a study, as CloudSmartBean reads them; a study without findings has no series. */
    static Map<String, Object> aiJson(State.Study s) {
        List<Object> series = new ArrayList<>();
        if (s.ai != null) {
            State.Series se = State.series(s, s.ai.seriesId);
            List<Object> instances = new ArrayList<>();
            for (State.Image im : se.list) {
                if (s.ai.images.contains(im.index)) {
                    Map<String, Object> finding = new LinkedHashMap<>();
                    finding.put("pixelx", Integer.toString(s.ai.x));
                    finding.put("pixely", Integer.toString(s.ai.y));
                    finding.put("conclusion", s.ai.conclusion);
                    Map<String, Object> instance = new LinkedHashMap<>();
                    instance.put("rawKey", im.rawKey);
                    instance.put("finding", Arrays.asList(finding));
                    instances.add(instance);
                }
            }
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("seriesId", se.seriesId);
            one.put("instance", instances);
            series.add(one);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("series", series);
        return json;
    }

    /** The update package: a small zip naming its version. */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("assets/version.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("versionName=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
