/*
 * Robolectric tests of DefaultDicomOperator. init builds the server's head JSON from tag/value
 * pairs, hands over raw pixel bytes and returns the image as ARGB ints. The cases cover windowing
 * after modality rescale, MONOCHROME1 inversion, signed sample sign extension and planar RGB
 * packing. rescale re-windows the kept values and getPixelValue reads them back.
 */
package cn.quaderex.libdop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DefaultDicomOperatorTest {

    private final DefaultDicomOperator operator = new DefaultDicomOperator();

    /** Head json in the server's format, from tag/value pairs; every image here is 2 x 2. */
    private int[] init(byte[] raw, String... tagsAndValues) {
        StringBuilder json = new StringBuilder("{\"list\":[{\"data-set\":{\"element\":["
                + "{\"@tag\":\"00280010\",\"#text\":\"2\"},{\"@tag\":\"00280011\",\"#text\":\"2\"}");
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            json.append(",{\"@tag\":\"").append(tagsAndValues[i]).append("\",\"#text\":\"")
                    .append(tagsAndValues[i + 1]).append("\"}");
        }
        json.append("]}}]}");
        // Pixel bytes are set before init, which parses the JSON and decodes them.
        operator.setRawIn(raw);
        return operator.init(new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Little-endian 16-bit words: 1064 = 0x0428 becomes 0x28, 0x04.
     */
    private static byte[] le16(int... values) {
        byte[] b = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            b[2 * i] = (byte) values[i];
            b[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return b;
    }

    private static int[] grey(int... levels) {
        int[] argb = new int[levels.length];
        for (int i = 0; i < levels.length; i++) {
            // Opaque grey with the level in red, green and blue: 128 gives 0xFF808080.
            argb[i] = 0xFF000000 | levels[i] << 16 | levels[i] << 8 | levels[i];
        }
        return argb;
    }

    @Test
    public void windowsModalityValuesAndRescalesWithoutNewInput() {
        // CT: stored value + intercept -1024 gives -1024, 40, 140, 1976 HU; window 40/400 spans -160..239
        int[] out = init(le16(0, 1064, 1164, 3000),
                "00280100", "16", "00280101", "16", "00280102", "15", "00280004", "MONOCHROME2",
                "00281052", "-1024", "00281053", "1", "00281050", "40\\\\50", "00281051", "400\\\\500");
        // 40 sits mid-window at 128 and 140 at 192; of each JSON-escaped backslash pair only the
        // first value is applied, as 50/500 would give other levels.
        assertArrayEquals(grey(0, 128, 192, 255), out);
        // Arguments are column then row in row-major order, and the value returned is the rescaled
        // one.
        assertEquals(40, operator.getPixelValue(1, 0));
        assertEquals(140, operator.getPixelValue(0, 1));

        // A new window of 40/2001 on the kept values: 140 now maps to 140, and 1976 still clips to
        // 255.
        int[] rescaled = operator.rescale(40, 2001);
        assertArrayEquals(grey(0, 128, 140, 255), rescaled);
        assertEquals(1976, operator.getPixelValue(1, 1));
    }

    @Test
    public void monochrome1InvertsAndSignedPixelsSignExtend() {
        // 8 bit, no window tags: the default window 128/256 maps stored values one to one
        assertArrayEquals(grey(255, 0, 155, 55), init(new byte[]{0, (byte) 255, 100, (byte) 200},
                "00280100", "8", "00280101", "8", "00280102", "7", "00280004", "MONOCHROME1"));
        // Inverted: 0 shows as 255 and 100 as 155, and rescale keeps the inversion.
        assertArrayEquals(grey(255, 0, 155, 55), operator.rescale(128, 256));

        // 12 of 16 bits, signed; bits above the high bit are not part of the value
        init(le16(0x0FFF, 0x0800, 0x07FF, 0xF001),
                "00280100", "16", "00280101", "12", "00280102", "11", "00280103", "1",
                "00280004", "MONOCHROME2", "00281050", "0", "00281051", "4096");
        // 0x0FFF has all 12 bits set and reads -1; 0xF001 drops its top four bits and reads 1.
        assertEquals(-1, operator.getPixelValue(0, 0));
        assertEquals(-2048, operator.getPixelValue(1, 0));
        assertEquals(2047, operator.getPixelValue(0, 1));
        assertEquals(1, operator.getPixelValue(1, 1));
        // Window 0/4096: -1 falls just below centre at 127, and 1 just above at 128.
        assertArrayEquals(grey(127, 0, 255, 128), operator.rescale(0, 4096));
    }

    @Test
    public void planarRgbIsPackedForArgb8888Memory() {
        // planes R, G, B; copyPixelsFromBuffer lays each int's bytes out as R, G, B, A
        int[] out = init(new byte[]{(byte) 255, 0, 10, 0, 0, (byte) 255, 20, 0, 0, 0, 30, (byte) 255},
                "00280100", "8", "00280101", "8", "00280102", "7", "00280002", "3", "00280006", "1",
                "00280004", "RGB");
        // Each int holds alpha, blue, green, red from high byte to low, so pixel 2 with R 10, G
        // 20, B 30 is 0xFF1E140A.
        assertArrayEquals(new int[]{0xFF0000FF, 0xFF00FF00, 0xFF1E140A, 0xFFFF0000}, out);
    }
}
