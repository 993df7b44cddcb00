/*
 * Holds the file locations and passwords of a trust store (ts) and a key store (ks) as four
 * independent strings, each read and written through a plain getter and setter with no checks.
 * Every field starts null, because nothing here sets a default.
 */
package com.meltano.mq;

public class CAInfo {
	private String ts_file;
	private String ks_file;

	private String ts_password;
	private String ks_password;

	public CAInfo() {
	}

	public String getTs_file() {
		return ts_file;
	}

	public void setTs_file(String ts_file) {
		this.ts_file = ts_file;
	}

	public String getKs_file() {
		return ks_file;
	}

	public void setKs_file(String ks_file) {
		this.ks_file = ks_file;
	}

	public String getTs_password() {
		return ts_password;
	}

	public void setTs_password(String ts_password) {
		this.ts_password = ts_password;
	}

	public String getKs_password() {
		return ks_password;
	}

	public void setKs_password(String ks_password) {
		this.ks_password = ks_password;
	}

}
