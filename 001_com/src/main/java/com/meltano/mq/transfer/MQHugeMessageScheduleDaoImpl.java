/*
 * The public lookups and updates build a WHERE text and a parameter list. sendTask or receiveTask
 * starts the text with the task-type condition, and and(..) adds the other conditions. find runs a
 * select and loads each task's headers on the same connection. update runs an UPDATE, on the
 * caller's connection when one is given. insert writes the task row and its header rows inside one
 * TransactionManager. In every case the params list must hold the values in the same order as the
 * '?' marks in the final SQL, and bind sets them at positions 1, 2, 3 and so on.
 */
package com.meltano.mq.transfer;

import com.meltano.mq.MQServiceException;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.orm.transaction.TransactionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.frameworkset.mq.HeaderProperty;

/**
 * Big-file task rows (mq_hugemessage_schedule) and their message properties (mq_properties), on
 * datasource "kettle". Send rows have tasktype 0, receive rows tasktype 1. task_id comes from the
 * sequence SEQ_MQ_HUGEMESSAGE_SCHEDULE. A null machine or business id matches only rows where that
 * column is null.
 */
public class MQHugeMessageScheduleDaoImpl
{
	public static final String DBNAME = "kettle";
	public static final int TASKTYPE_SEND = 0;
	public static final int TASKTYPE_RECEIVE = 1;
	/**
	 * Used both as the insert column list and as the select list in find, so its order must match
	 * insert's parameter positions 1 to 15 and the names that find reads.
	 */
	private static final String COLUMNS = "TASK_ID,SCHEDULE_ID,TASKTYPE,DEST_NAME,FILE_PATH,FILA_NAME,FILE_SIZE,"
			+ "SEGMENT_SIZE,STATES,FINISHED,ISBROKE,USEPARREL,MACHINE_UUID,BUSSINESS_ID,REG_DATE";

	public MQHugeMessageScheduleDaoImpl()
	{
	}

	/**
	 * Writes the task and every header (listheaders, plus map entries not in the list) in one
	 * transaction, then sets task_id and reg_date on the bean.
	 */
	public void insert(MQHugeMessageSchedule task) throws MQServiceException
	{
		// begin is called first and release runs in finally, so the transaction is released
		// whether the commit happened or an exception ended the method.
		TransactionManager tm = new TransactionManager();
		try {
			tm.begin();
			DBUtil db = new DBUtil();
			// The next id is read as text from the first cell and parsed. A value outside the int
			// range makes parseInt throw, and the catch below wraps that like any other failure.
			db.executeSelect(DBNAME, "select SEQ_MQ_HUGEMESSAGE_SCHEDULE.NEXTVAL from dual");
			int task_id = Integer.parseInt(db.getString(0, 0));
			// The chosen date is kept in a local variable so that the stored value and the one set
			// back on the bean are the same.
			Date reg_date = task.getReg_date() != null ? task.getReg_date() : new Date();
			PreparedDBUtil pd = new PreparedDBUtil();
			pd.preparedInsert(DBNAME, "insert into mq_hugemessage_schedule(" + COLUMNS
					+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pd.setInt(1, task_id);
			pd.setString(2, task.getSchedule_id());
			pd.setInt(3, task.getTasktype());
			pd.setString(4, task.getDest_name());
			pd.setString(5, task.getFile_path());
			pd.setString(6, task.getFila_name());
			pd.setLong(7, task.getFile_size());
			pd.setInt(8, task.getSegment_size());
			pd.setString(9, task.getStates());
			pd.setString(10, task.getFinished());
			pd.setInt(11, task.getISBROKE());
			pd.setInt(12, task.getUSEPARREL());
			pd.setString(13, task.getMACHINE_UUID());
			pd.setString(14, task.getBUSSINESS_ID());
			pd.setTimestamp(15, new Timestamp(reg_date.getTime()));
			pd.executePrepared();

			// Works on a copy, so the bean's own list is not changed. List entries keep their
			// order and map values not already in the list, as judged by HeaderProperty.equals,
			// come after them. For example, listheaders [a, b] with map values {a, c} give [a, b,
			// c], stored with pro_id 0, 1 and 2.
			List<HeaderProperty> headers = new ArrayList<HeaderProperty>(task.getListheaders());
			for (HeaderProperty p : task.getHeaders().values())
				if (!headers.contains(p))
					headers.add(p);
			for (int i = 0; i < headers.size(); i++)
				insertHeader(task_id, i, headers.get(i));
			tm.commit();
			// Set only after the commit, so a failed insert leaves the bean's task_id and reg_date
			// as they were.
			task.setTask_id(task_id);
			task.setReg_date(reg_date);
		} catch (Exception e) {
			throw new MQServiceException("保存任务[" + task.getSchedule_id() + "]失败:" + e.getMessage(), e);
		} finally {
			tm.release();
		}
	}

	/**
	 * Uses bboss's own statement for the header's type (HeaderProperty.getInsertSQL): booleans go
	 * to value_boolean as 1/0, int/long/short/double/float to value_number, objects serialized to
	 * the value_object BLOB, bytes to value_byte, anything else to string_value.
	 */
	private void insertHeader(int task_id, int pro_id, HeaderProperty p) throws Exception
	{
		// Parameters 1 to 3 and 5 are the same for every type. Only parameter 4, the value,
		// changes with the header type.
		PreparedDBUtil pd = new PreparedDBUtil();
		pd.preparedInsert(DBNAME, p.getInsertSQL());
		pd.setInt(1, task_id);
		pd.setString(2, p.getPRO_NAME());
		pd.setString(3, p.getPRO_TYPE());
		// The first type check that matches wins. Int, long and short all go through setLong, and
		// float is widened to double, so loadHeaders narrows them back with casts.
		if (p.isString())
			pd.setString(4, p.getVALUE_string());
		else if (p.isBoolean())
			pd.setInt(4, p.isVALUE_BOOLEAN() ? 1 : 0);
		else if (p.isInteger())
			pd.setLong(4, p.getVALUE_int());
		else if (p.isLong())
			pd.setLong(4, p.getVALUE_long());
		else if (p.isShort())
			pd.setLong(4, p.getVALUE_short());
		else if (p.isDouble())
			pd.setDouble(4, p.getVALUE_double());
		else if (p.isFloat())
			pd.setDouble(4, p.getVALUE_float());
		else if (p.isObject()) {
			// A null object is stored as a SQL NULL BLOB, and loadHeaders turns a null or empty
			// BLOB back into null.
			if (p.getVALUE_OBJECT() == null)
				pd.setNull(4, Types.BLOB);
			else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Uses Java serialization. A value that is not Serializable makes writeObject
				// throw, which fails the whole insert transaction.
				ObjectOutputStream oout = new ObjectOutputStream(out);
				oout.writeObject(p.getVALUE_OBJECT());
				// Closing flushes the object stream, so toByteArray below returns the complete
				// serialized bytes.
				oout.close();
				pd.setBlob(4, out.toByteArray());
			}
		}
		else if (p.isByte())
			pd.setInt(4, p.getVALUE_byte());
		else
			pd.setString(4, p.getVALUE_string());
		pd.setInt(5, pro_id);
		pd.executePrepared();
	}

	/**
	 * Reads the headers of a task back in insertion order, through bean.addHeader.
	 */
	private void loadHeaders(MQHugeMessageSchedule task, Connection con) throws Exception
	{
		// Runs on the connection passed in by find, so no extra connection is opened for each
		// task.
		PreparedDBUtil pd = new PreparedDBUtil();
		pd.preparedSelect(DBNAME, "select PRO_ID,PRO_NAME,PRO_TYPE,STRING_VALUE,VALUE_BOOLEAN,VALUE_NUMBER,"
				+ "VALUE_OBJECT,VALUE_BYTE from mq_properties where TASK_ID = ? order by PRO_ID");
		pd.setInt(1, task.getTask_id());
		pd.executePrepared(con);
		for (int i = 0; i < pd.size(); i++) {
			HeaderProperty p = new HeaderProperty();
			p.setTask_id(task.getTask_id());
			p.setSCHEDULE_ID(task.getSchedule_id());
			p.setPro_id(pd.getInt(i, "PRO_ID"));
			p.setPRO_NAME(pd.getString(i, "PRO_NAME", null));
			p.setPRO_TYPE(pd.getString(i, "PRO_TYPE", null));
			// Mirrors insertHeader's type order, so each value is read from the same column it was
			// written to.
			if (p.isString())
				p.setVALUE_string(pd.getString(i, "STRING_VALUE", null));
			else if (p.isBoolean())
				p.setVALUE_BOOLEAN(pd.getInt(i, "VALUE_BOOLEAN") == 1);
			else if (p.isInteger())
				p.setVALUE_int(pd.getInt(i, "VALUE_NUMBER"));
			else if (p.isLong())
				p.setVALUE_long(pd.getLong(i, "VALUE_NUMBER"));
			else if (p.isShort())
				p.setVALUE_short((short) pd.getInt(i, "VALUE_NUMBER"));
			else if (p.isDouble())
				p.setVALUE_double(pd.getDouble(i, "VALUE_NUMBER"));
			else if (p.isFloat())
				p.setVALUE_float((float) pd.getDouble(i, "VALUE_NUMBER"));
			else if (p.isObject()) {
				byte[] bytes = pd.getByteArray(i, "VALUE_OBJECT");
				Object value = null;
				// An empty BLOB is treated the same as a null one and gives a null value instead
				// of a stream error.
				if (bytes != null && bytes.length > 0) {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
					try {
						value = in.readObject();
					} finally {
						in.close();
					}
				}
				p.setVALUE_OBJECT(value);
			}
			else if (p.isByte())
				p.setVALUE_byte((byte) pd.getInt(i, "VALUE_BYTE"));
			else
				p.setVALUE_string(pd.getString(i, "STRING_VALUE", null));
			task.addHeader(p);
		}
	}

	/**
	 * Appends "and column = ?" (or "is null" for a null value) and collects the value.
	 */
	private static void and(StringBuilder where, List<Object> params, String column, Object value)
	{
		// A null value adds no '?' and no parameter, which keeps the count of marks equal to
		// params.size().
		if (value == null)
			where.append(" and ").append(column).append(" is null");
		else {
			where.append(" and ").append(column).append(" = ?");
			params.add(value);
		}
	}

	/**
	 * Each parameter must be an Integer or a String. Any other type fails the String cast.
	 */
	private static void bind(PreparedDBUtil pd, List<Object> params) throws SQLException
	{
		for (int i = 0; i < params.size(); i++) {
			Object v = params.get(i);
			if (v instanceof Integer)
				pd.setInt(i + 1, (Integer) v);
			else
				pd.setString(i + 1, (String) v);
		}
	}

	/**
	 * Runs the statement on con when one is passed, else on a connection of its own.
	 */
	static void execute(PreparedDBUtil pd, Connection con) throws SQLException
	{
		if (con != null)
			pd.executePrepared(con);
		else
			pd.executePrepared();
	}

	/**
	 * Selects tasks on one connection of its own and fills each with its headers. where starts
	 * with a condition, further ones come from and(..).
	 */
	private List<MQHugeMessageSchedule> find(StringBuilder where, List<Object> params, String orderby)
			throws MQServiceException
	{
		// One connection serves the task select and the header select for every row, and it is
		// closed in finally.
		Connection con = null;
		try {
			con = DBUtil.getConection(DBNAME);
			PreparedDBUtil pd = new PreparedDBUtil();
			// where and orderby are pasted into the SQL as they are. Only the values in params are
			// bound.
			pd.preparedSelect(DBNAME, "select " + COLUMNS + " from mq_hugemessage_schedule where " + where
					+ " order by " + orderby);
			bind(pd, params);
			pd.executePrepared(con);
			List<MQHugeMessageSchedule> tasks = new ArrayList<MQHugeMessageSchedule>();
			for (int i = 0; i < pd.size(); i++) {
				MQHugeMessageSchedule task = new MQHugeMessageSchedule();
				task.setTask_id(pd.getInt(i, "TASK_ID"));
				task.setSchedule_id(pd.getString(i, "SCHEDULE_ID", null));
				task.setTasktype(pd.getInt(i, "TASKTYPE"));
				task.setDest_name(pd.getString(i, "DEST_NAME", null));
				task.setFile_path(pd.getString(i, "FILE_PATH", null));
				task.setFila_name(pd.getString(i, "FILA_NAME", null));
				task.setFile_size(pd.getLong(i, "FILE_SIZE"));
				task.setSegment_size(pd.getInt(i, "SEGMENT_SIZE"));
				task.setStates(pd.getString(i, "STATES", null));
				task.setFinished(pd.getString(i, "FINISHED", null));
				task.setISBROKE(pd.getInt(i, "ISBROKE"));
				task.setUSEPARREL(pd.getInt(i, "USEPARREL"));
				task.setMACHINE_UUID(pd.getString(i, "MACHINE_UUID", null));
				task.setBUSSINESS_ID(pd.getString(i, "BUSSINESS_ID", null));
				Timestamp reg_date = pd.getTimestamp(i, "REG_DATE");
				// Copied into a plain Date. A null column stays null instead of throwing.
				task.setReg_date(reg_date == null ? null : new Date(reg_date.getTime()));
				loadHeaders(task, con);
				tasks.add(task);
			}
			return tasks;
		} catch (Exception e) {
			// Any failure, from SQL, header deserialization or anything else, is reported as one
			// MQServiceException.
			throw new MQServiceException("查询任务失败:" + e.getMessage(), e);
		} finally {
			try {
				if (con != null)
					con.close();
			} catch (Exception e) {
				// A close failure is only printed, so it neither hides the result nor replaces an
				// exception already thrown.
				e.printStackTrace();
			}
		}
	}

	private MQHugeMessageSchedule first(List<MQHugeMessageSchedule> tasks)
	{
		// Which task comes first depends entirely on the orderby passed to find.
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	/**
	 * The '?' marks in set come before those in where, so callers put the SET values into params
	 * before starting the WHERE text. Only SQLException is wrapped here.
	 */
	private void update(String set, List<Object> params, StringBuilder where, Connection con)
			throws MQServiceException
	{
		try {
			PreparedDBUtil pd = new PreparedDBUtil();
			pd.preparedUpdate(DBNAME, "update mq_hugemessage_schedule set " + set + " where " + where);
			bind(pd, params);
			execute(pd, con);
		} catch (SQLException e) {
			throw new MQServiceException("更新任务状态失败:" + e.getMessage(), e);
		}
	}

	/**
	 * Matches every task type except receive, so rows with tasktype 0 and any other value other
	 * than 1 count as send tasks. The returned text already holds its first condition, ready for
	 * and(..).
	 */
	private static StringBuilder sendTask(List<Object> params)
	{
		params.add(TASKTYPE_RECEIVE);
		return new StringBuilder("TASKTYPE <> ?");
	}

	private static StringBuilder receiveTask(List<Object> params)
	{
		params.add(TASKTYPE_RECEIVE);
		return new StringBuilder("TASKTYPE = ?");
	}

	/**
	 * The parameter order follows the SQL: states, finished, the task type, the schedule id, then
	 * the machine id. For example, ("1100", "0", "s", null) gives "STATES = ?,FINISHED = ? where
	 * TASKTYPE <> ? and SCHEDULE_ID = ? and MACHINE_UUID is null" with params ["1100", "0", 1,
	 * "s"]. Every row that matches is updated.
	 */
	public void updateSendstates(String states, String finished, String scheduleId, String machineId,
			Connection con) throws MQServiceException
	{
		List<Object> params = new ArrayList<Object>();
		params.add(states);
		params.add(finished);
		StringBuilder where = sendTask(params);
		and(where, params, "SCHEDULE_ID", scheduleId);
		and(where, params, "MACHINE_UUID", machineId);
		update("STATES = ?,FINISHED = ?", params, where, con);
	}

	/**
	 * Sets only FINISHED to "1" and leaves STATES as it is.
	 */
	public void finishedSendTask(String scheduleId, String machineId, Connection con)
			throws MQServiceException
	{
		List<Object> params = new ArrayList<Object>();
		params.add("1");
		StringBuilder where = sendTask(params);
		and(where, params, "SCHEDULE_ID", scheduleId);
		and(where, params, "MACHINE_UUID", machineId);
		update("FINISHED = ?", params, where, con);
	}

	/**
	 * Same layout as updateSendstates, with one more condition on BUSSINESS_ID.
	 */
	public void updateReceivestates(String states, String finished, String scheduleId, String machineId,
			String bussinessId, Connection con) throws MQServiceException
	{
		List<Object> params = new ArrayList<Object>();
		params.add(states);
		params.add(finished);
		StringBuilder where = receiveTask(params);
		and(where, params, "SCHEDULE_ID", scheduleId);
		and(where, params, "MACHINE_UUID", machineId);
		and(where, params, "BUSSINESS_ID", bussinessId);
		update("STATES = ?,FINISHED = ?", params, where, con);
	}

	/**
	 * The send task of this file to this destination on this machine: an unfinished one if there is
	 * one, else the newest; null when there is none.
	 */
	public MQHugeMessageSchedule getSendScheduleByFilePath(String filePath, String destName, String machineUuid)
			throws MQServiceException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = sendTask(params);
		and(where, params, "FILE_PATH", filePath);
		and(where, params, "DEST_NAME", destName);
		and(where, params, "MACHINE_UUID", machineUuid);
		// FINISHED sorts ascending, so "0" comes before "1". Among rows with the same value, the
		// newest reg_date wins, then the highest task_id.
		return first(find(where, params, "FINISHED,REG_DATE desc,TASK_ID desc"));
	}

	public MQHugeMessageSchedule getSendScheduleByScheduleID(String scheduleId) throws MQServiceException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = sendTask(params);
		and(where, params, "SCHEDULE_ID", scheduleId);
		// Returns the newest row for the schedule, whether finished or not.
		return first(find(where, params, "REG_DATE desc,TASK_ID desc"));
	}

	/**
	 * The newest receive task of this schedule and business, or null.
	 */
	public MQHugeMessageSchedule getReceiveScheduleByScheduleID(String scheduleId, String bussinessId)
			throws MQServiceException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = receiveTask(params);
		and(where, params, "SCHEDULE_ID", scheduleId);
		and(where, params, "BUSSINESS_ID", bussinessId);
		return first(find(where, params, "REG_DATE desc,TASK_ID desc"));
	}

	/**
	 * Unfinished resumable (ISBROKE = 1) send tasks of a machine, oldest first.
	 */
	public List<MQHugeMessageSchedule> getBrokeUnfinishedTaskByTimeOrder(String machineUuid)
			throws MQServiceException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = sendTask(params);
		and(where, params, "MACHINE_UUID", machineUuid);
		// ISBROKE is bound as an Integer and FINISHED as a String, matching the two branches in
		// bind.
		and(where, params, "ISBROKE", 1);
		and(where, params, "FINISHED", "0");
		return find(where, params, "REG_DATE,TASK_ID");
	}

	/**
	 * Unfinished receive tasks of a machine and business, oldest first.
	 */
	public List<MQHugeMessageSchedule> getReceiveUnfinishedTaskByTimeOrder(String machineUuid, String bussinessId)
			throws MQServiceException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuilder where = receiveTask(params);
		and(where, params, "MACHINE_UUID", machineUuid);
		and(where, params, "BUSSINESS_ID", bussinessId);
		and(where, params, "FINISHED", "0");
		// Oldest first because the order is ascending on reg_date, with task_id breaking ties.
		return find(where, params, "REG_DATE,TASK_ID");
	}

	/**
	 * True when both tables can be queried on "kettle".
	 */
	public boolean validate()
	{
		try {
			PreparedDBUtil pd = new PreparedDBUtil();
			pd.preparedSelect(DBNAME, "select count(*) from mq_hugemessage_schedule s, mq_properties p "
					+ "where s.TASK_ID = p.TASK_ID and s.TASK_ID = ?");
			// count(*) returns one row whether or not anything matches, so only a missing table or
			// column, or a connection error, makes this return false.
			pd.setInt(1, -1);
			pd.executePrepared();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
