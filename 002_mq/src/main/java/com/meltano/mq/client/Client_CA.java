/*
 * Serializable row bean for one client CA record. Client_CAService fills it from mq_client_ca by
 * column name when listing, and reads it when inserting or updating. When the bean is passed to
 * addNode or modifyNode, TS_FILE and KS_FILE hold local file paths whose contents are stored as
 * blobs. The table columns of the same name instead hold lob ids, and the list query does not
 * select them, so listed beans leave these two fields null.
 */
package com.meltano.mq.client;

import java.io.Serializable;
import java.util.Date;

public class Client_CA  implements Serializable{
	private String CA_NAME;
	private int CA_ID;
	private String  TS_FILE;
	private String  KS_FILE;
	/**
	 * Must be set before addNode or modifyNode, which call getTime on it; getClientCA later
	 * formats the stored value as a 14-digit stamp that prefixes the downloaded file names.
	 */
	private Date CA_DATE;
	private String CA_DIRECTORY;
	private String  CA_TSORIN_NAME;
	private String CA_KSORIN_NAME;
	private String TS_PASSWORD;
	private String KS_PASSWORD;
	/**
	 * Stored as given; getClientCA reads the stored value and downloads both files again whenever
	 * it equals 1.
	 */
	private int NEEDSUPDATE;
	  public int getCA_ID() {
	    return CA_ID;
	  }
	  public void setCA_ID(int ca_id) {
	    CA_ID = ca_id;
	  }

	  public String getTS_FILE() {
	    return TS_FILE;
	  }
	  public void setTS_FILE( String ts_file) {
	    TS_FILE = ts_file;
	  }

	  public String getKS_FILE() {
	    return KS_FILE;
	  }
	  public void setKS_FILE( String ks_file) {
	    KS_FILE = ks_file;
	  }

	  public Date getCA_DATE() {
	    return CA_DATE;
	  }
	  public void setCA_DATE(Date ca_date) {
	    CA_DATE = ca_date;
	  }

	  public String getCA_DIRECTORY() {
	    return CA_DIRECTORY;
	  }
	  public void setCA_DIRECTORY( String ca_directory) {
	    CA_DIRECTORY = ca_directory;
	  }

	  public String getCA_TSORIN_NAME() {
	    return CA_TSORIN_NAME;
	  }
	  public void setCA_TSORIN_NAME(String ca_tsorin_name) {
	    CA_TSORIN_NAME = ca_tsorin_name;
	  }

	  public String getCA_KSORIN_NAME() {
	    return CA_KSORIN_NAME;
	  }
	  public void setCA_KSORIN_NAME(String ca_ksorin_name) {
	    CA_KSORIN_NAME = ca_ksorin_name;
	  }
	  
	   public String getTS_PASSWORD() {
		return TS_PASSWORD;
	}
	public void setTS_PASSWORD(String ts_password) {
		TS_PASSWORD = ts_password;
	}
	public String getKS_PASSWORD() {
		return KS_PASSWORD;
	}
	public void setKS_PASSWORD(String ks_password) {
		KS_PASSWORD = ks_password;
	}

	  public int getNEEDSUPDATE() {
	    return NEEDSUPDATE;
	  }
	  public void setNEEDSUPDATE(int needsupdate) {
	    NEEDSUPDATE = needsupdate;
	  }
	public String getCA_NAME() {
		return CA_NAME;
	}
	public void setCA_NAME(String ca_name) {
		CA_NAME = ca_name;
	}
	  
	  
}
