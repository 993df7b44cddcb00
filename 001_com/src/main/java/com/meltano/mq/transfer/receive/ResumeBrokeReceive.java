/*
 * Resumes an interrupted schedule's receive work on its own thread by feeding stored state back
 * through ReceiveBigdata's queue. If the schedule states report success, it queues one finish
 * segment. Otherwise it rebuilds the segments cached in the database for this schedule, send list
 * and client id, loads their content, and queues them one by one, each with the client for its
 * send destination and a fresh FaultChecker. Any failure ends the run as a ReceiveResumeException,
 * and the database connection is closed in every case.
 */
package com.meltano.mq.transfer.receive;

import com.meltano.mq.MQClient;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.transfer.MQHugeMessageSchedule;
import com.meltano.mq.transfer.SegmentMessageConverter;
import com.meltano.mq.transfer.SegmentRecvCacheDaoImpl;
import com.meltano.mq.transfer.StatesManager;
import com.meltano.mq.transfer.exception.MessageConversionException;
import com.meltano.mq.transfer.exception.ReceiveResumeException;
import com.meltano.mq.transfer.message.MessageConstants;
import com.meltano.mq.transfer.message.Segment;
import com.frameworkset.common.poolman.DBUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;

import org.frameworkset.log.Logger;

public class ResumeBrokeReceive implements Runnable{
	
	
	private MessageProcessor processor;
	private MQHugeMessageSchedule task;
	private Logger log;
	/**
	 * Looked up by each segment's send destination; a missing entry gives a null client, which the
	 * queued task then reports as stopped.
	 */
	private Map<String,MQClient> clients;
	
	public ResumeBrokeReceive(MessageProcessor processor,
			MQHugeMessageSchedule task,
			Map<String,MQClient> clients,
			Logger log)
	{
		this.processor = processor;
		this.task = task;
		this.log = log;
		this.clients = clients;
	}

	
	@Override
	public void run() {
		SegmentRecvCacheDaoImpl dao = new SegmentRecvCacheDaoImpl();
		
		Connection con = null;
		try
		{
			con  = DBUtil.getConection(SegmentRecvCacheDaoImpl.DBNAME);
			String[] sends = processor.getStringParameters(MessageConstants.sends);
			boolean parallel  = processor.getBooleanParameter(MessageConstants.parallel);
			String clientid = processor.getStringParameter(MessageConstants.clientID);
			char[] states = task.getStates().toCharArray();
			// When the states report success, only a finish segment carrying the schedule id and
			// the task is queued, with no client or checker.
			boolean finished = StatesManager.isSuccess(states);
			if(finished)
			{
				Segment finishsegment = new Segment();
				finishsegment.setFINISH_FLAG(true);
				finishsegment.setScheduleID(task.getSchedule_id());
				finishsegment.setProperties(task);
				ReceiveBigdata.execute(parallel, processor, finishsegment, this.log, null, null);
			}
			else
			{
				// The one connection opened above serves this query and every content read in the
				// loop.
				List<Segment> segs = dao.getReceiveSegments(task.getSchedule_id(),
						sends, clientid, con);
				
				if(segs != null && segs.size() >0)
				{
					for(Segment seg:segs)
					{
						seg.setProperties(task);
						try {
							// A conversion failure aborts the loop; segments queued before it stay
							// queued.
							SegmentMessageConverter.fromMessage(seg);
						} catch (JMSException e) {
							throw e;
						} catch (MessageConversionException e) {
							throw e;
						}
						seg.setContent(dao.getContent(seg.getSegment_id(), con));
						String send_destnode = seg.getSEND_DESTINCTION();
						try {
							
							MQClient client = this.clients.get(send_destnode);
							Checker checker = new FaultChecker();
							ReceiveBigdata.execute(parallel,processor,seg,log,client,checker);
							
						} 
						catch (MQServiceException e) {
							throw e;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Wrapped because run, as a Runnable method, cannot throw checked exceptions.
			throw new ReceiveResumeException(e);
		}
		
		finally
		{
			try {
				if(con != null)
					con.close();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}

}
