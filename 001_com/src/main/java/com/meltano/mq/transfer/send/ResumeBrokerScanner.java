/*
 * Resumes unfinished send tasks for one machine. It loads them in time order from the schedule DAO
 * and closes out any whose segment states already count as success. Each remaining task runs as a
 * ResumerBrokerSend directly on the calling thread.
 */
package com.meltano.mq.transfer.send;

import com.meltano.mq.transfer.MQHugeMessageSchedule;
import com.meltano.mq.transfer.MQHugeMessageScheduleDaoImpl;
import com.meltano.mq.transfer.StatesManager;

import java.util.List;

import org.frameworkset.log.Logger;

public class ResumeBrokerScanner
{
	public static void resumeBroker(String machineuuid,Logger log)
	{
		MQHugeMessageScheduleDaoImpl dao = new MQHugeMessageScheduleDaoImpl();
		try {
			List<MQHugeMessageSchedule> tasks = dao.getBrokeUnfinishedTaskByTimeOrder(machineuuid);
			// A null list is reported as 0 tasks.
			log.logBasic(ResumeBrokerScanner.class.getName(),"发现" + (tasks != null?tasks.size():0) +"个未完成的发送任务");
			// Tasks run one after another; the first exception ends the whole scan and is logged.
			for(MQHugeMessageSchedule task:tasks)
			{
				boolean finished = StatesManager.isSuccess(task.getStates().toCharArray());
				if(finished)
				{
					StatesManager.finishSendTask(task.getSchedule_id(), machineuuid, null);
					log.logBasic(ResumeBrokerScanner.class.getName(),"任务[scheduleid = "+task.getSchedule_id() +", machine_uuid="+ machineuuid +"]已经完成，忽略处理。");
					continue;
				}
				  
				 new ResumerBrokerSend(task,log).run();
			}
		} catch (Exception e) {
			log.logError(ResumeBrokerScanner.class.getName(),"执行断点任务扫描失败：",e);
		} 
			
		
	}
}
