/*
 * Stand-in for libgti_jni, the native driver of the X-card secure microSD that
 * com.midavan.gtijni.GtiLib loads. There is no card here: this library acts as a
 * present card, so the app's card stack (Gti2Tunnel, EcomTunnel, SDSCManagerImpl,
 * SDSCOperationImpl) runs against it.
 *
 * The card is "inserted" when the SIF directory that openExGti is given exists.
 * Replies end in a status word (90 00 on success); digest framing and the crypto
 * tunnel are off (info block bytes 20 and 21 are 0).
 *
 * Vendor and FISC2 commands (written with type 1):
 *   60 20 00 01 status, 60 20 00 02 reset, 60 20 00 03 ATR, 60 21 info block
 *   (firmware "088", so EcomTunnel reports FISC 107), 60 25 flash id;
 *   81 00 init, 81 01/81 03 enter mode, 81 01 01/81 04 current mode, 81 05 mode
 *   key id, 81 02 keyId 00 00 mode vector (32 fresh random bytes), 81 02 with
 *   data: password changes. Mode passwords are taken as given.
 * ISO 7816 APDUs (type 0), the protocol of ecom.sdapi.impl.SDSCOperationImpl:
 *   00 A4 04 00 select the application (AID F0 'XCARD'),
 *   00 B0 81|82|83 read serial (16 bytes) / user data (bank id 3 + account 16 +
 *   memo 30) / agreed accounts (16 each; this card has none),
 *   00 20 00 01 0C verify PIN, 00 24 00 01 18 change PIN (PINs padded with FF to
 *   12 bytes; a wrong PIN answers 66 08),
 *   80 D0 type 00 20 digest: transaction authorisation code; needs the PIN
 *   verified since the last reset and mode 1; answers TAC (8) + serial (4, BCD).
 * The test card holds PIN "123456". Its state lives in this process only.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <sys/stat.h>

#define PIN_BLOCK 12

static const unsigned char AID[] = {0xF0, 'X', 'C', 'A', 'R', 'D'};
static const unsigned char ATR[] = {0x3B, 0x02, 0x14, 0x50};
static const unsigned char SERIAL[16] = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77,
	0x88, 0x99, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF};
static const char BANK_ID[] = "999";
static const char ACCOUNT[] = "9990000000000001";
static const char MEMO[] = "TEST CARD                     "; /* 30 bytes */
static const unsigned char TAC_KEY[] = "stand-in tac key";

static int opened;
static char errmsg[256];
static unsigned char resp[512];
static int resp_len;

static unsigned char pin[PIN_BLOCK] = {'1', '2', '3', '4', '5', '6',
	0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF};
static int selected, pin_ok, mode;
static unsigned char mode_key_id = 1;
static unsigned char vector[32];
static unsigned long tac_counter;

static void reply(const unsigned char *data, int len, int sw)
{
	if (len > 0) memcpy(resp, data, len);
	resp[len] = (unsigned char)(sw >> 8);
	resp[len + 1] = (unsigned char)sw;
	resp_len = len + 2;
}

static void reset_card(void)
{
	selected = 0;
	pin_ok = 0;
}

/* FNV-1a, 64 bit, over the key and then the data */
static unsigned long long keyed_hash(const unsigned char *key, int keylen,
		const unsigned char *data, int len)
{
	unsigned long long h = 0xcbf29ce484222325ULL;
	int i;
	for (i = 0; i < keylen; i++) { h ^= key[i]; h *= 0x100000001b3ULL; }
	for (i = 0; i < len; i++) { h ^= data[i]; h *= 0x100000001b3ULL; }
	return h;
}

static void fill_random(unsigned char *buf, int len)
{
	FILE *f = fopen("/dev/urandom", "rb");
	if (f == NULL || (int)fread(buf, 1, len, f) != len) {
		int i;
		srand((unsigned)time(NULL) ^ (unsigned)tac_counter);
		for (i = 0; i < len; i++) buf[i] = (unsigned char)rand();
	}
	if (f != NULL) fclose(f);
}

static void vendor_cmd(const unsigned char *c, int len)
{
	unsigned char b[32];
	switch (c[1]) {
	case 0x20:
		if (c[3] == 0x02) reset_card();
		if (c[3] == 0x03) { reset_card(); reply(ATR, sizeof ATR, 0x9000); return; }
		reply(NULL, 0, 0x9000);
		return;
	case 0x21:
		memset(b, 0, sizeof b);
		memcpy(b, "SD STAND-IN CARD", 16);
		memcpy(b + 16, "088", 3); /* firmware; b[19] beta 0, b[20] digest 0, b[21] tunnel 0 */
		reply(b, 32, 0x9000);
		return;
	case 0x25:
		reply(SERIAL + 12, 4, 0x9000);
		return;
	default:
		reply(NULL, 0, 0x9000);
	}
}

static void fisc2_cmd(const unsigned char *c, int len)
{
	unsigned char m;
	switch (c[1]) {
	case 0x00:
		mode = 0;
		reply(NULL, 0, 0x9000);
		return;
	case 0x01:
		if (c[2] == 0x01) { m = (unsigned char)mode; reply(&m, 1, 0x9000); return; }
		if (len < 6 || c[5] > 1) { reply(NULL, 0, 0x6A80); return; }
		mode = c[5];
		reply(NULL, 0, 0x9000);
		return;
	case 0x02:
		if (c[4] == 0) {
			if (c[2] != mode_key_id) { reply(NULL, 0, 0x6A88); return; }
			fill_random(vector, sizeof vector);
			reply(vector, sizeof vector, 0x9000);
			return;
		}
		reply(NULL, 0, 0x9000);
		return;
	case 0x03:
		if (c[2] > 1) { reply(NULL, 0, 0x6A80); return; }
		mode = c[2];
		reply(NULL, 0, 0x9000);
		return;
	case 0x04:
		m = (unsigned char)mode;
		reply(&m, 1, 0x9000);
		return;
	case 0x05:
		reply(&mode_key_id, 1, 0x9000);
		return;
	default:
		reply(NULL, 0, 0x6D00);
	}
}

static void iso_cmd(const unsigned char *c, int len)
{
	unsigned char b[128];
	int lc = len > 5 ? c[4] : 0;
	const unsigned char *data = c + 5;
	unsigned long long h;
	unsigned long v;
	int i;

	if (len < 4) { reply(NULL, 0, 0x6700); return; }
	if (len > 5 && 5 + lc > len) { reply(NULL, 0, 0x6700); return; }
	if (c[0] == 0x00 && c[1] == 0xA4) {
		selected = (c[2] == 0x04 && lc == (int)sizeof AID && memcmp(data, AID, lc) == 0);
		reply(NULL, 0, selected ? 0x9000 : 0x6A82);
		return;
	}
	if (!selected) { reply(NULL, 0, 0x6985); return; }
	if (c[0] == 0x00 && c[1] == 0xB0) {
		switch (c[2]) {
		case 0x81: reply(SERIAL, sizeof SERIAL, 0x9000); return;
		case 0x82:
			memcpy(b, BANK_ID, 3);
			memcpy(b + 3, ACCOUNT, 16);
			memcpy(b + 19, MEMO, 30);
			reply(b, 49, 0x9000);
			return;
		case 0x83: reply(NULL, 0, 0x9000); return;
		default: reply(NULL, 0, 0x6A82); return;
		}
	}
	if (c[0] == 0x00 && c[1] == 0x20) {
		pin_ok = (lc == PIN_BLOCK && memcmp(data, pin, PIN_BLOCK) == 0);
		reply(NULL, 0, pin_ok ? 0x9000 : 0x6608);
		return;
	}
	if (c[0] == 0x00 && c[1] == 0x24) {
		if (lc != 2 * PIN_BLOCK || memcmp(data, pin, PIN_BLOCK) != 0) {
			pin_ok = 0;
			reply(NULL, 0, 0x6608);
			return;
		}
		memcpy(pin, data + PIN_BLOCK, PIN_BLOCK);
		reply(NULL, 0, 0x9000);
		return;
	}
	if (c[0] == 0x80 && c[1] == 0xD0) {
		if (lc != 32) { reply(NULL, 0, 0x6700); return; }
		if (!pin_ok || mode != 1) { reply(NULL, 0, 0x6982); return; }
		tac_counter++;
		b[0] = c[2];
		for (i = 0; i < 4; i++) b[1 + i] = (unsigned char)(tac_counter >> (24 - 8 * i));
		memcpy(b + 5, data, 32);
		h = keyed_hash(TAC_KEY, sizeof TAC_KEY - 1, b, 37);
		for (i = 0; i < 8; i++) b[i] = (unsigned char)(h >> (56 - 8 * i));
		v = tac_counter % 100000000UL; /* serial as 8 BCD digits */
		for (i = 3; i >= 0; i--, v /= 100)
			b[8 + i] = (unsigned char)((((v / 10) % 10) << 4) | (v % 10));
		reply(b, 12, 0x9000);
		return;
	}
	reply(NULL, 0, c[0] == 0x00 || c[0] == 0x80 ? 0x6D00 : 0x6E00);
}

static jint process(JNIEnv *env, jbyteArray data, jint offset, jint length, jint type)
{
	unsigned char cmd[512];
	if (!opened) {
		snprintf(errmsg, sizeof errmsg, "device not open");
		return 1;
	}
	if (data == NULL || length < 2 || length > (jint)sizeof cmd
			|| offset + length > (*env)->GetArrayLength(env, data)) {
		snprintf(errmsg, sizeof errmsg, "bad command length %d", (int)length);
		return 2;
	}
	(*env)->GetByteArrayRegion(env, data, offset, length, (jbyte *)cmd);
	if (type == 1 && cmd[0] == 0x60) vendor_cmd(cmd, length);
	else if (type == 1 && cmd[0] == 0x81) fisc2_cmd(cmd, length);
	else iso_cmd(cmd, length);
	return 0;
}

static jint read_response(JNIEnv *env, jbyteArray data, jintArray lens)
{
	jint cap;
	if (data == NULL || lens == NULL) return 2;
	(*env)->GetIntArrayRegion(env, lens, 0, 1, &cap);
	if (cap > (*env)->GetArrayLength(env, data)) cap = (*env)->GetArrayLength(env, data);
	if (cap > resp_len) cap = resp_len;
	if (cap < 0) cap = 0;
	(*env)->SetByteArrayRegion(env, data, 0, cap, (jbyte *)resp);
	(*env)->SetIntArrayRegion(env, lens, 0, 1, &cap);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_midavan_gtijni_GtiLib_unimplementedStringFromJNI(JNIEnv *env, jobject o)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_initGti(JNIEnv *env, jobject o, jint slot, jbyteArray path, jint len)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_openGti(JNIEnv *env, jobject o)
{
	return opened ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_openExGti(JNIEnv *env, jobject o, jbyteArray path, jint len)
{
	char p[1024];
	struct stat st;
	if (path == NULL || len <= 0 || len >= (jint)sizeof p || len > (*env)->GetArrayLength(env, path)) {
		snprintf(errmsg, sizeof errmsg, "bad path");
		return 2;
	}
	(*env)->GetByteArrayRegion(env, path, 0, len, (jbyte *)p);
	p[len] = 0;
	if (stat(p, &st) != 0 || !S_ISDIR(st.st_mode)) {
		snprintf(errmsg, sizeof errmsg, "no card at %.200s", p);
		return 3;
	}
	opened = 1;
	resp_len = 0;
	reset_card();
	return 0;
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_closeGti(JNIEnv *env, jobject o)
{
	opened = 0;
	reset_card();
	return 0;
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_writeGtiCmd(JNIEnv *env, jobject o, jbyteArray data, jint length, jint type, jint extendflag, jint slot)
{
	return process(env, data, 0, length, type);
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_writeGtiApduOverlayCmnd(JNIEnv *env, jobject o, jbyteArray data, jint length, jint type, jint extendflag, jint slot)
{
	return process(env, data, 34, length, type);
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_readGtiResponse(JNIEnv *env, jobject o, jbyteArray data, jintArray lens, jint timeout, jint bufferlen, jint slot)
{
	return read_response(env, data, lens);
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_readGtiHashResponse(JNIEnv *env, jobject o, jbyteArray data, jintArray lens, jint timeout, jint slot)
{
	return read_response(env, data, lens);
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_parseResponseData(JNIEnv *env, jobject o, jbyteArray data, jintArray lens, jint skip)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_readPartial(JNIEnv *env, jobject o, jint pos, jbyteArray data, jint offset, jintArray lens)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_writePartialOverlay(JNIEnv *env, jobject o, jint pos, jbyteArray data, jint offset, jint len, jint type)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_oDirectCheck(JNIEnv *env, jobject o, jint sdktype, jbyteArray apppath, jint applen, jbyteArray sdpath, jint sdlen)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_midavan_gtijni_GtiLib_getErrmsg(JNIEnv *env, jobject o)
{
	return (*env)->NewStringUTF(env, errmsg);
}

JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_setFilepos(JNIEnv *env, jobject o, jint session, jint offset)
{
	return 0;
}

/* MAC of src under key: 8 bytes of the keyed hash, written to mac */
JNIEXPORT jint JNICALL Java_com_midavan_gtijni_GtiLib_CodeMAC(JNIEnv *env, jobject o, jbyteArray key, jint keylen, jbyteArray src, jint srclen, jbyteArray mac)
{
	jbyte *k, *s;
	unsigned char out[8];
	unsigned long long h;
	int i;
	if (key == NULL || src == NULL || mac == NULL || keylen < 0 || srclen < 0
			|| keylen > (*env)->GetArrayLength(env, key) || srclen > (*env)->GetArrayLength(env, src)
			|| (*env)->GetArrayLength(env, mac) < 8)
		return 2;
	k = (*env)->GetByteArrayElements(env, key, NULL);
	s = (*env)->GetByteArrayElements(env, src, NULL);
	h = keyed_hash((unsigned char *)k, keylen, (unsigned char *)s, srclen);
	(*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
	for (i = 0; i < 8; i++) out[i] = (unsigned char)(h >> (56 - 8 * i));
	(*env)->SetByteArrayRegion(env, mac, 0, 8, (jbyte *)out);
	return 0;
}
