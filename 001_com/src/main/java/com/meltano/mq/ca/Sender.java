/*
 * Command-line demonstration of RSA encryption and signing, with keys from a JKS keystore and
 * certificates from X.509 files in one directory, given as the first argument or a default. A
 * message is encrypted with the creatorca certificate's public key. A substring of it is signed
 * with the creator private key and verified with the creator certificate's key. Only after the
 * check passes is the ciphertext decrypted with the creatorca private key.
 */
package com.meltano.mq.ca;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

public class Sender{
public static void main(String[] args) throws Exception{
	
    char[] storepass=("123456").toCharArray();
    char[] cakeypass=("123456").toCharArray();
    String caNameChen=("creator");
    String caNameNan=("creatorca");
    // File names are added by plain concatenation, so a directory argument must end with a path
    // separator.
    String dir=args.length>0?args[0]:"D:\\keystore\\signatory\\";//证书文件目录
    String caFileNameChen=dir+"creator.cer";//creator证书文件
    String caFileNameNan=dir+"creatorca.cer";//creatorca证书文件
    String caFileNameCreator=dir+"ca.cer";//总身份签发文件
    String caLib=dir+"creatorCALib";//签名库
   
    FileInputStream in=new FileInputStream(caLib);
    KeyStore ks=KeyStore.getInstance("JKS");
    ks.load(in,storepass);
    // getKey returns null for an alias that is not in the store, and the algorithm printout below
    // would then throw NullPointerException.
    PrivateKey chennancaprk=(PrivateKey)ks.getKey(caNameChen,cakeypass);//获取creator私钥
    PrivateKey	nanchencaprk=(PrivateKey)ks.getKey(caNameNan,cakeypass);//获取creatorca私钥
    System.out.println("receivercaprk.getAlgorithm()="+nanchencaprk.getAlgorithm());
    				in.close();
    //得到证书工厂
    CertificateFactory cf=CertificateFactory.getInstance("X.509");
    
    FileInputStream in1=new FileInputStream(caFileNameChen);
    
    Certificate chennanca=cf.generateCertificate(in1);//获取creator证书
    										in1.close();
   
    FileInputStream in2=new FileInputStream(caFileNameNan);
    Certificate nanchenca=cf.generateCertificate(in2);//获取creatorca证书
    										in2.close();
    										
    FileInputStream in3=new FileInputStream(caFileNameCreator);
    Certificate creatorca=cf.generateCertificate(in3);//获取总身份签发文件
    										in3.close();
    				creatorca.getPublicKey();
 
    										
    String message="请汇入1000元到张三帐户";
    // The signed data is the message without its first three characters; signing and verifying
    // both use this same substring.
    String summary=message.substring(3,message.length());
    										
 
    //用creatorca证书公钥加密
    PublicKey nanchenpbk=nanchenca.getPublicKey();//获取creatorca证书公钥
    //建立一个cipher对象
    Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding");
    System.out.println("用receiverca公钥加密...");
    cipher.init(Cipher.ENCRYPT_MODE,nanchenpbk);
    // The text is encoded as GBK here and decoded as GBK after decryption, so the round trip gives
    // back the same string.
    byte[] cipherText=cipher.doFinal(message.getBytes("gbk"));//用creatorca证书公钥加密
    String after1=new String(cipherText,"UTF8");
    System.out.println("用receiverca公钥加密完成的数据："+after1);
    
    //用creator私钥签名
    Signature sig=Signature.getInstance("SHA1WithRSA");
    sig.initSign(chennancaprk);//用私钥初始化签名
    sig.update(summary.getBytes());//摘要转为byte[]并初始化到Signature
    byte[] signature=sig.sign();//Signature对象签名
    System.out.println("用senderca私钥签名...");
    String after1signature=new String(signature,"UTF8");
    System.out.println("用senderca私钥签名后:"+after1signature);
    //用creator证书公钥验证
    PublicKey chennanpbk=chennanca.getPublicKey();
    // initVerify resets the same Signature object, so the summary bytes must be fed in again
    // before verify.
    sig.initVerify(chennanpbk);
    sig.update(summary.getBytes());//将明文摘要更新到Signature
    //验证摘要
    try{
    	if(sig.verify(signature)){
    		System.out.println("签名验证正确！！");
    		
    		//如果签名验证正确，用creatorca私钥解密
    		 //专门用来解密的cipher对象
    	    Cipher cipher1=Cipher.getInstance("RSA");
    	    System.out.println("用receiverca私钥解密...");
    	    //用creatorca私钥解密
    	    cipher1.init(Cipher.DECRYPT_MODE,nanchencaprk);
    	    //cipherText为加密后的文本，newPlainText为解密后的文本
    	    byte[]  newPlainText=cipher1.doFinal(cipherText);
    	    String after2=new String(newPlainText,"gbk");
    	    System.out.println("用私钥解密完成："+after2);
    		
    		
    	}else{
    		System.out.println("签名验证失败！！");
    	}
    	
    }
    catch(SignatureException e){
    	System.out.println("签名验证失败！！");
    }

}

}
