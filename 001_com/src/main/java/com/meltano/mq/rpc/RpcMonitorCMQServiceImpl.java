/*
 * Backs broker monitoring calls. It probes, starts and stops a broker and its Camel side by name
 * through MQHelperFactory, and reads LocalBean records from the injected BrokerServerService. It
 * keeps per-broker WrapBrokerFacadeSupport wrappers in WrapBrokerFacadeSupportFactory, and reads
 * or deletes rows of the schedule, segment-cache, properties and host-info tables through
 * SQLExecutor. setService must run before any call that reads LocalBeans. The database methods
 * print an SQLException and then return null or simply return.
 */
package com.meltano.mq.rpc;

import com.meltano.activemq.BrokerFacadeException;
import com.meltano.activemq.LocalBean;
import com.meltano.activemq.WrapBrokerFacadeSupport;
import com.meltano.activemq.WrapBrokerFacadeSupportFactory;
import com.meltano.activemq.bean.CimHostInfo;
import com.meltano.activemq.bean.MQHugemessageSchedule;
import com.meltano.activemq.bean.MQProperties;
import com.meltano.activemq.bean.MQSegmentRecvCache;
import com.meltano.activemq.rpc.AbstractRpcMonitorMQService;
import com.meltano.mq.MQHelperFactory;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.BrokerServerService;
import com.frameworkset.common.poolman.SQLExecutor;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

public class RpcMonitorCMQServiceImpl extends AbstractRpcMonitorMQService {
	
	/**
	 * Source of LocalBean records; stays null until setService is called.
	 */
	private BrokerServerService service;
	
	public RpcMonitorCMQServiceImpl() {
		super();
	}

	/**
	 * Counts the broker as started only when the probe returns without throwing; a null name or
	 * any exception from the probe yields false.
	 */
	public boolean isStarted(String brokerName) throws BrokerFacadeException {
		if(brokerName != null){
			try {
				MQHelperFactory.testMQServerByName(brokerName);
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
	 
	/**
	 * A null name is ignored; anything the start call throws reaches the caller unwrapped.
	 */
	public void start(String brokerName) throws BrokerFacadeException {
		if(brokerName != null)
			MQHelperFactory.startMQServerByName( brokerName);
	}
	 
	public void stop(String brokerName) throws BrokerFacadeException {
		if(brokerName != null){
			try {
				// The server is stopped before its wrapper is unbound; if stopping throws, the
				// unbind is skipped and the cause is rethrown as BrokerFacadeException.
				MQHelperFactory.stopMQServerByName(brokerName);
				//删除代理服务器类
				removeWrapBrokerFacadeSupport(brokerName);
	
			} catch (Exception e) {
				throw new BrokerFacadeException(e);
			}
		}
	}

	 
	public LocalBean getLocalBeanByBrokerName(String brokerName)
			throws BrokerFacadeException {
		try {
			return service.getLocalBeanByName(brokerName);
		} catch (MQServiceException e) {
			throw new BrokerFacadeException(e);
		}
	}
	 
	public List<LocalBean> getLocalBeans() throws BrokerFacadeException {
			try {
				return service.getLocalBeans();
			} catch (MQServiceException e) {
				throw new BrokerFacadeException(e);
			}
	}

	public void setService(BrokerServerService service) {
		this.service = service;
	}

	 
	/**
	 * Reuses the wrapper bound for this broker if the local lookup succeeds; if the lookup throws,
	 * binds a new one built from the broker's LocalBean, and any failure of that fallback is
	 * rethrown wrapped in a BrokerFacadeException.
	 */
	public WrapBrokerFacadeSupport getWrapBrokerFacadeSupport(String brokerName)
			throws BrokerFacadeException {
		try {
			WrapBrokerFacadeSupport instance = null;
			try {
				instance = WrapBrokerFacadeSupportFactory.localLookup(brokerName);
			} catch (Exception e) {
				instance = WrapBrokerFacadeSupportFactory.bind(service.getLocalBeanByName(brokerName));
			}
			return instance;
		} catch (MQServiceException e) {
			throw new BrokerFacadeException(e);
		} catch (BrokerFacadeException e) {
			throw new BrokerFacadeException(e);
		} catch (Exception e) {
			throw new BrokerFacadeException(e);
		} 
	}

	 
	public void removeWrapBrokerFacadeSupport(String brokerName)
			throws BrokerFacadeException {
 
		WrapBrokerFacadeSupportFactory.unbind(brokerName);
	}

	 
	/**
	 * Updates each bean from getLocalBeans in place with a fresh probe result, and attaches
	 * collected data only when isCollectData is true and that bean's probe succeeded; e.g. of two
	 * beans where only the second answers, only the second gets started=true and data.
	 */
	public List<LocalBean> getLocalBeans(boolean isCollectData)
			throws BrokerFacadeException {
		List<LocalBean> localBeans = getLocalBeans();
		boolean isStarted = false;
		for(LocalBean localBean : localBeans){
			isStarted = isStarted(localBean.getRegisterName());
			localBean.setStarted(isStarted);
			
			if(isCollectData && isStarted){
				localBean.setCollectDataBean(getCollectDataBean(localBean.getRegisterName()));
			}
		}
		return localBeans;
	}

	/**
	 * Unlike isStarted there is no null check; the probe's exception message is printed and false
	 * returned.
	 */
	@Override
	public boolean isCamelStarted(String brokerName)
			throws BrokerFacadeException {
		try {
			MQHelperFactory.testMQServerCamelByName(brokerName);
			return true;
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return false;
	}

	@Override
	public void startCamel(String brokerName) throws BrokerFacadeException {
		MQHelperFactory.startMQServerCamelByName( brokerName);
	}

	@Override
	public void stopCamel(String brokerName) throws BrokerFacadeException {
		MQHelperFactory.stopMQServerCamelByName(brokerName);
	}

	/**
	 * Deletes every property row of the task; an SQL failure is only printed, so the call still
	 * returns normally.
	 */
	@Override
	public void dropMQProperties(int taskId) throws BrokerFacadeException {
		String sql = "delete from mq_properties where TASK_ID=?";
		try {
			SQLExecutor.delete(sql, new Object[] {taskId});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dropMQSegmentRecvCache(String scheduleid)
			throws BrokerFacadeException {
		String sql = "delete from mq_segment_recv_cache where SCHEDULEID=?";
		try {
			SQLExecutor.delete(sql, new Object[] {scheduleid});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	@Override
	public List<MQProperties> getListMQProperties(int taskId)
			throws BrokerFacadeException {
		String sql = "select * from mq_properties where TASK_ID=?";
		List<MQProperties> list = null;
		try {
			list = SQLExecutor.queryList(MQProperties.class,sql,new Object[] {taskId});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public List<MQSegmentRecvCache> getListMQSegmentRecvCache(String scheduleId)
			throws BrokerFacadeException {
		// OFFSET is double-quoted so the database reads it as a column name rather than the SQL
		// keyword.
		String sql = "select SEGMENT_ID,\"OFFSET\",FILENAME,SCHEDULEID,"
				+"FILESIZE,SEGMENTSIZE,REG_DATE,SEND_DESTINCTION"
			+" from mq_segment_recv_cache where SCHEDULEID=?";
		List<MQSegmentRecvCache> list = null;
		try {
			list = SQLExecutor.queryList(MQSegmentRecvCache.class,sql,new Object[] {scheduleId});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one SQL template whose #if blocks are tested against the properties of mqh, then
	 * fetches pagesize rows from offset; null is returned if the query fails.
	 */
	@Override
	public ListInfo  getListMQHugemessageSchedule(
			String sortKey, boolean desc, long offset, int pagesize,
			Timestamp startDate, Timestamp endDate, String tasktype,
			String filename, String finished) throws BrokerFacadeException {
		StringBuffer sql = new StringBuffer();
		MQHugemessageSchedule mqh = new MQHugemessageSchedule();
		mqh.setEnddate(endDate);
		mqh.setStartdate(startDate);
		// A null or blank task type becomes -1, which the tasktype block below treats as no
		// filter; "3" filters on tasktype 3, and non-numeric text throws NumberFormatException.
		if(tasktype != null && !tasktype.trim().equals(""))
			mqh.setTasktype(Integer.parseInt(tasktype));
		else mqh.setTasktype(-1);
		mqh.setFinished(finished);
		mqh.setSortKey(sortKey);
		mqh.setDesc(desc);
		// The name is upper-cased and wrapped in % to match anywhere in upper(file_path), so "log"
		// becomes %LOG% and matches app.LOG.txt; null or empty leaves file_path unset, so no file
		// filter is added.
		if(filename != null && !filename.equals("")){
			filename = filename.toUpperCase();
			mqh.setFile_path("%" + filename + "%");
		}
		ListInfo listInfo = null;
		// The constant 1=1 lets every optional condition that follows begin with and.
		sql.append("select * from mq_hugemessage_schedule where 1=1 ");
		sql.append("#if($file_path && !$file_path.equals(\"\"))")
			.append("and upper(file_path) like #[file_path]")
			.append("#end");
		sql.append("#if($finished && !$finished.equals(\"\"))")
		.append(" and finished = #[finished]")
		.append("#end");
		sql.append("#if($tasktype && $tasktype != -1)")
			.append(" and tasktype = #[tasktype]")
			.append("#end");
		// The date range applies only when both dates are given; with just one of them no date
		// condition is added.
		sql.append("#if(($startdate && !$startdate.equals(\"\"))&&($enddate && !$enddate.equals(\"\")))")
			.append(" and reg_date between #[startdate] and #[enddate]")
			.append("#end");
		// Sorting by reg_date or file_path puts the $desc value after the column; any other key,
		// or none, sorts by reg_date descending.
		sql.append("#if($sortKey && $sortKey.equals(\"reg_date\"))")
			.append("order by reg_date $desc ")
		.append("#elseif($sortKey && $sortKey.equals(\"file_path\"))")
			.append(" order by file_path $desc ")
		.append("#else")
			.append(" order by reg_date desc")
		.append("#end");
		try {
			listInfo = SQLExecutor.queryListInfoBean(MQHugemessageSchedule.class, sql.toString(), offset, pagesize, mqh);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listInfo;
	}
	@Override
	public CimHostInfo getMQCimHostInfo(String url)
			throws BrokerFacadeException {
		String sql = " select * from cim_hostinfo where MACHINE_URL = ?";
		CimHostInfo cimHostInfo = null;
		try {
			cimHostInfo = SQLExecutor.queryObject(CimHostInfo.class, sql,new Object[] {url});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cimHostInfo;
	}

	@Override
	public void dropMQTask(int id) throws BrokerFacadeException {
		String sql = "delete from mq_hugemessage_schedule where TASK_ID=?";
		try {
			SQLExecutor.delete(sql, new Object[] {id});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public MQHugemessageSchedule getMQHugemessageScheduleByIdAndTaskType(
			String scheduleId,int taskType) throws BrokerFacadeException {
		String sql = "select * from mq_hugemessage_schedule where SCHEDULE_ID =? and TASKTYPE = ?";
		MQHugemessageSchedule mqh = null;
		try {
			mqh = SQLExecutor.queryObject(MQHugemessageSchedule.class,sql, new Object[] {scheduleId,taskType});
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return mqh;
	}

}
