/*
 * libandroid_sm_cipher: the natives of com.zalnolia.emp.security.sm.SMCipher on OpenSSL 3.
 *
 * SM2 private key: the 32-byte scalar; public key: the 65-byte uncompressed point 04|x|y.
 * SM2 ciphertext and signature: DER (GM/T 0009). Signatures are over SM3(Z|data), Z from the
 * user id ("1234567812345678" when none is given), the same id certificates are verified with.
 * Certificates (DER or PEM) are kept in a table: generateCertifacationSM2 returns the index,
 * the handle doPublicEncryptSM2 encrypts with (-1: not a certificate).
 * SM4-CBC with PKCS#7 padding, key and iv are the first 16 bytes given (no iv: zeros).
 * Every byte[] method returns null on failure.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/bn.h>
#include <openssl/core_names.h>
#include <openssl/ec.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/obj_mac.h>
#include <openssl/param_build.h>
#include <openssl/pem.h>
#include <openssl/x509.h>
#include "com_zalnolia_emp_security_sm_SMCipher.h"

#define SM2_DEFAULT_ID "1234567812345678"

static X509 **certs;
static int cert_count;
static pthread_mutex_t certs_lock = PTHREAD_MUTEX_INITIALIZER;

static unsigned char *copy_in(JNIEnv *env, jbyteArray array, jint len)
{
	unsigned char *buf = OPENSSL_malloc(len > 0 ? len : 1);
	if (buf != NULL && len > 0)
		(*env)->GetByteArrayRegion(env, array, 0, len, (jbyte *)buf);
	return buf;
}

static jbyteArray copy_out(JNIEnv *env, const unsigned char *buf, size_t len)
{
	jbyteArray array = (*env)->NewByteArray(env, (jsize)len);
	if (array != NULL)
		(*env)->SetByteArrayRegion(env, array, 0, (jsize)len, (const jbyte *)buf);
	return array;
}

static X509 *read_cert(const unsigned char *data, int len)
{
	const unsigned char *p = data;
	X509 *cert = d2i_X509(NULL, &p, len);
	if (cert == NULL) {
		BIO *bio = BIO_new_mem_buf(data, len);
		cert = PEM_read_bio_X509(bio, NULL, NULL, NULL);
		BIO_free(bio);
	}
	ERR_clear_error();
	return cert;
}

/* d*G as 04|x|y; returns its length, 0 on failure */
static size_t sm2_public(const unsigned char *priv, int len, unsigned char pub[65])
{
	size_t publen = 0;
	EC_GROUP *group = EC_GROUP_new_by_curve_name(NID_sm2);
	EC_POINT *point = group ? EC_POINT_new(group) : NULL;
	BIGNUM *d = BN_bin2bn(priv, len, NULL);
	if (point != NULL && d != NULL && !BN_is_zero(d) && EC_POINT_mul(group, point, d, NULL, NULL, NULL))
		publen = EC_POINT_point2oct(group, point, POINT_CONVERSION_UNCOMPRESSED, pub, 65, NULL);
	BN_clear_free(d);
	EC_POINT_free(point);
	EC_GROUP_free(group);
	return publen;
}

static EVP_PKEY *sm2_key(const unsigned char *priv, int len)
{
	unsigned char pub[65];
	size_t publen = sm2_public(priv, len, pub);
	EVP_PKEY *pkey = NULL;
	OSSL_PARAM_BLD *bld = OSSL_PARAM_BLD_new();
	OSSL_PARAM *params = NULL;
	EVP_PKEY_CTX *ctx = EVP_PKEY_CTX_new_from_name(NULL, "SM2", NULL);
	BIGNUM *d = BN_bin2bn(priv, len, NULL);
	if (publen > 0 && bld != NULL && ctx != NULL && d != NULL
			&& OSSL_PARAM_BLD_push_utf8_string(bld, OSSL_PKEY_PARAM_GROUP_NAME, SN_sm2, 0)
			&& OSSL_PARAM_BLD_push_BN(bld, OSSL_PKEY_PARAM_PRIV_KEY, d)
			&& OSSL_PARAM_BLD_push_octet_string(bld, OSSL_PKEY_PARAM_PUB_KEY, pub, publen)
			&& (params = OSSL_PARAM_BLD_to_param(bld)) != NULL
			&& EVP_PKEY_fromdata_init(ctx) > 0)
		EVP_PKEY_fromdata(ctx, &pkey, EVP_PKEY_KEYPAIR, params);
	OSSL_PARAM_free(params);
	OSSL_PARAM_BLD_free(bld);
	EVP_PKEY_CTX_free(ctx);
	BN_clear_free(d);
	return pkey;
}

JNIEXPORT jbyteArray JNICALL Java_com_zalnolia_emp_security_sm_SMCipher_generateKeysSM2
  (JNIEnv *env, jobject self)
{
	jbyteArray result = NULL;
	unsigned char priv[32];
	BIGNUM *d = NULL;
	EVP_PKEY *pkey = EVP_PKEY_Q_keygen(NULL, NULL, "SM2");
	if (pkey != NULL && EVP_PKEY_get_bn_param(pkey, OSSL_PKEY_PARAM_PRIV_KEY, &d)
			&& BN_bn2binpad(d, priv, sizeof(priv)) == sizeof(priv))
		result = copy_out(env, priv, sizeof(priv));
	OPENSSL_cleanse(priv, sizeof(priv));
	BN_clear_free(d);
	EVP_PKEY_free(pkey);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_zalnolia_emp_security_sm_SMCipher_getPublicKeySM2
  (JNIEnv *env, jobject self, jbyteArray prikey, jint length)
{
	unsigned char pub[65];
	unsigned char *priv = copy_in(env, prikey, length);
	size_t publen = priv ? sm2_public(priv, length, pub) : 0;
	OPENSSL_clear_free(priv, length);
	return publen > 0 ? copy_out(env, pub, publen) : NULL;
}

static jbyteArray sm4(JNIEnv *env, jbyteArray data, jint len, jbyteArray key, jbyteArray iv, int enc)
{
	jbyteArray result = NULL;
	unsigned char k[16], v[16] = { 0 };
	unsigned char *in, *out;
	int n = 0, m = 0;
	EVP_CIPHER_CTX *ctx;

	if ((*env)->GetArrayLength(env, key) < 16 || (iv != NULL && (*env)->GetArrayLength(env, iv) < 16))
		return NULL;
	(*env)->GetByteArrayRegion(env, key, 0, 16, (jbyte *)k);
	if (iv != NULL)
		(*env)->GetByteArrayRegion(env, iv, 0, 16, (jbyte *)v);
	in = copy_in(env, data, len);
	out = OPENSSL_malloc(len + 16);
	ctx = EVP_CIPHER_CTX_new();
	if (in != NULL && out != NULL && ctx != NULL
			&& EVP_CipherInit_ex(ctx, EVP_sm4_cbc(), NULL, k, v, enc)
			&& EVP_CipherUpdate(ctx, out, &n, in, len)
			&& EVP_CipherFinal_ex(ctx, out + n, &m))
		result = copy_out(env, out, n + m);
	EVP_CIPHER_CTX_free(ctx);
	OPENSSL_cleanse(k, sizeof(k));
	OPENSSL_free(in);
	OPENSSL_free(out);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_zalnolia_emp_security_sm_SMCipher_doEncryptSM4
  (JNIEnv *env, jobject self, jbyteArray target, jint length, jbyteArray key, jbyteArray iv)
{
	return sm4(env, target, length, key, iv, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_zalnolia_emp_security_sm_SMCipher_doDecryptSM4
  (JNIEnv *env, jobject self, jbyteArray cipher, jint length, jbyteArray key, jbyteArray iv)
{
	return sm4(env, cipher, length, key, iv, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_zalnolia_emp_security_sm_SMCipher_doEncryptSM3
  (JNIEnv *env, jobject self, jbyteArray target, jint length)
{
	jbyteArray result = NULL;
	unsigned char md[EVP_MAX_MD_SIZE];
	unsigned int mdlen = 0;
	unsigned char *in = copy_in(env, target, length);
	if (in != NULL && EVP_Digest(in, length, md, &mdlen, EVP_sm3(), NULL))
		result = copy_out(env, md, mdlen);
	OPENSSL_free(in);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_zalnolia_emp_security_sm_SMCipher_doEncryptHmacSM3
  (JNIEnv *env, jobject self, jbyteArray target, jint length, jbyteArray key, jint keyLength)
{
	jbyteArray result = NULL;
	unsigned char md[EVP_MAX_MD_SIZE];
	unsigned int mdlen = 0;
	unsigned char *in = copy_in(env, target, length);
	unsigned char *k = copy_in(env, key, keyLength);
	if (in != NULL && k != NULL && HMAC(EVP_sm3(), k, keyLength, in, length, md, &mdlen) != NULL)
		result = copy_out(env, md, mdlen);
	OPENSSL_free(in);
	OPENSSL_clear_free(k, keyLength);
	return result;
}

JNIEXPORT jint JNICALL Java_com_zalnolia_emp_security_sm_SMCipher_generateCertifacationSM2
  (JNIEnv *env, jobject self, jbyteArray certData, jint length)
{
	int handle = -1, i;
	X509 **grown;
	unsigned char *data = copy_in(env, certData, length);
	X509 *cert = data ? read_cert(data, length) : NULL;
	OPENSSL_free(data);
	if (cert == NULL)
		return -1;
	pthread_mutex_lock(&certs_lock);
	for (i = 0; i < cert_count && handle < 0; i++) {
		if (X509_cmp(certs[i], cert) == 0)
			handle = i;
	}
	if (handle < 0 && (grown = realloc(certs, (cert_count + 1) * sizeof(X509 *))) != NULL) {
		certs = grown;
		certs[cert_count] = cert;
		cert = NULL;
		handle = cert_count++;
	}
	pthread_mutex_unlock(&certs_lock);
	X509_free(cert);
	return handle;
}

JNIEXPORT jbyteArray JNICALL Java_com_zalnolia_emp_security_sm_SMCipher_doPublicEncryptSM2
  (JNIEnv *env, jobject self, jbyteArray target, jint length, jint handler)
{
	jbyteArray result = NULL;
	EVP_PKEY *pkey = NULL;
	EVP_PKEY_CTX *ctx = NULL;
	unsigned char *in, *out = NULL;
	size_t outlen = 0;

	pthread_mutex_lock(&certs_lock);
	if (handler >= 0 && handler < cert_count)
		pkey = X509_get_pubkey(certs[handler]);
	pthread_mutex_unlock(&certs_lock);
	if (pkey == NULL)
		return NULL;
	in = copy_in(env, target, length);
	ctx = EVP_PKEY_CTX_new_from_pkey(NULL, pkey, NULL);
	if (in != NULL && ctx != NULL && EVP_PKEY_encrypt_init(ctx) > 0
			&& EVP_PKEY_encrypt(ctx, NULL, &outlen, in, length) > 0
			&& (out = OPENSSL_malloc(outlen)) != NULL
			&& EVP_PKEY_encrypt(ctx, out, &outlen, in, length) > 0)
		result = copy_out(env, out, outlen);
	EVP_PKEY_CTX_free(ctx);
	EVP_PKEY_free(pkey);
	OPENSSL_free(in);
	OPENSSL_free(out);
	return result;
}

JNIEXPORT jboolean JNICALL Java_com_zalnolia_emp_security_sm_SMCipher_verifyCertificateSM2
  (JNIEnv *env, jobject self, jbyteArray cert, jint certLength, jbyteArray caCert, jint caCertLength,
   jbyteArray userId, jint userIdLength)
{
	jboolean result = JNI_FALSE;
	unsigned char *data = copy_in(env, cert, certLength);
	unsigned char *caData = copy_in(env, caCert, caCertLength);
	unsigned char *id = userIdLength > 0 ? copy_in(env, userId, userIdLength) : NULL;
	X509 *x = data ? read_cert(data, certLength) : NULL;
	X509 *ca = caData ? read_cert(caData, caCertLength) : NULL;
	ASN1_OCTET_STRING *distId = ASN1_OCTET_STRING_new();

	if (x != NULL && ca != NULL && distId != NULL
			&& (id != NULL ? ASN1_OCTET_STRING_set(distId, id, userIdLength)
					: ASN1_OCTET_STRING_set(distId, (const unsigned char *)SM2_DEFAULT_ID, strlen(SM2_DEFAULT_ID)))) {
		X509_set0_distinguishing_id(x, distId);
		distId = NULL;
		result = X509_verify(x, X509_get0_pubkey(ca)) == 1 ? JNI_TRUE : JNI_FALSE;
	}
	ERR_clear_error();
	ASN1_OCTET_STRING_free(distId);
	X509_free(x);
	X509_free(ca);
	OPENSSL_free(data);
	OPENSSL_free(caData);
	OPENSSL_free(id);
	return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_zalnolia_emp_security_sm_SMCipher_signSM2
  (JNIEnv *env, jobject self, jbyteArray data, jint dataLength, jbyteArray key, jint keyLength, jstring userId)
{
	jbyteArray result = NULL;
	const char *id = userId ? (*env)->GetStringUTFChars(env, userId, NULL) : NULL;
	const char *useId = id != NULL && id[0] != '\0' ? id : SM2_DEFAULT_ID;
	unsigned char *in = copy_in(env, data, dataLength);
	unsigned char *priv = copy_in(env, key, keyLength);
	EVP_PKEY *pkey = priv ? sm2_key(priv, keyLength) : NULL;
	EVP_PKEY_CTX *pctx = pkey ? EVP_PKEY_CTX_new_from_pkey(NULL, pkey, NULL) : NULL;
	EVP_MD_CTX *mctx = EVP_MD_CTX_new();
	unsigned char *sig = NULL;
	size_t siglen = 0;

	if (in != NULL && pctx != NULL && mctx != NULL
			&& EVP_PKEY_CTX_set1_id(pctx, useId, strlen(useId)) > 0) {
		EVP_MD_CTX_set_pkey_ctx(mctx, pctx);
		if (EVP_DigestSignInit(mctx, NULL, EVP_sm3(), NULL, pkey) > 0
				&& EVP_DigestSign(mctx, NULL, &siglen, in, dataLength) > 0
				&& (sig = OPENSSL_malloc(siglen)) != NULL
				&& EVP_DigestSign(mctx, sig, &siglen, in, dataLength) > 0)
			result = copy_out(env, sig, siglen);
	}
	EVP_MD_CTX_free(mctx);
	EVP_PKEY_CTX_free(pctx);
	EVP_PKEY_free(pkey);
	if (id != NULL)
		(*env)->ReleaseStringUTFChars(env, userId, id);
	OPENSSL_free(in);
	OPENSSL_clear_free(priv, keyLength);
	OPENSSL_free(sig);
	return result;
}
