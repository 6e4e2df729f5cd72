/*
 * Stand-in for the native library "people_det" that com.elvalia.beautylib.PeopleDetector loads
 * (the maker's face detector with 68 landmarks and its pixel kernels). That library cannot be had,
 * so this one implements only the natives that the app's callers reach, written from the callers:
 *
 *   b(String modelPath)              loadModel: reads the face shape from the model file (sp1.dat)
 *   b(Bitmap, String modelPath)      detectWithPath: 0 or 1 face, the box of its 68 landmarks
 *   b()                              createBuffer(): the face boxes, 4 ints each (left, top, right, bottom)
 *   b(int)                           createBuffer(i): face i's 68 landmarks, x,y pairs (136 ints)
 *   b(int[], int w, int h, int, int) processPixels: a new array, edge-preserving smoothing (guided filter)
 *   b(int[] a, int[] b)              smoothPixels: a = a - b per colour channel, clamped to 0..255, alpha of a kept
 *
 * Face detection is a plain stand-in: no learned model. A pixel is skin when its YCbCr colour lies in
 * 77 <= Cb <= 127, 133 <= Cr <= 173 and Y >= 60 (e.g. (224,172,140) is skin; grey, blue, red lips and
 * dark eyes are not). The skin box is the bounding box of the skin pixels, ignoring rows and columns
 * with fewer than 1/20 of the fullest row's/column's skin pixels; fewer than 1/200 of the image
 * (at least 64 pixels) skin-coloured means no face. The landmarks are placed in the skin box; the
 * face box reported is the bounding box of the landmarks (brows to chin), as a detector's box
 * starts at the brows. right and bottom are exclusive.
 *
 * Model file (assets/sp1.dat, plain text): lines starting with '#' and blank lines are comments; the
 * other lines hold "x y", 68 of them in the 68-point order (jaw 0-16, brows 17-26, nose 27-35,
 * eyes 36-47, outer lips 48-59, inner lips 60-67), as fractions of the face box: (0,0) its top left,
 * (1,1) its bottom right. A landmark is left + x * width, top + y * height.
 *
 * Proportions of the shipped shape, as fractions of the skin box (a synthetic test face, a skin oval
 * filling the box, should paint its features there):
 *   eyes (36-41 image left, 42-47 image right): centres (0.33, 0.40) and (0.67, 0.40),
 *     corners at x 0.25..0.41 and 0.59..0.75, lids at y 0.37..0.43
 *   brows: y 0.29..0.33, x 0.18..0.44 and 0.56..0.82
 *   nose: bridge x 0.50 from y 0.40 to 0.61, nostrils y 0.64..0.66, x 0.43..0.57
 *   outer lips: centre (0.50, 0.75), corners x 0.37 and 0.63, top y 0.71, bottom y 0.80
 *   inner lips: x 0.40..0.60, y 0.74..0.76
 *   jaw: on the ellipse centred (0.5, 0.5) with radii 0.47 x 0.48, from (0.04, 0.40) on the left
 *     down to the chin (0.50, 0.98) and up to (0.96, 0.40) on the right
 *
 * processPixels(pixels, w, h, ror, ew): self-guided filter on each colour channel, window radius
 * 2 * ror pixels, eps = (8 * ew)^2 (channel steps well under 8 * ew are smoothed away, larger
 * edges kept); alpha kept.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define NPTS 68

static float model[NPTS * 2];
static int modelLoaded = 0;
static int numFaces = 0;
static jint faceBox[4];
static jint faceMarks[NPTS * 2];

static int load_model(const char *path)
{
    FILE *f = fopen(path, "r");
    char line[256];
    int n = 0;
    if (f == NULL)
        return 0;
    while (n < NPTS && fgets(line, sizeof line, f) != NULL)
    {
        float x, y;
        if (line[0] == '#')
            continue;
        if (sscanf(line, "%f %f", &x, &y) == 2)
        {
            model[2 * n] = x;
            model[2 * n + 1] = y;
            n++;
        }
    }
    fclose(f);
    modelLoaded = (n == NPTS);
    if (!modelLoaded)
        fprintf(stderr, "people_det: %s holds %d of %d points\n", path, n, NPTS);
    return modelLoaded;
}

/* loadModel(String modelPath) */
JNIEXPORT void JNICALL Java_com_elvalia_beautylib_PeopleDetector_b__Ljava_lang_String_2(JNIEnv *env, jclass cls, jstring path)
{
    const char *p;
    if (path == NULL)
        return;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    load_model(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

static int is_skin(jint c)
{
    int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
    int y = (299 * r + 587 * g + 114 * b) / 1000;
    int cb = 128 + (-169 * r - 331 * g + 500 * b) / 1000;
    int cr = 128 + (500 * r - 419 * g - 81 * b) / 1000;
    return y >= 60 && cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
}

/* first and last index whose count reaches 1/20 of the peak */
static void span(const int *count, int n, int *lo, int *hi)
{
    int i, peak = 0;
    for (i = 0; i < n; i++)
        if (count[i] > peak)
            peak = count[i];
    peak = peak / 20 > 0 ? peak / 20 : 1;
    for (*lo = 0; count[*lo] < peak; (*lo)++)
        ;
    for (*hi = n - 1; count[*hi] < peak; (*hi)--)
        ;
}

/* detectWithPath(Bitmap bitmap, String modelPath) -> number of faces */
JNIEXPORT jint JNICALL Java_com_elvalia_beautylib_PeopleDetector_b__Landroid_graphics_Bitmap_2Ljava_lang_String_2(JNIEnv *env, jclass cls, jobject bitmap, jstring path)
{
    jclass bc;
    jmethodID getW, getH, getPx;
    jint w, h, *px;
    jintArray arr;
    int *rows, *cols, x, y, total = 0, i;

    numFaces = 0;
    if (!modelLoaded)
        Java_com_elvalia_beautylib_PeopleDetector_b__Ljava_lang_String_2(env, cls, path);
    if (!modelLoaded || bitmap == NULL)
        return 0;
    bc = (*env)->GetObjectClass(env, bitmap);
    getW = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    getH = (*env)->GetMethodID(env, bc, "getHeight", "()I");
    getPx = (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V");
    if (getW == NULL || getH == NULL || getPx == NULL)
        return 0;
    w = (*env)->CallIntMethod(env, bitmap, getW);
    if ((*env)->ExceptionCheck(env))
        return 0;
    h = (*env)->CallIntMethod(env, bitmap, getH);
    if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0 || (arr = (*env)->NewIntArray(env, w * h)) == NULL)
        return 0;
    (*env)->CallVoidMethod(env, bitmap, getPx, arr, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env))
        return 0;

    rows = calloc(h, sizeof(int));
    cols = calloc(w, sizeof(int));
    px = (*env)->GetIntArrayElements(env, arr, NULL);
    for (y = 0; y < h; y++)
        for (x = 0; x < w; x++)
            if (is_skin(px[y * w + x]))
            {
                rows[y]++;
                cols[x]++;
                total++;
            }
    (*env)->ReleaseIntArrayElements(env, arr, px, JNI_ABORT);
    (*env)->DeleteLocalRef(env, arr);

    if (total >= 64 && total >= (w * h) / 200)
    {
        int l, t, r, b;
        span(cols, w, &l, &r);
        span(rows, h, &t, &b);
        faceBox[0] = faceBox[1] = 0x7fffffff;
        faceBox[2] = faceBox[3] = 0;
        for (i = 0; i < NPTS; i++)
        {
            jint mx = (jint) (l + model[2 * i] * (r + 1 - l) + 0.5f);
            jint my = (jint) (t + model[2 * i + 1] * (b + 1 - t) + 0.5f);
            faceMarks[2 * i] = mx;
            faceMarks[2 * i + 1] = my;
            if (mx < faceBox[0])
                faceBox[0] = mx;
            if (my < faceBox[1])
                faceBox[1] = my;
            if (mx + 1 > faceBox[2])
                faceBox[2] = mx + 1;
            if (my + 1 > faceBox[3])
                faceBox[3] = my + 1;
        }
        numFaces = 1;
    }
    free(rows);
    free(cols);
    return numFaces;
}

/* createBuffer() -> face boxes, 4 ints each */
JNIEXPORT jintArray JNICALL Java_com_elvalia_beautylib_PeopleDetector_b__(JNIEnv *env, jclass cls)
{
    jintArray out = (*env)->NewIntArray(env, 4 * numFaces);
    if (out != NULL && numFaces > 0)
        (*env)->SetIntArrayRegion(env, out, 0, 4, faceBox);
    return out;
}

/* createBuffer(int face) -> 136 ints, that face's landmarks (zeros when there is no such face) */
JNIEXPORT jintArray JNICALL Java_com_elvalia_beautylib_PeopleDetector_b__I(JNIEnv *env, jclass cls, jint face)
{
    jintArray out = (*env)->NewIntArray(env, NPTS * 2);
    if (out != NULL && face >= 0 && face < numFaces)
        (*env)->SetIntArrayRegion(env, out, 0, NPTS * 2, faceMarks);
    return out;
}

/* smoothPixels(int[] a, int[] b): a = clamp(a - b) per colour channel, alpha of a kept */
JNIEXPORT void JNICALL Java_com_elvalia_beautylib_PeopleDetector_b___3I_3I(JNIEnv *env, jclass cls, jintArray a, jintArray b)
{
    jsize n = (*env)->GetArrayLength(env, a), nb = (*env)->GetArrayLength(env, b), i;
    jint *pa = (*env)->GetIntArrayElements(env, a, NULL), *pb = (*env)->GetIntArrayElements(env, b, NULL);
    if (nb < n)
        n = nb;
    for (i = 0; i < n; i++)
    {
        jint out = pa[i] & 0xff000000;
        int s;
        for (s = 0; s < 24; s += 8)
        {
            int d = ((pa[i] >> s) & 255) - ((pb[i] >> s) & 255);
            out |= (d < 0 ? 0 : d) << s;
        }
        pa[i] = out;
    }
    (*env)->ReleaseIntArrayElements(env, b, pb, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, a, pa, 0);
}

/* dst = mean of src over the (2r+1)^2 window, clipped at the borders; sum is a (w+1)*(h+1) scratch */
static void box_mean(const float *src, float *dst, double *sum, int w, int h, int r)
{
    int x, y, W = w + 1;
    for (x = 0; x <= w; x++)
        sum[x] = 0;
    for (y = 0; y < h; y++)
    {
        double row = 0;
        sum[(y + 1) * W] = 0;
        for (x = 0; x < w; x++)
        {
            row += src[y * w + x];
            sum[(y + 1) * W + x + 1] = sum[y * W + x + 1] + row;
        }
    }
    for (y = 0; y < h; y++)
    {
        int y0 = y - r < 0 ? 0 : y - r, y1 = y + r + 1 > h ? h : y + r + 1;
        for (x = 0; x < w; x++)
        {
            int x0 = x - r < 0 ? 0 : x - r, x1 = x + r + 1 > w ? w : x + r + 1;
            double s = sum[y1 * W + x1] - sum[y0 * W + x1] - sum[y1 * W + x0] + sum[y0 * W + x0];
            dst[y * w + x] = (float) (s / ((x1 - x0) * (y1 - y0)));
        }
    }
}

/* processPixels(int[] pixels, int width, int height, int ror, int ew) -> new smoothed array */
JNIEXPORT jintArray JNICALL Java_com_elvalia_beautylib_PeopleDetector_b___3IIIII(JNIEnv *env, jclass cls, jintArray pixels, jint w, jint h, jint ror, jint ew)
{
    int n = w * h, i, c, r = 2 * ror;
    float eps = (8.0f * ew) * (8.0f * ew);
    jintArray out;
    jint *src, *dst;
    float *I, *II, *mean, *var, *a, *b;
    double *sum;

    if (n <= 0 || (*env)->GetArrayLength(env, pixels) < n)
        return (*env)->NewIntArray(env, 0);
    out = (*env)->NewIntArray(env, n);
    if (out == NULL)
        return NULL;
    I = malloc(6 * (size_t) n * sizeof(float));
    sum = malloc((size_t) (w + 1) * (h + 1) * sizeof(double));
    II = I + n; mean = II + n; var = mean + n; a = var + n; b = a + n;
    src = (*env)->GetIntArrayElements(env, pixels, NULL);
    dst = (*env)->GetIntArrayElements(env, out, NULL);
    for (i = 0; i < n; i++)
        dst[i] = src[i] & 0xff000000;
    for (c = 0; c < 24; c += 8)
    {
        for (i = 0; i < n; i++)
        {
            I[i] = (float) ((src[i] >> c) & 255);
            II[i] = I[i] * I[i];
        }
        box_mean(I, mean, sum, w, h, r);
        box_mean(II, var, sum, w, h, r);
        for (i = 0; i < n; i++)
        {
            float v = var[i] - mean[i] * mean[i];
            a[i] = v / (v + eps);
            b[i] = mean[i] - a[i] * mean[i];
        }
        box_mean(a, var, sum, w, h, r);
        box_mean(b, mean, sum, w, h, r);
        for (i = 0; i < n; i++)
        {
            int q = (int) (var[i] * I[i] + mean[i] + 0.5f);
            dst[i] |= (q < 0 ? 0 : q > 255 ? 255 : q) << c;
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, src, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, out, dst, 0);
    free(I);
    free(sum);
    return out;
}
