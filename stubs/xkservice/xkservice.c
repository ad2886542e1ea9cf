/*
 * Stand-in for the native library XKService, whose maker's build cannot be had.
 * It implements the natives of com.nortevia.xk.XKWrapper on OpenSSL's libcrypto, with a PDU
 * in plain text: "<maxVersion>|<minVersion>|<serviceCodeHex>|<sessionId>\n<body>".
 * Every result is computed from the arguments.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/pkcs12.h>
#include <openssl/x509.h>

/* non-zero results, with the numbers XKErrorCode gives them */
#define XK_ERROR_INVALID_INPUT      331102
#define XK_ERROR_CHECK_CERT         331109
#define XK_ERROR_ACCEPT_CERT        331110
#define XK_ERROR_INVALID_SIGNATURE  331111
#define XK_ERROR_CA_CERT_EXPIRED    331112
#define XK_ERROR_CLIENT_CERT_EXPIRED 331113

#define HEADER_FIELDS 4

/* a Java byte[] copied into a NUL-terminated buffer; free() it */
static unsigned char *get_bytes(JNIEnv *env, jbyteArray pArray, int *pLength)
{
	unsigned char *aBuffer;

	*pLength = 0;
	if (pArray == NULL) return NULL;
	*pLength = (*env)->GetArrayLength(env, pArray);
	aBuffer = malloc(*pLength + 1);
	(*env)->GetByteArrayRegion(env, pArray, 0, *pLength, (jbyte *)aBuffer);
	aBuffer[*pLength] = 0;
	return aBuffer;
}

/* a Java String copied into a C string; free() it */
static char *get_string(JNIEnv *env, jstring pString)
{
	const char *aChars;
	char *aCopy;

	if (pString == NULL) return strdup("");
	aChars = (*env)->GetStringUTFChars(env, pString, NULL);
	aCopy = strdup(aChars);
	(*env)->ReleaseStringUTFChars(env, pString, aChars);
	return aCopy;
}

/* bytes to a Java String, one char a byte, so any bytes make a valid String */
static jstring new_string(JNIEnv *env, const unsigned char *pBytes, int pLength)
{
	jchar *aChars = malloc(sizeof(jchar) * (pLength + 1));
	jstring aResult;
	int i;

	for (i = 0; i < pLength; i++) aChars[i] = pBytes[i];
	aResult = (*env)->NewString(env, aChars, pLength);
	free(aChars);
	return aResult;
}

/* writes the bytes into the ByteArrayOutputStream through its write(byte[]) */
static void write_out(JNIEnv *env, jobject pOut, const unsigned char *pBytes, int pLength)
{
	jbyteArray aArray = (*env)->NewByteArray(env, pLength);
	jmethodID aWrite = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pOut), "write", "([B)V");

	(*env)->SetByteArrayRegion(env, aArray, 0, pLength, (const jbyte *)pBytes);
	(*env)->CallVoidMethod(env, pOut, aWrite, aArray);
}

/*
 * Splits the header line of a PDU into its fields (pointers into pHeader, which is cut at each '|').
 * Returns the length of the header line, or -1 when there is no "\n" or too few fields.
 */
static int split_header(const unsigned char *pPDU, int pLength, char *pHeader, char **pFields)
{
	const unsigned char *aNewLine = memchr(pPDU, '\n', pLength);
	int aHeaderLength, aCount = 1;
	char *aCursor;

	if (aNewLine == NULL) return -1;
	aHeaderLength = aNewLine - pPDU;
	memcpy(pHeader, pPDU, aHeaderLength);
	pHeader[aHeaderLength] = 0;
	pFields[0] = pHeader;
	for (aCursor = pHeader; *aCursor; aCursor++) {
		if (*aCursor == '|') {
			*aCursor = 0;
			if (aCount < HEADER_FIELDS) pFields[aCount] = aCursor + 1;
			aCount++;
		}
	}
	return aCount < HEADER_FIELDS ? -1 : aHeaderLength;
}

/* the session info's first field: "id|alg|key|serverKey|hash" gives "id" */
static char *first_field(char *pSessionInfo)
{
	char *aBar = strchr(pSessionInfo, '|');

	if (aBar != NULL) *aBar = 0;
	return pSessionInfo;
}

JNIEXPORT jstring JNICALL Java_com_nortevia_xk_XKWrapper_DecodeHeader(JNIEnv *env, jclass cls, jbyteArray pPDU)
{
	int aLength, aHeaderLength;
	unsigned char *aPDU = get_bytes(env, pPDU, &aLength);
	char *aHeader = malloc(aLength + 1), *aFields[HEADER_FIELDS];
	jstring aResult = NULL;

	if (aPDU != NULL) {
		aHeaderLength = split_header(aPDU, aLength, aHeader, aFields);
		if (aHeaderLength >= 0) aResult = new_string(env, aPDU, aHeaderLength);
	}
	free(aHeader);
	free(aPDU);
	return aResult;
}

JNIEXPORT jstring JNICALL Java_com_nortevia_xk_XKWrapper_DecodeBody(JNIEnv *env, jclass cls, jstring pServiceCode, jstring pSessionInfo, jbyteArray pPDU)
{
	int aLength, aHeaderLength;
	unsigned char *aPDU = get_bytes(env, pPDU, &aLength);
	char *aHeader = malloc(aLength + 1), *aFields[HEADER_FIELDS];
	char *aServiceCode = get_string(env, pServiceCode);
	char *aSessionInfo = get_string(env, pSessionInfo);
	char *aSessionId = first_field(aSessionInfo);
	jstring aResult = NULL;

	if (aPDU != NULL) {
		aHeaderLength = split_header(aPDU, aLength, aHeader, aFields);
		if (aHeaderLength >= 0 && strcmp(aFields[2], aServiceCode) == 0
				&& (aSessionId[0] == 0 || strcmp(aFields[3], aSessionId) == 0)) {
			aResult = new_string(env, aPDU + aHeaderLength + 1, aLength - aHeaderLength - 1);
		}
	}
	free(aHeader);
	free(aPDU);
	free(aServiceCode);
	free(aSessionInfo);
	return aResult;
}

/* writes "1.0|1.0|<serviceCode>|<sessionId>\n<struct>" and returns Base64 of its SHA-256 */
static jstring encode_pdu(JNIEnv *env, jstring pServiceCode, jstring pSessionInfo, jstring pStruct, jobject pOut)
{
	char *aServiceCode = get_string(env, pServiceCode);
	char *aSessionInfo = get_string(env, pSessionInfo);
	char *aStruct = get_string(env, pStruct);
	char *aSessionId = first_field(aSessionInfo);
	int aLength = strlen(aServiceCode) + strlen(aSessionId) + strlen(aStruct) + 16;
	char *aPDU = malloc(aLength);
	unsigned char aHash[EVP_MAX_MD_SIZE];
	unsigned int aHashLength = 0;
	char aHashBase64[2 * EVP_MAX_MD_SIZE];
	jstring aResult = NULL;

	aLength = snprintf(aPDU, aLength, "1.0|1.0|%s|%s\n%s", aServiceCode, aSessionId, aStruct);
	if (pOut != NULL && EVP_Digest(aPDU, aLength, aHash, &aHashLength, EVP_sha256(), NULL) == 1) {
		write_out(env, pOut, (unsigned char *)aPDU, aLength);
		EVP_EncodeBlock((unsigned char *)aHashBase64, aHash, aHashLength);
		aResult = (*env)->NewStringUTF(env, aHashBase64);
	}
	free(aPDU);
	free(aServiceCode);
	free(aSessionInfo);
	free(aStruct);
	return aResult;
}

JNIEXPORT jstring JNICALL Java_com_nortevia_xk_XKWrapper_EncodePDU(JNIEnv *env, jclass cls, jstring pServiceCode, jstring pSessionInfo, jstring pStruct, jobject pOut)
{
	return encode_pdu(env, pServiceCode, pSessionInfo, pStruct, pOut);
}

JNIEXPORT jstring JNICALL Java_com_nortevia_xk_XKWrapper_EncodePDUExtend(JNIEnv *env, jclass cls, jstring pServiceCode, jstring pSessionInfo, jstring pStruct, jobject pOut)
{
	return encode_pdu(env, pServiceCode, pSessionInfo, pStruct, pOut);
}

static X509 *get_certificate(JNIEnv *env, jbyteArray pDer)
{
	int aLength;
	unsigned char *aDer = get_bytes(env, pDer, &aLength);
	const unsigned char *aCursor = aDer;
	X509 *aCertificate = aDer != NULL ? d2i_X509(NULL, &aCursor, aLength) : NULL;

	free(aDer);
	return aCertificate;
}

JNIEXPORT jint JNICALL Java_com_nortevia_xk_XKWrapper_VerifyDataSignature(JNIEnv *env, jclass cls, jbyteArray pSignature, jbyteArray pData, jbyteArray pCertificate)
{
	int aSignatureLength, aDataLength, aResult = XK_ERROR_INVALID_INPUT;
	unsigned char *aSignature = get_bytes(env, pSignature, &aSignatureLength);
	unsigned char *aData = get_bytes(env, pData, &aDataLength);
	X509 *aCertificate = get_certificate(env, pCertificate);
	EVP_PKEY *aKey = aCertificate != NULL ? X509_get0_pubkey(aCertificate) : NULL;
	EVP_MD_CTX *aContext = EVP_MD_CTX_new();

	if (aSignature != NULL && aData != NULL && aKey != NULL && EVP_PKEY_get_base_id(aKey) == EVP_PKEY_RSA) {
		aResult = XK_ERROR_INVALID_SIGNATURE;
		if (EVP_DigestVerifyInit(aContext, NULL, EVP_sha256(), NULL, aKey) == 1
				&& EVP_DigestVerify(aContext, aSignature, aSignatureLength, aData, aDataLength) == 1) {
			aResult = 0;
		}
	}
	EVP_MD_CTX_free(aContext);
	X509_free(aCertificate);
	free(aSignature);
	free(aData);
	return aResult;
}

/* within notBefore and notAfter now */
static int is_current(X509 *pCertificate)
{
	return X509_cmp_current_time(X509_get0_notBefore(pCertificate)) < 0
		&& X509_cmp_current_time(X509_get0_notAfter(pCertificate)) > 0;
}

/* an empty list accepts any subject; else one of its comma-separated entries must occur in it */
static int is_accepted(X509 *pCertificate, char *pAcceptList)
{
	char *aSubject = X509_NAME_oneline(X509_get_subject_name(pCertificate), NULL, 0);
	char *aEntry, *aEnd, *aRest = NULL;
	int aEmpty = 1, aAccepted = 0;

	for (aEntry = strtok_r(pAcceptList, ",", &aRest); aEntry != NULL && !aAccepted; aEntry = strtok_r(NULL, ",", &aRest)) {
		while (*aEntry == ' ') aEntry++;
		aEnd = aEntry + strlen(aEntry);
		while (aEnd > aEntry && aEnd[-1] == ' ') *--aEnd = 0;
		if (*aEntry == 0) continue;
		aEmpty = 0;
		aAccepted = strstr(aSubject, aEntry) != NULL;
	}
	OPENSSL_free(aSubject);
	return aEmpty || aAccepted;
}

JNIEXPORT jint JNICALL Java_com_nortevia_xk_XKWrapper_CheckCertificate(JNIEnv *env, jclass cls, jbyteArray pCACertificate, jbyteArray pClientCertificate, jstring pAcceptList)
{
	X509 *aCA = get_certificate(env, pCACertificate);
	X509 *aClient = get_certificate(env, pClientCertificate);
	char *aAcceptList = get_string(env, pAcceptList);
	int aResult = 0;

	if (aCA == NULL || aClient == NULL)
		aResult = XK_ERROR_INVALID_INPUT;
	else if (X509_verify(aClient, X509_get0_pubkey(aCA)) != 1)
		aResult = XK_ERROR_CHECK_CERT;
	else if (!is_current(aCA))
		aResult = XK_ERROR_CA_CERT_EXPIRED;
	else if (!is_current(aClient))
		aResult = XK_ERROR_CLIENT_CERT_EXPIRED;
	else if (!is_accepted(aClient, aAcceptList))
		aResult = XK_ERROR_ACCEPT_CERT;
	X509_free(aCA);
	X509_free(aClient);
	free(aAcceptList);
	return aResult;
}

/* decrypts an encrypted PKCS#8 key and writes it as PKCS#8 PrivateKeyInfo or as PKCS#1 RSAPrivateKey */
static jint decode_private_key(JNIEnv *env, jbyteArray pEncrypted, jstring pPassword, jobject pOut, int pPKCS8)
{
	int aLength, aDerLength = -1;
	unsigned char *aEncrypted = get_bytes(env, pEncrypted, &aLength), *aDer = NULL;
	const unsigned char *aCursor = aEncrypted;
	char *aPassword = get_string(env, pPassword);
	X509_SIG *aSig = aEncrypted != NULL ? d2i_X509_SIG(NULL, &aCursor, aLength) : NULL;
	PKCS8_PRIV_KEY_INFO *aInfo = aSig != NULL ? PKCS8_decrypt(aSig, aPassword, strlen(aPassword)) : NULL;
	EVP_PKEY *aKey = NULL;

	if (aInfo != NULL && pPKCS8) {
		aDerLength = i2d_PKCS8_PRIV_KEY_INFO(aInfo, &aDer);
	} else if (aInfo != NULL && (aKey = EVP_PKCS82PKEY(aInfo)) != NULL && EVP_PKEY_get_base_id(aKey) == EVP_PKEY_RSA) {
		aDerLength = i2d_PrivateKey(aKey, &aDer);
	}
	if (aDerLength > 0 && pOut != NULL) write_out(env, pOut, aDer, aDerLength);
	OPENSSL_free(aDer);
	EVP_PKEY_free(aKey);
	PKCS8_PRIV_KEY_INFO_free(aInfo);
	X509_SIG_free(aSig);
	free(aEncrypted);
	free(aPassword);
	return aDerLength > 0 && pOut != NULL ? 0 : XK_ERROR_INVALID_INPUT;
}

JNIEXPORT jint JNICALL Java_com_nortevia_xk_XKWrapper_DecodeEncPrivKeyInfo(JNIEnv *env, jclass cls, jbyteArray pEncrypted, jstring pPassword, jobject pOut)
{
	return decode_private_key(env, pEncrypted, pPassword, pOut, 0);
}

JNIEXPORT jint JNICALL Java_com_nortevia_xk_XKWrapper_DecodeEncPKCS8PrivKeyInfo(JNIEnv *env, jclass cls, jbyteArray pEncrypted, jstring pPassword, jobject pOut)
{
	return decode_private_key(env, pEncrypted, pPassword, pOut, 1);
}
