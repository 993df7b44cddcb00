/*
 * Re-signs a child certificate with a parent CA key held in the same JKS keystore and stores it
 * under a new alias. The parent's subject becomes the issuer. The child's validity, serial number,
 * issuer and signature algorithm are rewritten before signing with the parent's private key. The
 * child's private key is saved with a one-element chain holding the new certificate, and the
 * keystore is written back over the file it was loaded from.
 */
package com.meltano.mq.ca;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

public class SignCert {
   
	//生成证书
	public static void main(String[] args) throws Exception{
	    
	    char[] storepass=("123456").toCharArray();
	    char[] cakeypass=("123456").toCharArray();
	    String alias="ca";//父证书名称
	    String libname=args.length>0?args[0]:"D:\\keystore\\signatory\\creatorCALib";//签名库
	    String aliasName="creatorca";//子证书名称
	    char[]  namePass=("123456").toCharArray();
	    
	    int n=3;//证书有效年数
	    
	    int sn=200906002;//子证书序列号
	    
		String afteraliasName="creator_signed";//签发完毕后证书名称
		char[] afterNewPass=("123456").toCharArray();//签发完毕后证书名对应的密码
	    
	    FileInputStream in=new FileInputStream(libname);//获取签名文件
	    KeyStore ks=KeyStore.getInstance("JKS");
	    ks.load(in,storepass);//密码加载证书文件
	    
	    Certificate cl=ks.getCertificate(alias);//签发证书
	    X509Certificate t=(X509Certificate)cl;
	    new SignCert().readCertificateInfo(t);
	    
	    PrivateKey privateKey=(PrivateKey)ks.getKey(alias,cakeypass);//签发者证书私钥
	    										in.close();
	    byte[] encodl=cl.getEncoded();
	    // Decoding through the internal sun.security.x509 classes gives the editable certificate
	    // info; the dotted keys are attribute paths that their get and set methods understand.
	    X509CertImpl cimpl=new X509CertImpl(encodl);
	    X509CertInfo cinfo_first=(X509CertInfo)cimpl.get(X509CertImpl.NAME+"."+X509CertImpl.INFO);
	    X500Name issuer=(X500Name)cinfo_first.get(X509CertInfo.SUBJECT+"."+X509CertInfo.DN_NAME);
	    
	    										
	    // The child is read from the keystore, not from a file; getCertificate returns null for a
	    // missing alias, and getEncoded would then throw NullPointerException.
	    Certificate c3=ks.getCertificate(aliasName);//子证书
	    byte[] encod3=c3.getEncoded();
	    X509CertImpl  cimp3=new X509CertImpl(encod3);
	    X509CertInfo cinfo_second=(X509CertInfo)cimp3.get(X509CertImpl.NAME+"."+X509CertImpl.INFO);
	    
	    										
	    										
	    Date beginDate=new Date();//获取当前日期
	    Calendar cal=Calendar.getInstance();//定义周期
	    cal.setTime(beginDate);
	    // Example: with n=3 the end is the same day and time three years on; where that day does
	    // not exist, as for a leap day, Calendar uses the last day of the month.
	    cal.add(Calendar.YEAR,n);//证书有效时间增加n年
	    Date endDate=cal.getTime();
	    										
       CertificateValidity cv=new CertificateValidity(beginDate,endDate);
       cinfo_second.set(X509CertInfo.VALIDITY,cv);//保存有效时间
       CertificateSerialNumber csn=new CertificateSerialNumber(sn);//生成序列号
       cinfo_second.set(X509CertInfo.SERIAL_NUMBER,csn);//序列号保存到子证书
       
       cinfo_second.set(X509CertInfo.ISSUER+"."+X509CertInfo.DN_NAME,issuer);
       
       
       //生成证书签名算法标识算法
       AlgorithmId algorithm=AlgorithmId.get("SHA256withRSA");
       //设置证书的签名算法标识,其名称必须与签名算法相同
       cinfo_second.set(X509CertInfo.ALGORITHM_ID+"."+CertificateAlgorithmId.ALGORITHM,algorithm);
       //生成证书
       X509CertImpl newcert=new X509CertImpl(cinfo_second);
       //签名，其名称必须与设置的证书算法标识相同
       newcert.sign(privateKey,"SHA256withRSA");
       //获取子证书私钥
       PrivateKey prk=(PrivateKey)ks.getKey(aliasName,namePass);
       // The chain holds only the re-signed certificate, not the parent's.
       Certificate[] cchain={newcert};
       
       // Because a new alias is used, the child's original entry stays in the store beside the
       // re-signed one, and running again overwrites this alias.
       ks.setKeyEntry(afteraliasName,prk,afterNewPass,cchain);//子证书设置为签发后的证书
                
		FileOutputStream out2=new FileOutputStream(libname);
		ks.store(out2,storepass);
	    
	}
	
	//读取证书
	public  void readCertificateInfo(X509Certificate t){
	    System.out.println("版本号:"+t.getVersion());
	    // The serial number is printed in hexadecimal.
	    System.out.println("序列号:"+t.getSerialNumber().toString(16));
	    System.out.println("主体名："+t.getSubjectDN());
	    System.out.println("签发者："+t.getIssuerDN());
	    System.out.println("有效期："+t.getNotBefore());

	    System.out.println("签名算法："+t.getSigAlgName());
	    
	}
	
}
