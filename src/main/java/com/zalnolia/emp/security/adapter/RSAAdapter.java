/*
 * Chooses SM2 or RSA on every call from the EMP configuration flag, for key generation and
 * loading, certificate parsing and checking, public-key encryption and signing. Keys and
 * certificates pass as Object: SM mode uses Integer certificate handles and raw key bytes, while
 * the RSA path uses Certificate, RSAPublicKey and RSAPrivateKey. Values flow from getCertificate
 * through getPublicKey into doPublicEncrypt, and from the files genKeys writes through
 * readPrivateKeyFormAD into doSign. Each step reads the flag again, so an object made under one
 * setting makes doPublicEncrypt or doSign return null under the other.
 */
package com.zalnolia.emp.security.adapter;

import android.content.Context;

import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.security.Base64;
import com.zalnolia.emp.security.RSACipher;
import com.zalnolia.emp.security.sm.SMCipher;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class RSAAdapter {

	/**
	 * Setting this field initializes SMCipher, which loads its native library even when SM mode is
	 * off.
	 */
	private static SMCipher smCipher = SMCipher.getInstance();

	/**
	 * The SM branch needs both the flag and an Integer handle. An RSAPublicKey goes to RSA even
	 * with the flag on, and any other key, such as a handle with the flag off, returns null.
	 */
	public static byte[] doPublicEncrypt(byte[] target, Object key, String algorithm) throws Exception{
		if(EMPConfig.newInstance().isUseSM() && key instanceof Integer){
			int handle = (Integer)key;
			return smCipher.publicEncrypt(target, handle);
		}else if(key instanceof RSAPublicKey ){
			RSAPublicKey rsaPubKey = (RSAPublicKey)key;
			return RSACipher.doEncrypt(target, rsaPubKey, algorithm);
		}
		return null;
	}
	
	public static byte[] doSign(byte[] target, Object key, String algorithm, Context context) throws Exception{
		// In SM mode the key is the byte array from readPrivateKeyFormAD and the client ID is
		// passed as the user ID; the RSA path hands the private key to RSACipher.doEncrypt.
		if(EMPConfig.newInstance().isUseSM() && key instanceof byte[]){
			String cliendID = Utils.getClientID();
			return smCipher.signSM22(target, (byte[])key, cliendID);
		}else if(key instanceof RSAPrivateKey){
			RSAPrivateKey priKey = (RSAPrivateKey)key;
			return RSACipher.doEncrypt(target, priKey, algorithm);
		}
		
		return null;
	}
	
	public static void genKeys(Context context, String keyAlgorithm) throws Exception{
		if(EMPConfig.newInstance().isUseSM()){
			byte[] prikey = smCipher.generateKeys();
			// Both key files hold Base64 text, which readPrivateKeyFormAD and readPublicKeyFormAD
			// decode back to bytes in SM mode.
			String prikeyBase64 = Base64.encode(prikey);
			FileManager.saveFileByAD(context, prikeyBase64, ClientHello.PRIVATE_KEY_PATH);
			
			byte[] pubKey = smCipher.getPublicKey(prikey);
			String pubKeyBase64 = Base64.encode(pubKey);
			Utils.printLog("pulickKey ---->", pubKeyBase64);
			FileManager.saveFileByAD(context, pubKeyBase64, ClientHello.PUBLIC_KEY_PATH);
		}else{
			RSACipher.genKeys(context, keyAlgorithm);
		}
	}
	
	public static Object getCertificate(String path, Context context) throws CertificateException, IOException{
		if(EMPConfig.newInstance().isUseSM()){
			byte[] caCert = FileManager.readAssetFile(context, path);
			return smCipher.generateCertificate(caCert);
		}else{
			return RSACipher.getCertificate(path, context);
		}
	}
	
	public static Object getCertificate(byte[] data) throws CertificateException{
		if(EMPConfig.newInstance().isUseSM()){
			return smCipher.generateCertificate(data);
		}else{
			return RSACipher.getCertificate(data);
		}
	}
	
	public static Object getPublicKey(Object certificate){
		// Example: with SM on, handle 5 comes back as 5. A Certificate yields its public key, and
		// anything else, including a handle with SM off, yields null.
		Object result = certificate;
		if(EMPConfig.newInstance().isUseSM() && certificate instanceof Integer){
			//do nothing, keep origin value
		}else if(certificate instanceof Certificate){
			Certificate cert = (Certificate)certificate;
			result = cert.getPublicKey();
		}else{
			result = null;
		}
		return result;
	}
	
	public static Object readPrivateKeyFormAD(Context context, String path) throws Exception{
		Object result = null;
		Object content = FileManager.readFileByAD(context, path);
		if(EMPConfig.newInstance().isUseSM()){
			String keyBase64 = (String)content;
			result = Base64.decodeToBytes(keyBase64);
		}else{
			// The stored text must hold two parts joined by '@'. Without one, keys[1] throws
			// ArrayIndexOutOfBoundsException, and content that is not a String throws
			// ClassCastException.
			String[] keys = ((String)content).split("@");
			RSAPrivateKey priKey = (RSAPrivateKey)RSACipher.getPrivateKey(keys[0], keys[1]);
			result = priKey;
		}
		return result;
	}
	
	public static Object readPublicKeyFormAD(Context context, String path) throws Exception{
		Object result = null;
		Object content = FileManager.readFileByAD(context, path);
		if(EMPConfig.newInstance().isUseSM()){
			String keyBase64 = (String)content;
			result = Base64.decodeToBytes(keyBase64);
		}else{
			String[] keys = ((String)content).split("@");
			RSAPublicKey pubKey = (RSAPublicKey)RSACipher.getPublicKey(keys[0], keys[1]);
			result = pubKey;
		}
		return result;
	}
	
	public static boolean verifyCertificate(byte[] certData, String caCertPath, Context context) throws CertificateException, IOException{
		if(EMPConfig.newInstance().isUseSM()){
			byte[] caCert = FileManager.readAssetFile(context, caCertPath);
			// With a null user ID, SMCipher sends a zero length to the native check.
			return smCipher.verifyCertificate(certData, caCert, null);
		}else{
			// The certificate parsed from certData is checked against the public key of the CA
			// certificate loaded from caCertPath.
			Certificate caCert = RSACipher.getCertificate(caCertPath, context);
			PublicKey caPubKey = caCert.getPublicKey();
			return RSACipher.verifyCertificateWithPubKey(RSACipher.getCertificate(certData), caPubKey);
		}
	}
}
