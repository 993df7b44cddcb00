/*
 * Encrypts and decrypts RPC payload bytes with jasypt password-based string encryption, configured
 * from the "broker.string.pbe.config" property map. The constructor copies each non-empty setting
 * into one EnvironmentStringPBEConfig and builds a single encryptor from it. encode and decode
 * turn the bytes into text, run the encryptor, and turn the result back into bytes, both using the
 * platform default charset.
 */
package com.meltano.mq.rpc.security;

import org.frameworkset.spi.BaseSPIManager;
import org.frameworkset.spi.assemble.ProMap;
import org.frameworkset.spi.security.EncryptModule;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.encryption.pbe.config.EnvironmentStringPBEConfig;

public class BrokerEncryptModule implements EncryptModule {

	/**
	 * Built once in the constructor and shared by encode and decode.
	 */
	StandardPBEStringEncryptor encryptor = null;
	public BrokerEncryptModule(){
		EnvironmentStringPBEConfig config = new EnvironmentStringPBEConfig();
        ProMap confMap = BaseSPIManager.getMapProperty("broker.string.pbe.config");
        
        String password = confMap.getString("password");
        // A missing or empty entry skips its setter, leaving that setting at whatever the config
        // already holds.
        if(password != null && !"".equals(password)){
        	config.setPassword(password);
        }
        
        String algorith = confMap.getString("algorith");
        if(algorith != null && !"".equals(algorith)){
        	config.setAlgorithm(algorith);
        }
        
        String keyObtentionIterations = confMap.getString("keyObtentionIterations");
        if(keyObtentionIterations != null && !"".equals(keyObtentionIterations)){
        	config.setKeyObtentionIterations(keyObtentionIterations);
        }
        
        String saltGeneratorClassName = confMap.getString("saltGeneratorClassName");
        if(saltGeneratorClassName != null && !"".equals(saltGeneratorClassName)){
        	config.setSaltGeneratorClassName(saltGeneratorClassName);
        }
        
        String providerName = confMap.getString("providerName");
        if(providerName != null && !"".equals(providerName)){
        	config.setProviderName(providerName);
        }
        
        String providerClassName = confMap.getString("providerClassName");
        if(providerClassName != null && !"".equals(providerClassName)){
        	config.setProviderClassName(providerClassName);
        }
        
        String stringOutputType = confMap.getString("stringOutputType");
        if(stringOutputType != null && !"".equals(stringOutputType)){
        	config.setStringOutputType(stringOutputType);
        }
        
        encryptor = new  StandardPBEStringEncryptor();
        encryptor.setConfig(config);
	}
	@Override
	public byte[] decode(byte[] value) throws org.frameworkset.spi.security.SecurityException {
		// Expects text produced by encode with the same settings and charset; any other input
		// makes the jasypt encryptor throw instead of returning bytes.
		String deStr = encryptor.decrypt(new String(value));
		return deStr.getBytes();
	}

	@Override
	public byte[] encode(byte[] value) throws org.frameworkset.spi.security.SecurityException {
		String enStr = encryptor.encrypt(new String(value));
		return enStr.getBytes();
	}
	
	/**
	 * Round-trips a sample string through encode and decode and prints the recovered text, which
	 * should equal the input.
	 */
	public static void main(String[] args){
		BrokerEncryptModule  encrypt = new BrokerEncryptModule();
		byte[] enByte = encrypt.encode("哭小巴吧".getBytes());
		
		byte[] deByte = encrypt.decode(enByte);
		
		System.out.println(new String(deByte));
	}

}
