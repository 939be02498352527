/*
 * dop: the native side of cn.quaderex.libdop.DefaultDicomOperator.
 *
 * JNIDCMRGBInit decodes the first frame of the raw (little-endian) pixel data into
 * modality values and writes the windowed image into terminalData; JNIDCMRGBRescale
 * windows the same values again with a new centre/width; JNIDCMPixelValue gives the
 * modality value at one point. The Java class keeps no handle, and the app shares one
 * operator, so the decoded image of the last init lives here in static state.
 *
 * terminalData goes to Bitmap.copyPixelsFromBuffer (utils/MyBitmap), which copies the
 * ints as they lie in memory into an ARGB_8888 bitmap (bytes R, G, B, A), so each pixel
 * is packed as A << 24 | B << 16 | G << 8 | R.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

static int g_cols;
static int g_rows;
static int g_samples;       /* samples per pixel: 1 grey, 3 RGB */
static int g_bitsStored;
static int g_signed;        /* pixel representation: 1 = two's complement */
static int g_rescale;       /* rescale slope/intercept apply */
static double g_slope;
static double g_intercept;
static uint32_t *g_values;  /* stored bits of each sample, interleaved, first frame */

/* modality value of sample i: sign-extended from bits stored, then slope/intercept */
static double modality(size_t i)
{
    int64_t v = g_values[i];
    if (g_signed && (v >> (g_bitsStored - 1)) & 1) {
        v -= (int64_t) 1 << g_bitsStored;
    }
    return g_rescale ? v * g_slope + g_intercept : (double) v;
}

/* linear VOI window: at or below c - w/2 is 0, above c + w/2 is 255, linear between */
static int voi(double x, double c, double w)
{
    if (w < 1) {
        w = 1;
    }
    if (x <= c - 0.5 - (w - 1) / 2) {
        return 0;
    }
    if (x > c - 0.5 + (w - 1) / 2) {
        return 255;
    }
    return (int) (((x - (c - 0.5)) / (w - 1) + 0.5) * 255 + 0.5);
}

static void render(int flag, double c, double w, jint *out, size_t n)
{
    size_t p;
    for (p = 0; p < n; p++) {
        int r, g, b;
        if (g_samples == 3) {
            r = voi(modality(p * 3), c, w);
            g = voi(modality(p * 3 + 1), c, w);
            b = voi(modality(p * 3 + 2), c, w);
        } else {
            r = voi(modality(p * g_samples), c, w);
            g = r;
            b = r;
        }
        if (flag == 1) {
            r = 255 - r;
            g = 255 - g;
            b = 255 - b;
        }
        out[p] = (jint) (0xFF000000u | (uint32_t) b << 16 | (uint32_t) g << 8 | (uint32_t) r);
    }
}

JNIEXPORT jint JNICALL
Java_cn_quaderex_libdop_DefaultDicomOperator_JNIDCMRGBInit(JNIEnv *env, jobject thiz, jint flag,
        jint nCols, jint nRows, jint nPhotmetrIntepr, jdouble j, jdouble i, jboolean isExistScaleIntercept,
        jdouble c, jdouble w, jint nBitsStored, jint nHighBit, jint nBitsAlloc, jint nFrames,
        jint nSamplesPerPixel, jboolean boPixelRepr, jboolean boPlanColor,
        jbyteArray inputData, jintArray terminalData)
{
    size_t pixels, samples, s;
    jsize inLen, outLen;
    int bytes, shift;
    uint32_t mask;
    const uint8_t *in;
    jint *out;

    free(g_values);
    g_values = NULL;
    if (nCols <= 0 || nRows <= 0 || inputData == NULL || terminalData == NULL) {
        return -1;
    }
    g_cols = nCols;
    g_rows = nRows;
    g_samples = nSamplesPerPixel > 0 ? nSamplesPerPixel : 1;
    pixels = (size_t) nCols * (size_t) nRows;
    samples = pixels * (size_t) g_samples;
    inLen = (*env)->GetArrayLength(env, inputData);
    outLen = (*env)->GetArrayLength(env, terminalData);

    /* bytes per sample from bits allocated; without it, from the data length */
    if (nBitsAlloc <= 0) {
        nBitsAlloc = 8 * (int) ((size_t) inLen / samples);
    }
    bytes = nBitsAlloc > 16 ? 4 : nBitsAlloc > 8 ? 2 : 1;
    if ((size_t) inLen < samples * (size_t) bytes || (size_t) outLen < pixels) {
        return -1;
    }
    g_bitsStored = nBitsStored > 0 && nBitsStored <= bytes * 8 ? nBitsStored : bytes * 8;
    shift = nHighBit - g_bitsStored + 1;
    if (shift < 0 || shift + g_bitsStored > bytes * 8) {
        shift = 0;
    }
    mask = g_bitsStored == 32 ? 0xFFFFFFFFu : ((uint32_t) 1 << g_bitsStored) - 1;
    g_signed = boPixelRepr ? 1 : 0;
    g_rescale = isExistScaleIntercept ? 1 : 0;
    g_slope = j;
    g_intercept = i;

    g_values = malloc(samples * sizeof(uint32_t));
    if (g_values == NULL) {
        return -1;
    }
    /* only the first frame fits terminalData; the viewers pass one frame at a time */
    in = (*env)->GetPrimitiveArrayCritical(env, inputData, NULL);
    for (s = 0; s < samples; s++) {
        /* planar configuration 1 keeps each colour in its own plane: RRR..GGG..BBB */
        size_t src = boPlanColor && g_samples > 1 ? (s % g_samples) * pixels + s / g_samples : s;
        const uint8_t *q = in + src * bytes;
        uint32_t v = q[0];
        if (bytes >= 2) {
            v |= (uint32_t) q[1] << 8;
        }
        if (bytes == 4) {
            v |= (uint32_t) q[2] << 16 | (uint32_t) q[3] << 24;
        }
        g_values[s] = (v >> shift) & mask;
    }
    (*env)->ReleasePrimitiveArrayCritical(env, inputData, (void *) in, JNI_ABORT);

    out = (*env)->GetPrimitiveArrayCritical(env, terminalData, NULL);
    render(flag, c, w, out, pixels);
    (*env)->ReleasePrimitiveArrayCritical(env, terminalData, out, 0);
    return 0;
}

JNIEXPORT jint JNICALL
Java_cn_quaderex_libdop_DefaultDicomOperator_JNIDCMRGBRescale(JNIEnv *env, jobject thiz, jint flag,
        jint c, jint w, jintArray terminalData)
{
    size_t pixels;
    jint *out;

    if (g_values == NULL || terminalData == NULL) {
        return -1;
    }
    pixels = (size_t) g_cols * (size_t) g_rows;
    if ((size_t) (*env)->GetArrayLength(env, terminalData) < pixels) {
        return -1;
    }
    out = (*env)->GetPrimitiveArrayCritical(env, terminalData, NULL);
    render(flag, c, w, out, pixels);
    (*env)->ReleasePrimitiveArrayCritical(env, terminalData, out, 0);
    return 0;
}

/* pixelValue arrives by value; the result goes into the object's pixelValue field */
JNIEXPORT jint JNICALL
Java_cn_quaderex_libdop_DefaultDicomOperator_JNIDCMPixelValue(JNIEnv *env, jobject thiz, jint x, jint y,
        jint pixelValue)
{
    jfieldID field;

    if (g_values == NULL || x < 0 || y < 0 || x >= g_cols || y >= g_rows) {
        return -1;
    }
    pixelValue = (jint) lround(modality(((size_t) y * g_cols + x) * g_samples));
    field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "pixelValue", "I");
    (*env)->SetIntField(env, thiz, field, pixelValue);
    return 0;
}
