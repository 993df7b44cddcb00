/*
 * Manages remote monitor registrations in MQ_MON_TABLE and lists brokers on other hosts, all
 * through the "mq" datasource. addMon, updateMon and delMon change rows and wrap any failure in
 * MQServiceException, while the queryMon pair and queryRemoteMQserver return a ListInfo, or null
 * on error. checkMQServerState builds on getMQ_MON_TABLEById: for each selected id it reaches the
 * monitor over RPC and gathers a "cannot delete" message for each server still running, ahead of
 * delMon.
 */
package com.meltano.mq.broker;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.MQUtil;
import com.meltano.mq.rpc.RPCMonitor;
import com.meltano.mq.rpc.RpcnameProperties;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.frameworkset.spi.SPIException;

public class MQ_MON_TABLEService {
	/**
	 * 添加远程监控
	 * @throws MQServiceException 
	 */
	public boolean addMon(MQ_MON_TABLE mon) throws MQServiceException {
		try {
			DBUtil sdbutil = new DBUtil();
			// The next value of the SEQ_MQ_SERVER sequence is read from dual as a string and
			// parsed, so the key is fixed before the insert runs.
			String sql = "select SEQ_MQ_SERVER.NEXTVAL from dual";
			sdbutil.executeSelect("mq",sql);
			int id = Integer.parseInt(sdbutil.getString(0,0));
			PreparedDBUtil dbutil = new PreparedDBUtil();
			String insertsql = "insert into MQ_MON_TABLE  (MONITOR_ID, MQ_MONITOR_IP, MQ_MONITOR_PORT, MQ_JMXMON_PORT, MQ_TCP_PORT, MQ_USER,MQ_PASSWORD,MONITOR_NAME) values  (?, ?, ?, ?, ?, ?,?,?)";
			dbutil.preparedInsert("mq",insertsql);
			dbutil.setInt(1, id);
			dbutil.setString(2, mon.getMQ_MONITOR_IP());
			dbutil.setString(3, mon.getMQ_MONITOR_PORT());
			dbutil.setString(4, mon.getMQ_JMXMON_PORT());
			dbutil.setString(5, mon.getMQ_TCP_PORT());
			dbutil.setString(6, mon.getMQ_USER());
			dbutil.setString(7, mon.getMQ_PASSWORD());
			dbutil.setString(8, mon.getMONITOR_NAME());  
			dbutil.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException(e);
		}
		return true;
		
	}
	
	public ListInfo queryMon(int offset,int maxPagesize) {
		ListInfo listInfo = new ListInfo();
		List<MQ_MON_TABLE> datas = new ArrayList<MQ_MON_TABLE>();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from MQ_MON_TABLE");
		try {
			DBUtil db = new DBUtil();
			datas = db.executeSelectForList("mq", sql.toString(), offset, maxPagesize, MQ_MON_TABLE.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return listInfo;
	}
	
	public ListInfo queryMon() {
		ListInfo listInfo = new ListInfo();
		List<MQ_MON_TABLE> datas = new ArrayList<MQ_MON_TABLE>();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from MQ_MON_TABLE");
		try {
			DBUtil db = new DBUtil();
			datas = db.executeSelectForList("mq", sql.toString(),MQ_MON_TABLE.class);
			listInfo.setDatas(datas);
			listInfo.setTotalSize(db.getTotalSize());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return listInfo;
	}
	

	public boolean delMon(String MONITOR_ID) throws MQServiceException{
		if (MONITOR_ID == null) {
			return true;
		}
		// MONITOR_ID 为逗号分隔的多个监控ID，逐个绑定参数
		String[] ids = MONITOR_ID.split(",");
		StringBuffer sql = new StringBuffer("delete from MQ_MON_TABLE where MONITOR_ID in (");
		for (int i = 0; i < ids.length; i++) {
			sql.append(i == 0 ? "?" : ",?");
		}
		sql.append(")");
		try {
			PreparedDBUtil db = new PreparedDBUtil();
			db.preparedDelete("mq", sql.toString());
			for (int i = 0; i < ids.length; i++) {
				db.setString(i + 1, ids[i].trim());
			}
			db.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException(e);
		}
		return true;
	}
	

	
	public MQ_MON_TABLE getMQ_MON_TABLEById(String id){
		PreparedDBUtil db = new PreparedDBUtil();
		MQ_MON_TABLE base = new MQ_MON_TABLE();
		String sql = "select * from MQ_MON_TABLE where MONITOR_ID = ?";
		try {
			db.preparedSelect("mq", sql);
			db.setString(1, id);
			// base starts as an empty bean and is replaced by whatever executePreparedForObject
			// returns; after a SQLException the empty bean is returned rather than null.
			base = db.executePreparedForObject(MQ_MON_TABLE.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return base;
	}
	
	public boolean updateMon(MQ_MON_TABLE mon) throws MQServiceException{
		
		PreparedDBUtil dbutil = new PreparedDBUtil();
		StringBuffer updatesql = new StringBuffer()
				.append("update MQ_MON_TABLE")
				.append(" set MQ_MONITOR_IP = ?,")
				.append(" MQ_MONITOR_PORT = ?,")
				.append(" MQ_JMXMON_PORT = ?,")
				.append(" MQ_TCP_PORT = ?,")
				.append(" MQ_USER = ?,")
				.append(" MQ_PASSWORD = ?,")
				.append(" MONITOR_NAME = ?")
				.append(" where MONITOR_ID = ?");
		try {  
			dbutil.preparedUpdate("mq", updatesql.toString());  
			dbutil.setString(1, mon.getMQ_MONITOR_IP());
			dbutil.setString(2, mon.getMQ_MONITOR_PORT());
			dbutil.setString(3, mon.getMQ_JMXMON_PORT());
			dbutil.setString(4, mon.getMQ_TCP_PORT());
			dbutil.setString(5, mon.getMQ_USER());
			dbutil.setString(6, mon.getMQ_PASSWORD());
			dbutil.setString(7, mon.getMONITOR_NAME());
			dbutil.setInt(8, mon.getMONITOR_ID());
			dbutil.executePrepared();
		} catch (Exception e) {
			e.printStackTrace();
			throw new MQServiceException(e);
		} 
		return true;
	}
	
	public  String checkMQServerState(String id){
		StringBuffer sb = new StringBuffer();
		// Null or empty input returns null; otherwise the result is an empty string when no
		// message was added.
		if(id==null||"".equals(id)){
			return null;
		}
		String [] monitorIds = id.split(",");
		for(int i=0;i<monitorIds.length;i++){
			MQ_MON_TABLE table = getMQ_MON_TABLEById(monitorIds[i]);
			// a monitor row that no longer exists has no server to report
			if(table == null){
				continue;
			}
			// Example: ip a and port p give "(a:p)/" followed by
			// RpcnameProperties.MQ_MONITORSERVICE.
			String rcpaddr  = "("+table.getMQ_MONITOR_IP()+":"+table.getMQ_MONITOR_PORT()+")/"+RpcnameProperties.MQ_MONITORSERVICE;
			try {
				//根据远程IP和RPC端口获取监控服务
				RPCMonitor rpcMonitor = MQUtil.getRPCService(rcpaddr, RPCMonitor.class);
				boolean state = rpcMonitor.testMQServerByName(table.getMONITOR_NAME());
				if(state){
					// The message says MQ server [name] is running and cannot be deleted. The \\n
					// in the source is an escaped backslash followed by n, so entries are
					// separated by those two characters rather than a line break.
					sb.append("MQ服务器[").append(table.getMONITOR_NAME()).append("]为启动状态不能删除！\\n");
				}
			} catch (SPIException e) {
				// An SPIException from getting the service or from the test call adds its message
				// to the result; other exceptions are only printed, so that monitor contributes
				// nothing.
				sb.append(e.getMessage());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * 查询远程MQserver
	 * @param param
	 * @param offset
	 * @param maxPagesize
	 */
	public ListInfo queryRemoteMQserver(Map param,int offset,int maxPagesize) {
		DBUtil db = new DBUtil();
		//本地服务器的IP
		List localips = MQUtil.getIps();
		// Turns the local IP list into a quoted SQL list, so a and b become 'a','b'; both queries
		// exclude these IPs, which leaves only brokers on other hosts.
		StringBuffer quotedLocalIps = new StringBuffer();
		for (int i = 0; i < localips.size(); i++) {
			quotedLocalIps.append("'");
			quotedLocalIps.append(localips.get(i));
			quotedLocalIps.append("'");
			if(i != localips.size()-1){
				quotedLocalIps.append(",");
			}
		}
		// Joins each broker to its tcp connectors, so a broker with two tcp connectors yields two
		// rows, each carrying CONNECTOR_URI and con_protocol.
		StringBuffer sql1 = new StringBuffer()
		.append("SELECT a.BROKER_NAME,a.SERVER_IP,a.JMX_PORT,b.CONNECTOR_URI, b.con_protocol ")
		.append("FROM mq_broker a, mq_connectors b ") 
		.append("WHERE a.server_ip not in (").append(quotedLocalIps.toString()).append(") ")
				.append("AND a.broker_id = b.broker_id ")
				.append("AND b.con_protocol = 'tcp'");
		// MINUS keeps the remote brokers that have no tcp connector; their rows lack the connector
		// columns.
		StringBuffer sql2 = new StringBuffer()
				.append("select a.BROKER_NAME,a.SERVER_IP,a.JMX_PORT ")
				.append("FROM mq_broker a ")
				.append("WHERE a.server_ip not in (").append(quotedLocalIps.toString()).append(") ")
				.append("minus ")  
				.append("SELECT a.BROKER_NAME,a.SERVER_IP,a.JMX_PORT ")  
				.append("FROM mq_broker a, mq_connectors b ")
				.append("WHERE a.server_ip not in (").append(quotedLocalIps.toString()).append(") ")
				.append("AND a.broker_id = b.broker_id AND b.con_protocol = 'tcp'");
		// 有tcp连接器的远程服务器在前，其余的在后
		List rows = new ArrayList();
		try {
			rows.addAll(db.executeSelectForList("mq", sql1.toString(), HashMap.class));
			rows.addAll(db.executeSelectForList("mq", sql2.toString(), HashMap.class));
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		ListInfo listInfo = new ListInfo();
		// Paging happens in memory over the combined list. For example, offset 10 and page size 10
		// on 15 rows take rows 10 to 14, and an offset past the end gives an empty page. The
		// ArrayList copy detaches the page from rows.
		listInfo.setDatas(new ArrayList(rows.subList(Math.min(offset, rows.size()), Math.min(offset + maxPagesize, rows.size()))));
		listInfo.setTotalSize(rows.size());
		return listInfo;
	}
}
