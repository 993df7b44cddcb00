package com.meltano.mq.transfer;

import com.meltano.mq.transfer.message.Segment;

import java.sql.SQLException;

/**
 * Received segments kept in mq_segment_recv_cache until they are merged, keyed by segment id and
 * the destination they came from.
 */
public interface SegmentRecvCacheDao
{
	/**
	 * @throws SegmentExistException when the segment is already cached for that destination
	 */
	public void insert(Segment segment) throws SegmentExistException, SQLException;

	public void delete(String segmentId, String sendDestination) throws SQLException;
}
