/*
 * Keeps client keystore and truststore files as blobs in mq_big_lob, referenced by lob id from
 * rows of mq_client_ca. addNode and modifyNode write the lob rows and the CA row inside one
 * TransactionManager transaction and roll back on any exception. getClientCA reads a row back,
 * builds local paths from MQUtil.CLIENT_CA_DOWNLOAD_DIR, the CA date and the original file names,
 * and downloads the blobs when flagged or missing. Listing, deleting, name lookup and the
 * duplicate-name check each run one query, and parseIds and placeholders turn a comma-separated id
 * string into bound parameters.
 */
package com.meltano.mq.client;

import com.meltano.mq.CAInfo;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.MQUtil;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.orm.transaction.TransactionManager;
import com.frameworkset.util.ListInfo;
import com.frameworkset.util.StringUtil;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.RollbackException;

public class Client_CAService
  implements Client_CAServiceInf {

  /**
   * Parses the framework's next string key for the table as an int; a non-numeric key raises
   * NumberFormatException, which is printed and rethrown unchanged, as is any SQLException.
   */
  public int getNextStringPrimaryKey(String table) throws SQLException {
    int id = 0;
    DBUtil dbutil = new DBUtil();
    try {
      id = Integer.parseInt(dbutil.getNextStringPrimaryKey(table));
    }
    catch (NumberFormatException ex) {
      ex.printStackTrace();
      throw ex;
    }
    catch (SQLException ex) {
      ex.printStackTrace();
      throw ex;
    }
    return id;
  }

  /**
   * Returns the new ca_id. A file is stored only if its path exists on disk, and its lob id stays
   * 0 otherwise; for example, with only the keystore present, one lob row tagged "KS" is written,
   * ks_file gets its id and ts_file gets an empty string.
   */
  public int addNode(Client_CA mn) throws MQServiceException {
		TransactionManager tm = new TransactionManager();
		System.out.println("mngetksfile:"+mn.getKS_FILE());
		// Built before the try block, so a null path makes the File constructor throw
		// NullPointerException before any transaction begins, and it is not wrapped in
		// MQServiceException.
		File ks = new File(mn.getKS_FILE());
		File ts = new File(mn.getTS_FILE());
		
		try {
			tm.begin();
			String big = null;
			int id_ks = 0;
			int id_ts = 0;
		     // The key is drawn before the insert so the same id can be written into the CA row;
		     // the lob_name "KS" or "TS" is the only marker of which file a lob row holds.
		     if(ks.exists()){
		       	id_ks = getNextStringPrimaryKey("mq_big_lob");
		    	PreparedDBUtil pdb = new PreparedDBUtil();
				big = "insert into mq_big_lob   (lob_id, " +
						"lob_content, " + "lob_name)" +
						" values   (?, ?, ?)";
				pdb.preparedInsert("kettle", big);
				pdb.setInt(1, id_ks);
				pdb.setBlob(2, ks);
				pdb.setString(3, "KS");
				pdb.executePrepared();
		       }
		       if(ts.exists()){
               PreparedDBUtil pdb1 = new PreparedDBUtil();
			  big ="insert into mq_big_lob   (lob_id, " +
						"lob_content, " + "lob_name)" +
						" values   (?, ?, ?)";
			    id_ts = getNextStringPrimaryKey("mq_big_lob");
			   pdb1.preparedInsert("kettle", big);
			   pdb1.setInt(1, id_ts);
			   pdb1.setBlob(2, ts);
			   pdb1.setString(3, "TS");
			   pdb1.executePrepared();
		       }

		       // The CA key is drawn after both lob keys, and all three inserts share the
		       // transaction begun above.
		       int id = getNextStringPrimaryKey("mq_client_ca");
		       PreparedDBUtil dbutil = new PreparedDBUtil();
		       String insertsql = "insert into mq_client_ca " +
					"  (ca_id, " +
		       		"ts_file, " +
		       		"ks_file, " +
		       		"ca_date," +
		       		"ca_tsorin_name," +
		       		"ca_ksorin_name, " +
		       		"ca_directory," +
		       		"TS_PASSWORD," +
		       		"KS_PASSWORD," +
		       		"NEEDSUPDATE," +
		       		"CA_NAME" +
					")" +
					"values   (?, ?, ?, ?, ?, ?, ?,?,?,?,?)";
		       	dbutil.preparedInsert("kettle", insertsql);
				dbutil.setInt(1, id);
				// A lob id of 0 means no lob row was written for that file in this call, so the
				// column gets an empty string instead of an id.
				if(id_ts == 0)	
					dbutil.setString(2,"");
				else dbutil.setInt(2,id_ts);
				if(id_ks == 0)	
					dbutil.setString(3,"");
				else dbutil.setInt(3,id_ks);
				// A null CA date throws NullPointerException here; the catch below rolls back the
				// lob rows already inserted.
				dbutil.setTimestamp(4, new Timestamp(mn.getCA_DATE().getTime()));
				dbutil.setString(5, mn.getCA_TSORIN_NAME());
				dbutil.setString(6, mn.getCA_KSORIN_NAME());
				dbutil.setString(7, mn.getCA_DIRECTORY());
				dbutil.setString(8, mn.getTS_PASSWORD());
				dbutil.setString(9, mn.getKS_PASSWORD());
				dbutil.setInt(10, mn.getNEEDSUPDATE());
				dbutil.setString(11, mn.getCA_NAME());
				dbutil.executePrepared();
				tm.commit();
				return id;
	    }
		 catch (Exception e) {
		      // A failed rollback is only printed; the original error is still wrapped in
		      // MQServiceException with its message.
		      try {
		        tm.rollback();
		      }
		      catch (RollbackException ex1) {
		    	  ex1.printStackTrace();
		      }
		      e.printStackTrace();
		      throw new MQServiceException("<Client_CAService.addNode> method occurs an exception!" +
				      e.getMessage());
		    }
	   }
	// 修改ca到数据库中
	public boolean modifyNode(Client_CA mn) throws MQServiceException {
		// Reads the stored lob ids first, then for each file found on disk either overwrites the
		// existing lob's content or, if the CA had none, inserts a new lob; finally it rewrites
		// every CA column. Example: stored ts_file 12 and ks_file 0 with both files present
		// updates lob 12, inserts a KS lob under new key N, and saves ts_file 12, ks_file N.
		TransactionManager tm = new TransactionManager();
		PreparedDBUtil dbutil = new PreparedDBUtil();
		File ks = new File(mn.getKS_FILE());
		File ts = new File(mn.getTS_FILE());
		try {
			// start the transaction manager
			tm.begin();

			DBUtil sdbutil = new DBUtil();
			String sql = "select ts_file," +
					"       ks_file " +
					" from mq_client_ca where ca_id='"+mn.getCA_ID()+
					"'";
			sdbutil.executeSelect("kettle", sql);
			int id_ts =0;
			int id_ks =0;
			// If no row matches the ca_id, both ids stay 0, so any present file is inserted as a
			// new lob while the final update changes no rows.
			if(sdbutil.size()>0){
				id_ts = sdbutil.getInt(0, "ts_file");
				id_ks = sdbutil.getInt(0, "ks_file");
			}
			if(ks.exists()){
				PreparedDBUtil ksutil = new PreparedDBUtil();
				// a file the CA did not have yet gets a new lob row
				StringBuffer kssql = new StringBuffer(id_ks == 0 ? "insert into mq_big_lob (lob_content, lob_id, lob_name) values (?, ?, 'KS')" : "update mq_big_lob   " +
						"  set   lob_content = ? " +
						" where lob_id = ?");
				// The key is drawn only after the SQL text is chosen, since that choice depends on
				// id_ks still being 0. Insert and update both bind content at 1 and id at 2, so
				// one binding sequence serves either statement.
				if (id_ks == 0)
					id_ks = getNextStringPrimaryKey("mq_big_lob");
				ksutil.preparedUpdate("kettle", kssql.toString());
				ksutil.setBlob(1, ks);// 设置ks文件值
				ksutil.setInt(2, id_ks);
				ksutil.executePrepared();
			}
			if(ts.exists()){
				PreparedDBUtil tsutil = new PreparedDBUtil();
				StringBuffer tssql = new StringBuffer(id_ts == 0 ? "insert into mq_big_lob (lob_content, lob_id, lob_name) values (?, ?, 'TS')" : "update mq_big_lob    " +
						" set  lob_content = ? " +
						" where lob_id = ?");
				// Same insert-or-update choice for the truststore, with the key drawn after the
				// SQL text is picked.
				if (id_ts == 0)
					id_ts = getNextStringPrimaryKey("mq_big_lob");
				tsutil.preparedUpdate("kettle", tssql.toString());
				tsutil.setBlob(1, ts);
				tsutil.setInt(2, id_ts);
				tsutil.executePrepared();
			}
			String updatesql = "update mq_client_ca   " +
					"  set   ca_date = ?,  " +
					"      ca_tsorin_name = ? , " +
					"       ca_ksorin_name = ? , " +
					"       TS_PASSWORD = ?, " +
					"	   KS_PASSWORD = ?, " +
					"	   NEEDSUPDATE = ?, " +
					"	   CA_NAME = ?, " +
					"       ca_directory = ?, ts_file = nullif(?, 0), ks_file = nullif(?, 0) " +
					" where ca_id = ?";
			// nullif(?, 0) stores NULL for an id that is still 0, meaning a file that was never
			// stored and is not on disk now; a file absent on disk keeps its previous lob id,
			// because the id was read from the row.
			dbutil.preparedUpdate("kettle", updatesql);
			dbutil.setTimestamp(1, new Timestamp(mn.getCA_DATE().getTime()));
			dbutil.setString(2, mn.getCA_TSORIN_NAME());
			dbutil.setString(3, mn.getCA_KSORIN_NAME());
			dbutil.setString(4, mn.getTS_PASSWORD());
			dbutil.setString(5, mn.getKS_PASSWORD());
			dbutil.setInt(6, mn.getNEEDSUPDATE());
			dbutil.setString(7, mn.getCA_NAME());
			dbutil.setString(8, mn.getCA_DIRECTORY());
			dbutil.setInt(9, id_ts);
			dbutil.setInt(10, id_ks);
			dbutil.setInt(11, mn.getCA_ID());
			dbutil.executePrepared();
			tm.commit();
			return true;
		} catch (Exception e) {
			// Unlike addNode, the thrown message carries no cause text; details appear only in the
			// printed stack trace.
			try {
				tm.rollback();
			} catch (RollbackException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			throw new MQServiceException(
					"<Client_CAService.modifyNode> method occurs an exception!");
		}
	}

	  /**
	   * 通过ca_id值得到该ca值对应的ca文件
	   * @param ca_id String ca_id 值
	   * @return CAInfo 对象
	   * @throws MQServiceException
	   */
	  public static CAInfo getClientCA(String ca_id) throws MQServiceException {
	    // The result paths depend only on the download directory, the CA date and the original
	    // names, so the same CA always maps to the same local files.
	    String ks_file="";
	    String ts_file="";
	    String sql = "select ca_date,t.ca_directory,ts_file,ks_file, ca_tsorin_name,ca_ksorin_name," +
    				"ks_password,ts_password,t.needsupdate   " +
    				" from mq_client_ca t " +
    				" where t.ca_id = ?";
	    String dbname = "kettle";
	    TransactionManager tm = new TransactionManager();
	    PreparedDBUtil pb = new PreparedDBUtil();

	    try {
	      tm.begin();
	      pb.preparedSelect(dbname, sql);
	      // ca_id must parse as an int; otherwise NumberFormatException is caught below and
	      // wrapped in MQServiceException.
	      pb.setInt(1, Integer.parseInt(ca_id));
	      pb.executePrepared();
	      
	      String ca_tsorin_name = pb.getString(0, "ca_tsorin_name");
	      String ca_ksorin_name = pb.getString(0, "ca_ksorin_name");
	      int ts_file_lobid = pb.getInt(0, "ts_file");
	      int ks_file_lobid = pb.getInt(0, "ks_file");
	      String ks_password = pb.getString(0, "ks_password");
	      String ts_password = pb.getString(0, "ts_password");
	      Timestamp ca_date = pb.getTimestamp(0, "ca_date");
	      int needsupdate = pb.getInt(0, "needsupdate");
	      // Example: with directory "/ca" and original name "a.ks", ks_file becomes "/ca/" plus
	      // the 14-digit stamp plus "_a.ks"; a directory already ending in "/" gets no second
	      // slash.
	      String date = StringUtil.getFormatDate(ca_date, "yyyyMMddHHmmss");
			String clientCaDir=MQUtil.CLIENT_CA_DOWNLOAD_DIR;
	      if (!clientCaDir.endsWith("/"))
	  		{
	  			ks_file=clientCaDir+"/"+date+"_"+ca_ksorin_name;
	  			ts_file=clientCaDir+"/"+date+"_" + ca_tsorin_name;
	  		}
	  		else{
	  			ks_file=clientCaDir+date+"_"+ca_ksorin_name;
	  			ts_file=clientCaDir+date+"_" + ca_tsorin_name;
	  		}
	  		
			File ksFile = new File(ks_file);
			File tsFile = new File(ts_file);
			// A file already present locally is reused unless needsupdate is 1; the flag is only
			// read here, so while it stays 1 every call downloads both files again.
			if(needsupdate == 1 || !ksFile.exists())
				MQUtil.downcaFile(dbname, ks_file_lobid, ks_file);
			if(needsupdate == 1 || !tsFile.exists())
				MQUtil.downcaFile(dbname, ts_file_lobid, ts_file);
	     

	      // The commit follows the downloads, so a failed download rolls back the read transaction
	      // and the method throws instead of returning paths.
	      tm.commit();
	      // The result carries only the two paths and passwords; the date, directory and update
	      // flag stay internal.
	      CAInfo caInfo = new CAInfo();
	      caInfo.setKs_file(ks_file);
	      caInfo.setTs_file(ts_file);
	      caInfo.setKs_password(ks_password);
	      caInfo.setTs_password(ts_password);
	      return caInfo;
	    }
	    catch (Exception ex) {
	      try {
	        tm.rollback();
	      }
	      catch (RollbackException ex1) {
	        ex1.printStackTrace();
	      }
	      throw new MQServiceException("<Client_CAService.getClientKeyStore> method occurs an exception!" + ex.getMessage(), ex);
	    }

	  }
	  //test
	  public static void main(String[] args) {
		// Manual entry point that fetches the CA with id "164" and prints any failure.
		try {
			getClientCA("164");
		} catch (MQServiceException e) {
			e.printStackTrace();
		}
	}

  /**
   * 得到数据库中全部的ca。显示在表格中
   * @return ListInfo
   */
  public ListInfo getMqNode(int offset, int maxPagesize) {
    // Selects every column except the ts_file and ks_file lob ids and maps rows onto Client_CA by
    // column name; DBUtil applies offset and page size and reports the total row count for the
    // pager.
    ListInfo listInfo = new ListInfo();
    List datas = new ArrayList();
    StringBuffer sql = new StringBuffer();
    sql.append( "select ca_id, " +
			" ca_date,ca_tsorin_name,ca_ksorin_name," +
			" ca_directory,TS_PASSWORD,KS_PASSWORD," +
			"NEEDSUPDATE,CA_NAME from mq_client_ca" );
 
    try {
      DBUtil db = new DBUtil();
      datas = db.executeSelectForList("kettle", sql.toString(), offset,
                                      maxPagesize, Client_CA.class);
      listInfo.setDatas(datas);
      listInfo.setTotalSize(db.getTotalSize());
    }
    catch (Exception e) {
      e.printStackTrace();
      // Any failure returns null rather than an empty ListInfo, so callers must check for null.
      return null;
    }
    return listInfo;
  }
  public ListInfo getMqNode() {
	    // Same query without paging; getTotalSize then counts every row returned, and failures
	    // again yield null.
	    ListInfo listInfo = new ListInfo();
	    List datas = new ArrayList();
	    StringBuffer sql = new StringBuffer();
	    sql.append( "select ca_id, " +
		  		" ca_date,ca_tsorin_name,ca_ksorin_name," +
		  		" ca_directory,TS_PASSWORD,KS_PASSWORD," +
		  		"NEEDSUPDATE,CA_NAME from mq_client_ca" );
	    try {
	      DBUtil db = new DBUtil();
	      datas = db.executeSelectForList("kettle", sql.toString(),Client_CA.class);
	      listInfo.setDatas(datas);
	      listInfo.setTotalSize(db.getTotalSize());
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	      return null;
	    }
	    return listInfo;
	  }
 
  /**
   * 删除ca
   * @param id String
   * @return boolean
   * @throws Exception
   */
  public boolean deleteNode(String id) throws Exception {
    // Example: "1,'2', 3" becomes [1, 2, 3] and the statement "CA_ID in (?,?,?)"; a null or empty
    // id gives "in ()". A non-numeric id or any database error is rethrown wrapped in a plain
    // Exception.
    try {
      List ids = parseIds(id);
      StringBuffer sql = new StringBuffer("delete from MQ_CLIENT_CA where CA_ID in ("+placeholders(ids.size())+")");
      PreparedDBUtil db = new PreparedDBUtil();
      db.preparedDelete("kettle", sql.toString());
      for (int i = 0; i < ids.size(); i++) {
        db.setInt(i + 1, ((Integer) ids.get(i)).intValue());
      }
      db.executePrepared();
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new Exception(e);
    }
  }
  /**
	 * 删除时为显示在页面上得到所有选中节点的name.
	 * @param id String
	 * @return String
	 * @throws MQServiceException
	 */
	public String caNamesDel(String id) throws MQServiceException {
			try {
				List ids = parseIds(id);
				StringBuffer sql = new StringBuffer("select t.CA_NAME from MQ_CLIENT_CA t where CA_ID in ("+placeholders(ids.size())+")");
				PreparedDBUtil db = new PreparedDBUtil();
				db.preparedSelect("kettle", sql.toString());
				for (int i = 0; i < ids.size(); i++) {
					db.setInt(i + 1, ((Integer) ids.get(i)).intValue());
				}
				db.executePrepared();
				// Stays null when no CA matches; otherwise names are joined with commas in result
				// order, such as "a,b".
				String names = null;
				if(db.size()>0){
					names = db.getString(0, "CA_NAME");
					for(int i=1;i<db.size();i++)
					{
						names = names+ "," + db.getString(i, "CA_NAME");
					}
				}
				return names;
			} catch (Exception e) {
				e.printStackTrace();
				throw new MQServiceException(
	      			"<Client_CAService.caNamesDel> method occurs an exception!"
	      					+ e.getMessage());
			}
		}
  /**
   * Splits on commas, trims each part, strips one pair of surrounding single quotes and skips
   * empty parts: "'3', ,4" gives [3, 4]. A null input gives an empty list, and a lone "'" is too
   * short to strip, so parseInt throws.
   */
  private static List parseIds(String id) {
    List ids = new ArrayList();
    if (id == null)
      return ids;
    String[] parts = id.split(",");
    for (int i = 0; i < parts.length; i++) {
      String p = parts[i].trim();
      if (p.length() > 1 && p.startsWith("'") && p.endsWith("'"))
        p = p.substring(1, p.length() - 1).trim();
      if (p.length() > 0)
        ids.add(new Integer(Integer.parseInt(p)));
    }
    return ids;
  }

  /**
   * Yields count question marks joined by commas: 3 gives "?,?,?" and 0 gives an empty string.
   */
  private static String placeholders(int count) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < count; i++) {
      if (i > 0)
        sb.append(",");
      sb.append("?");
    }
    return sb.toString();
  }
  /**
   * 上传文件删除
   * @param ksFileName
   * @param tsFileName
   * @return
   */
  public boolean deleteUpFile(String ksFileName,String tsFileName){
		// A file that does not exist counts as deleted; both deletions are attempted, and the
		// result is false if either existing file could not be removed.
		boolean ks = true;
		boolean ts= true;
		File ksFile = new File(ksFileName);
		if(ksFile.exists())
			ks = ksFile.delete();
		File tsFile = new File(tsFileName);
		if(tsFile.exists())
			ts = tsFile.delete();
		return (ks && ts);
  }
  /**
   * 检查ca名是否重名
   * @param name
   * @return
   */
  public boolean checkCaName(String name){
	  // Returns true only when the name is free; a null or empty name and any query failure both
	  // return false, the same answer as a taken name.
	  if(name==null || "".equals(name))
		  return false;
	  String sql = "select count(1) from mq_client_ca where ca_name  = ?";
      try {
	      PreparedDBUtil db = new PreparedDBUtil();
	      db.preparedSelect("kettle", sql);
	      db.setString(1, name.trim());
	      db.executePrepared();
	      // Reads the count(1) value from the first column of the first row; the name was trimmed
	      // before binding, so surrounding spaces do not affect the match.
	      final int count = db.getInt(0, 0);
	      if (count <= 0) {
	        return true;
	      }
	      else {
	        return false;
	      }
      } catch (Exception e) {
   	     e.printStackTrace();
		 return false;
		}
  }
}
