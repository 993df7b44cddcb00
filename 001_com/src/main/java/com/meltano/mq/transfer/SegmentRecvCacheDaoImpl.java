package com.meltano.mq.transfer;

import com.meltano.mq.transfer.message.Segment;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * mq_segment_recv_cache on datasource "kettle". A row is one received segment (content in the
 * CONTENT BLOB), keyed by SEGMENT_ID and SEND_DESTINCTION; the receiver deletes it once the segment
 * has been merged, so rows left behind are what a resume has to process again.
 */
public class SegmentRecvCacheDaoImpl implements SegmentRecvCacheDao
{
	public static final String DBNAME = "kettle";

	public SegmentRecvCacheDaoImpl()
	{
	}

	private boolean exists(String segmentId, String sendDestination) throws SQLException
	{
		PreparedDBUtil pd = new PreparedDBUtil();
		pd.preparedSelect(DBNAME, "select count(*) from mq_segment_recv_cache where SEGMENT_ID = ? and SEND_DESTINCTION = ?");
		pd.setString(1, segmentId);
		pd.setString(2, sendDestination);
		pd.executePrepared();
		return pd.getInt(0, 0) > 0;
	}

	/**
	 * A segment already cached for the same destination makes the insert fail on the primary key
	 * and gives SegmentExistException.
	 */
	public void insert(Segment segment) throws SegmentExistException, SQLException
	{
		String segmentId = segment.getSegment_id();
		String dest = segment.getSEND_DESTINCTION();
		byte[] content = segment.getContent();
		if (content == null && segment.getTextcontent() != null)
			content = segment.getTextcontent().getBytes();
		Date reg_date = segment.getReg_date() != null ? segment.getReg_date() : new Date();
		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedInsert(DBNAME, "insert into mq_segment_recv_cache(SEGMENT_ID,SEND_DESTINCTION,SCHEDULEID,\"OFFSET\","
					+ "FILENAME,FILESIZE,SEGMENTSIZE,REG_DATE,CONTENT) values(?,?,?,?,?,?,?,?,?)");
			pd.setString(1, segmentId);
			pd.setString(2, dest);
			pd.setString(3, segment.getScheduleID());
			pd.setLong(4, segment.getOffset());
			pd.setString(5, segment.getFileName());
			pd.setLong(6, segment.getFileSize());
			pd.setLong(7, segment.getSegmentSize());
			pd.setTimestamp(8, new Timestamp(reg_date.getTime()));
			if (content == null)
				pd.setNull(9, java.sql.Types.BLOB);
			else
				pd.setBlob(9, content);
			pd.executePrepared();
		} catch (SQLException e) {
			if (exists(segmentId, dest))
				throw new SegmentExistException("segment[" + segmentId + "] from [" + dest + "] has been received.", e);
			throw e;
		}
	}

	public void delete(String segmentId, String sendDestination) throws SQLException
	{
		PreparedDBUtil pd = new PreparedDBUtil();
		pd.preparedDelete(DBNAME, "delete from mq_segment_recv_cache where SEGMENT_ID = ? and SEND_DESTINCTION = ?");
		pd.setString(1, segmentId);
		pd.setString(2, sendDestination);
		pd.executePrepared();
	}

	/**
	 * True when the table can be queried on "kettle".
	 */
	public boolean validate()
	{
		try {
			PreparedDBUtil pd = new PreparedDBUtil();
			pd.preparedSelect(DBNAME, "select count(*) from mq_segment_recv_cache where SEGMENT_ID = ?");
			pd.setString(1, "");
			pd.executePrepared();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The cached segments of a schedule, in offset order, without content (see getContent). Only
	 * those received from one of sends (each with "~" + clientId appended when clientId is set, as
	 * the receiver stores SEND_DESTINCTION) are returned; with no sends, all of the schedule.
	 */
	public List<Segment> getReceiveSegments(String scheduleId, String[] sends, String clientId, Connection con)
			throws SQLException
	{
		StringBuilder sql = new StringBuilder("select SEGMENT_ID,SEND_DESTINCTION,SCHEDULEID,\"OFFSET\",FILENAME,"
				+ "FILESIZE,SEGMENTSIZE,REG_DATE from mq_segment_recv_cache where SCHEDULEID = ?");
		boolean hasSends = sends != null && sends.length > 0;
		if (hasSends) {
			sql.append(" and SEND_DESTINCTION in (");
			for (int i = 0; i < sends.length; i++)
				sql.append(i == 0 ? "?" : ",?");
			sql.append(")");
		}
		sql.append(" order by \"OFFSET\",SEND_DESTINCTION");
		PreparedDBUtil pd = new PreparedDBUtil();
		pd.preparedSelect(DBNAME, sql.toString());
		pd.setString(1, scheduleId);
		if (hasSends) {
			String suffix = clientId != null && !clientId.equals("") ? "~" + clientId : "";
			for (int i = 0; i < sends.length; i++)
				pd.setString(i + 2, sends[i] + suffix);
		}
		MQHugeMessageScheduleDaoImpl.execute(pd, con);
		List<Segment> segments = new ArrayList<Segment>();
		for (int i = 0; i < pd.size(); i++) {
			Segment segment = new Segment();
			segment.setSegment_id(pd.getString(i, "SEGMENT_ID", null));
			segment.setSEND_DESTINCTION(pd.getString(i, "SEND_DESTINCTION", null));
			segment.setScheduleID(pd.getString(i, "SCHEDULEID", null));
			segment.setOffset(pd.getLong(i, "OFFSET"));
			segment.setFileName(pd.getString(i, "FILENAME", null));
			segment.setFileSize(pd.getLong(i, "FILESIZE"));
			segment.setSegmentSize(pd.getLong(i, "SEGMENTSIZE"));
			Timestamp reg_date = pd.getTimestamp(i, "REG_DATE");
			segment.setReg_date(reg_date == null ? null : new Date(reg_date.getTime()));
			segments.add(segment);
		}
		return segments;
	}

	/**
	 * The cached bytes of a segment, or null when it is not cached. Every destination caches the
	 * same bytes for a segment id, so the first row is used.
	 */
	public byte[] getContent(String segmentId, Connection con) throws SQLException
	{
		PreparedDBUtil pd = new PreparedDBUtil();
		pd.preparedSelect(DBNAME, "select CONTENT from mq_segment_recv_cache where SEGMENT_ID = ?");
		pd.setString(1, segmentId);
		MQHugeMessageScheduleDaoImpl.execute(pd, con);
		return pd.size() == 0 ? null : pd.getByteArray(0, "CONTENT");
	}
}
