/*
 * Stand-in for the native library "352" that vng.com.gtsdk.core.helper.AI loads.
 * Every signature is the lowercase hex HMAC-SHA256, keyed with the environment variable
 * GTSDK_SIGNING_KEY (set in stubs/stub.env and shared with the stand-in server), over the
 * String[] arguments joined with "|" (a null element counts as ""); prt(s) signs s alone and
 * latencyKey() returns the key. Without the key each call throws IllegalStateException.
 * SHA-256 (FIPS 180-4) and HMAC (RFC 2104) are written out here, with no library needed.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    uint32_t h[8];
    uint8_t buf[64];
    size_t used;
    uint64_t total;
} sha256_ctx;

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha256_block(sha256_ctx *c, const uint8_t *p) {
    uint32_t w[64], a, b, d, e, f, g, h, cc, t1, t2;
    int i;
    for (i = 0; i < 16; i++)
        w[i] = (uint32_t)p[4 * i] << 24 | (uint32_t)p[4 * i + 1] << 16 | (uint32_t)p[4 * i + 2] << 8 | p[4 * i + 3];
    for (i = 16; i < 64; i++) {
        uint32_t s0 = ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3);
        uint32_t s1 = ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10);
        w[i] = w[i - 16] + s0 + w[i - 7] + s1;
    }
    a = c->h[0]; b = c->h[1]; cc = c->h[2]; d = c->h[3];
    e = c->h[4]; f = c->h[5]; g = c->h[6]; h = c->h[7];
    for (i = 0; i < 64; i++) {
        t1 = h + (ROR(e, 6) ^ ROR(e, 11) ^ ROR(e, 25)) + ((e & f) ^ (~e & g)) + K[i] + w[i];
        t2 = (ROR(a, 2) ^ ROR(a, 13) ^ ROR(a, 22)) + ((a & b) ^ (a & cc) ^ (b & cc));
        h = g; g = f; f = e; e = d + t1;
        d = cc; cc = b; b = a; a = t1 + t2;
    }
    c->h[0] += a; c->h[1] += b; c->h[2] += cc; c->h[3] += d;
    c->h[4] += e; c->h[5] += f; c->h[6] += g; c->h[7] += h;
}

static void sha256_init(sha256_ctx *c) {
    static const uint32_t iv[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a,
                                   0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    memcpy(c->h, iv, sizeof iv);
    c->used = 0;
    c->total = 0;
}

static void sha256_update(sha256_ctx *c, const uint8_t *p, size_t n) {
    c->total += n;
    while (n > 0) {
        size_t take = 64 - c->used < n ? 64 - c->used : n;
        memcpy(c->buf + c->used, p, take);
        c->used += take;
        p += take;
        n -= take;
        if (c->used == 64) {
            sha256_block(c, c->buf);
            c->used = 0;
        }
    }
}

static void sha256_final(sha256_ctx *c, uint8_t out[32]) {
    uint64_t bits = c->total * 8;
    uint8_t pad = 0x80, zero = 0, len[8];
    int i;
    sha256_update(c, &pad, 1);
    while (c->used != 56) sha256_update(c, &zero, 1);
    for (i = 0; i < 8; i++) len[i] = (uint8_t)(bits >> (56 - 8 * i));
    sha256_update(c, len, 8);
    for (i = 0; i < 8; i++) {
        out[4 * i] = (uint8_t)(c->h[i] >> 24);
        out[4 * i + 1] = (uint8_t)(c->h[i] >> 16);
        out[4 * i + 2] = (uint8_t)(c->h[i] >> 8);
        out[4 * i + 3] = (uint8_t)c->h[i];
    }
}

/* Lowercase hex of HMAC-SHA256(key, msg) into hex[65]. */
static void hmac_sha256_hex(const char *key, const uint8_t *msg, size_t n, char hex[65]) {
    uint8_t k[64] = {0}, ipad[64], opad[64], inner[32], mac[32];
    size_t klen = strlen(key);
    sha256_ctx c;
    int i;
    if (klen > 64) {
        sha256_init(&c);
        sha256_update(&c, (const uint8_t *)key, klen);
        sha256_final(&c, k);
    } else {
        memcpy(k, key, klen);
    }
    for (i = 0; i < 64; i++) {
        ipad[i] = k[i] ^ 0x36;
        opad[i] = k[i] ^ 0x5c;
    }
    sha256_init(&c);
    sha256_update(&c, ipad, 64);
    sha256_update(&c, msg, n);
    sha256_final(&c, inner);
    sha256_init(&c);
    sha256_update(&c, opad, 64);
    sha256_update(&c, inner, 32);
    sha256_final(&c, mac);
    for (i = 0; i < 32; i++) {
        hex[2 * i] = "0123456789abcdef"[mac[i] >> 4];
        hex[2 * i + 1] = "0123456789abcdef"[mac[i] & 15];
    }
    hex[64] = 0;
}

/* The key, or NULL with an IllegalStateException pending. */
static const char *signing_key(JNIEnv *env) {
    const char *key = getenv("GTSDK_SIGNING_KEY");
    if (key == NULL || key[0] == 0) {
        jclass ex = (*env)->FindClass(env, "java/lang/IllegalStateException");
        if (ex != NULL)
            (*env)->ThrowNew(env, ex, "GTSDK_SIGNING_KEY is not set: source stubs/stub.env before running");
        return NULL;
    }
    return key;
}

/* Appends n bytes to *buf, growing it; returns 0 when out of memory. */
static int append(uint8_t **buf, size_t *len, size_t *cap, const void *p, size_t n) {
    if (*len + n > *cap) {
        uint8_t *grown = realloc(*buf, (*len + n) * 2 + 16);
        if (grown == NULL) return 0;
        *buf = grown;
        *cap = (*len + n) * 2 + 16;
    }
    memcpy(*buf + *len, p, n);
    *len += n;
    return 1;
}

/* Appends the UTF-8 bytes of s (NULL counts as "") to *buf; returns 0 on failure. */
static int append_utf8(JNIEnv *env, jstring s, uint8_t **buf, size_t *len, size_t *cap) {
    jclass cls;
    jmethodID getBytes;
    jbyteArray bytes;
    jbyte *raw;
    int ok;
    if (s == NULL) return 1;
    cls = (*env)->FindClass(env, "java/lang/String");
    getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    bytes = (jbyteArray)(*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return 0;
    raw = (*env)->GetByteArrayElements(env, bytes, NULL);
    ok = append(buf, len, cap, raw, (size_t)(*env)->GetArrayLength(env, bytes));
    (*env)->ReleaseByteArrayElements(env, bytes, raw, JNI_ABORT);
    (*env)->DeleteLocalRef(env, bytes);
    return ok;
}

static jstring sign_joined(JNIEnv *env, jobjectArray parts) {
    const char *key = signing_key(env);
    uint8_t *buf = NULL;
    size_t len = 0, cap = 0;
    jsize i, n;
    char hex[65];
    if (key == NULL) return NULL;
    n = parts == NULL ? 0 : (*env)->GetArrayLength(env, parts);
    for (i = 0; i < n; i++) {
        jstring s = (jstring)(*env)->GetObjectArrayElement(env, parts, i);
        if ((i > 0 && !append(&buf, &len, &cap, "|", 1)) || !append_utf8(env, s, &buf, &len, &cap)) {
            free(buf);
            return NULL;
        }
        if (s != NULL) (*env)->DeleteLocalRef(env, s);
    }
    hmac_sha256_hex(key, buf == NULL ? (const uint8_t *)"" : buf, len, hex);
    free(buf);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_yml(JNIEnv *env, jclass cls, jobjectArray a) {
    return sign_joined(env, a);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_ggcl(JNIEnv *env, jclass cls, jobjectArray a) {
    return sign_joined(env, a);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_AIHelpSig(JNIEnv *env, jclass cls, jobjectArray a) {
    return sign_joined(env, a);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_policySig(JNIEnv *env, jclass cls, jobjectArray a) {
    return sign_joined(env, a);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_prt(JNIEnv *env, jclass cls, jstring s) {
    const char *key = signing_key(env);
    uint8_t *buf = NULL;
    size_t len = 0, cap = 0;
    char hex[65];
    if (key == NULL) return NULL;
    if (!append_utf8(env, s, &buf, &len, &cap)) {
        free(buf);
        return NULL;
    }
    hmac_sha256_hex(key, buf == NULL ? (const uint8_t *)"" : buf, len, hex);
    free(buf);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_vng_com_gtsdk_core_helper_AI_latencyKey(JNIEnv *env, jclass cls) {
    const char *key = signing_key(env);
    return key == NULL ? NULL : (*env)->NewStringUTF(env, key);
}
