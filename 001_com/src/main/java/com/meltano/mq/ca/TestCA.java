/*
 * Demonstrates RSA encryption and signing with keys from a JKS keystore and certificates from
 * X.509 files, all set through constructor fields. authHandle encrypts a message with alias one's
 * certificate key and signs a substring with alias two's private key. It then verifies the
 * signature with alias two's certificate key, and only on success decrypts with alias one's
 * private key. Checked exceptions are caught and printed, while runtime ones still propagate.
 */
package com.meltano.mq.ca;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TestCA {
	private String storepwd;//签名库密码
	private String caAliasOne;//别名1
	private String caFileAliasOne;//别名1签发文件
	private String onekeypwd;//别名1密码
	private String caAliasTwo;//别名2
	private String caFileAliasTwo;//别名2签发文件
	private String twokeypwd;//别名2密码
	private String caFileLib;//签名库
	private String caFileCreator;//总签发文件
	
	
	public static void main(String[] args) {
		// File names are added by plain concatenation, so the directory needs a trailing
		// separator.
		String dir=args.length>0?args[0]:"D:\\keystore\\signatory\\";//证书文件目录
		TestCA testCA =new TestCA("123456","123456","123456","creator",dir+"creator.cer","creatorca",dir+"creatorca.cer",dir+"creatorCALib",dir+"ca.cer");
		//认证处理
		testCA.authHandle();
	}
	
	/**
	 * Argument order differs from field order: the store, alias-one and alias-two passwords come
	 * first, then alias one and its file, alias two and its file, the keystore and the overall CA
	 * file.
	 */
	public TestCA(String storepwd, String onekeypwd,
			String twokeypwd, String caAliasOne, String caFileAliasOne, String caAliasTwo,
			String caFileAliasTwo, String caFileLib, String caFileCreator) {
		super();
		this.storepwd = storepwd;
		this.onekeypwd = onekeypwd;
		this.twokeypwd = twokeypwd;
		this.caAliasOne = caAliasOne;
		this.caFileAliasOne = caFileAliasOne;
		this.caAliasTwo = caAliasTwo;
		this.caFileAliasTwo = caFileAliasTwo;
		this.caFileLib = caFileLib;
		this.caFileCreator = caFileCreator;
	}
	
	//认证处理
	public void authHandle(){
		try {
			FileInputStream in=new FileInputStream(this.caFileLib);
			KeyStore ks=KeyStore.getInstance("JKS");
			ks.load(in,storepwd.toCharArray());
			// getKey returns null for a missing alias, and the algorithm printout below would then
			// throw NullPointerException, which escapes authHandle.
			PrivateKey onePrivateKey=(PrivateKey)ks.getKey(caAliasOne,onekeypwd.toCharArray());//获取别名1私钥
			PrivateKey	twoPrivateKey=(PrivateKey)ks.getKey(caAliasTwo,twokeypwd.toCharArray());//获取别名2私钥
			System.out.println("onePrivateKey.getAlgorithm()="+onePrivateKey.getAlgorithm());
			in.close();
			//得到证书工厂
			CertificateFactory cf=CertificateFactory.getInstance("X.509");
			
			FileInputStream in1 =new FileInputStream(this.caFileAliasOne);
			Certificate oneCertificate=cf.generateCertificate(in1);//获取别名1签发文件
			in1.close();
			
			FileInputStream in2 =new FileInputStream(this.caFileAliasTwo);
			Certificate twoCertificate=cf.generateCertificate(in2);//获取别名2签发文件
			in2.close();
			
			FileInputStream in3 =new FileInputStream(this.caFileCreator);
			Certificate caCertificate=cf.generateCertificate(in3);//获取总身份签发文件
			in3.close();
			caCertificate .getPublicKey();
			
			String message = "请汇入1000元到张三帐户";
			// Both signing and verifying use this substring, the message minus its first three
			// characters, through getBytes with the default charset, so they agree.
			String summary = message.substring(3, message.length());
			
			//加密
			PublicKey onePublicKey=oneCertificate.getPublicKey();//获取别名1公钥
			//建立一个cipher对象
			Cipher cipher =Cipher.getInstance("RSA/ECB/PKCS1Padding");
			System.out.println("*******************************用oneCertificate公钥开始加密**************************");
			cipher.init(Cipher.ENCRYPT_MODE,onePublicKey);
			// The message bytes are GBK-encoded and decoded as GBK after decryption; with PKCS1
			// padding the input may be at most the modulus size minus 11 bytes, such as 117 bytes
			// for a 1024-bit key.
			byte[] cipherText=cipher.doFinal(message.getBytes("gbk"));//用别名1公钥加密
			String after1=new String(cipherText,"UTF8");
			System.out.println("用oneCertificate公钥加密之前的数据："+message);
			System.out.println("用oneCertificate公钥加密完成的数据："+after1);
			System.out.println("**************************用oneCertificate公钥加密结束*******************************");
			System.out.println("*==============================================================================================*");
			
			//签名
			Signature sig =Signature.getInstance("SHA1WithRSA");
			sig.initSign(twoPrivateKey);//用别名2私钥初始化签名
			sig.update(summary.getBytes());//摘要转为byte[]并初始化到Signature
			byte[] signature=sig.sign();//Signature对象签名
			System.out.println("**************************用twoPrivateKey私钥签名开始*********************************");
			String after1signature=new String(signature,"UTF8");
			System.out.println("用twoPrivateKey私钥签名之前:"+summary);
			System.out.println("用twoPrivateKey私钥签名后:"+after1signature);
			System.out.println("**************************用twoPrivateKey私钥签名结束**********************************");
			
			//认证签名
			Signature sig2 =Signature.getInstance("SHA1WithRSA");
			PublicKey twoPublicKey=twoCertificate.getPublicKey();//获取公钥
			sig2.initVerify(twoPublicKey);//初始化验证
			sig2.update(summary.getBytes());//更新摘要
			// A malformed signature may throw SignatureException instead of returning false; the
			// catch below then handles it and decryption is skipped.
			if(sig2.verify(signature)){
				System.out.println("签名验证正确！！");
				//验证成功后解密
				Cipher cipher1 =Cipher.getInstance("RSA");
				System.out.println("用onePrivateKey私钥解密...");
				cipher1.init(Cipher.DECRYPT_MODE,onePrivateKey);
				//cipherText为加密后的文本，newPlainText为解密后的文本
				byte[] newPlainText=cipher1.doFinal(cipherText);
				String after2=new String(newPlainText,"gbk");
				System.out.println("用私钥解密完成："+after2);
			}else{
				System.out.println("签名验证失败！！");
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
	}

}
