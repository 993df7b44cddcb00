/*
 * Tracks a file transfer's progress as a char array with one entry per segment, starting as all
 * '0'. The values '0' and '2' mean unfinished and any other char means done. Senders and receivers
 * mark one position at a time. Each change is written through the shared DAO as the whole array in
 * string form, together with a finished flag. getStartPos gives the first unfinished segment for
 * resuming a transfer.
 */
package com.meltano.mq.transfer;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.transfer.exception.BrokeresumeException;

import java.sql.Connection;
import java.util.Arrays;

public class StatesManager
{

	/**
	 * All persistence goes through this one static DAO, using the Connection each caller passes
	 * in.
	 */
	public static MQHugeMessageScheduleDaoImpl dao = new MQHugeMessageScheduleDaoImpl();

	public StatesManager()
	{

	}

	/**
	 * Ceiling division: for 2500 bytes in 1024-byte segments, 2 full segments plus a remainder of
	 * 452 give 3.
	 */
	public static int getSegmentNum(long fileSize, long segmentSize)
	{
		int pre_segms = (int) (fileSize / segmentSize);
		int last_size = (int) (fileSize % segmentSize);
		if (last_size == 0)
			return pre_segms;
		return pre_segms + 1;

	}

	/**
	 * Maps a byte offset to a segment index; offset 2048 with 1024-byte segments gives 2.
	 */
	public static long getPosition(long offset, long segmentsize)
	{
		return offset / segmentsize;
	}

	public static char[] init(long fileSize, long segmentSize)// 发送端初始化某个任务的状态数组
			throws Exception
	{
		int size = 0;
		char[] states = null;
		// A zero file size or segment size throws before any division. Otherwise, for example,
		// 2500 and 1024 give "000".
		if ((fileSize != 0L) && (segmentSize != 0L))
		{
			size = getSegmentNum(fileSize, segmentSize);
			states = new char[size];
			Arrays.fill(states, '0');
		}
		else
		{
		    throw new Exception("Setting segmentSize before init");
		}

		return states;
	}

	public static boolean persistentSendStates(char[] states, int position,
			char handleflag, String schedule_id, String machineid, Connection con)
			throws MQServiceException
	{
		String finshed = "0";
		// The state is written and checked before the lock is taken; only the DAO update runs
		// synchronized on the array.
		states[position] = handleflag;
		finshed = isSuccess(states) ? "1" : "0";

		synchronized (states)
		{
			dao.updateSendstates(new String(states), finshed, schedule_id,
					machineid, con);
		}

		return finshed.equals("1");
	}

	public static boolean finishSendTask(String schedule_id, String machineid,
			Connection con) throws MQServiceException
	{
		dao.finishedSendTask(schedule_id, machineid, con);
		return true;
	}

	public static boolean persistentReceiveStates(char[] states, int position,
			char handleflag, String schedule_id, String machineid,
			String bussinessid, Connection con) throws MQServiceException
	{
		String finshed = "0";
		// Here the lock covers the write, the success check and the update together.
		synchronized (states)
		{
			states[position] = handleflag;
			finshed = isSuccess(states) ? "1" : "0";
			dao.updateReceivestates(new String(states), finshed, schedule_id,
					machineid, bussinessid, con);
		}
		return finshed.equals("1");
	}

	/**
	 * "data.tar.gz" with "42" gives "data.tar_42.gz", because only the last dot splits the name. A
	 * name without a dot, such as "readme", gives "readme42" with no underscore.
	 */
	public static String getFileName(String filename, String schedule_id)
	{
		StringBuffer name = new StringBuffer();
		int idx = filename.lastIndexOf('.');
		if (idx > -1)
		{
			name.append(filename.substring(0, idx)).append("_")
					.append(schedule_id).append(".")
					.append(filename.substring(idx + 1));
		}
		else
		{
			name.append(filename).append(schedule_id);
		}

		return name.toString();
	}

	/**
	 * An empty array has no unfinished entry, so it counts as success.
	 */
	public static boolean isSuccess(char[] newstates)
	{
		for (int size = newstates.length, i = 0; i < size; i++)
		{
			char t = newstates[i];
			if ((t == '0') || (t == '2'))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first index still '0' or '2', or -100 when every segment is done.
	 */
	public static int getStartPos(char[] states) throws BrokeresumeException
	{
		for (int i = 0; i < states.length; i++)
			if ((states[i] == '0') || (states[i] == '2'))
			{
				return i;
			}
		return -100;
	}

	public static MQHugeMessageSchedule getSendScheduleByFilePath(
			String filepath, String destinction,String machine_uuid) throws MQServiceException
	{
		MQHugeMessageSchedule task = dao.getSendScheduleByFilePath(filepath,
				destinction,machine_uuid);

		// A task the DAO does not find comes back as null.
		if (task == null)
			return null;

		return task;
	}

	public static MQHugeMessageSchedule getSendScheduleByScheduleID(
			String ScheduleID) throws MQServiceException
	{
		MQHugeMessageSchedule task = dao
				.getSendScheduleByScheduleID(ScheduleID);

		if (task == null)
			return null;

		return task;
	}

	public static MQHugeMessageSchedule getReceiveScheduleByScheduleID(
			String scheduleid, String bussinessid) throws MQServiceException
	{
		return dao.getReceiveScheduleByScheduleID(
				scheduleid, bussinessid);
	}

}
