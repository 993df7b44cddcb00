/*
 * Implements the monitor by forwarding start, stop, test, listing and credential calls to
 * MQHelperFactory's static methods. Broker lookup and reset instead go through a new
 * BrokerServerService per call. The test methods turn any exception from the helper into false
 * after printing its message, so callers get a yes/no answer instead of an error. Lookup and reset
 * catch MQServiceException, print the stack trace, and return null or nothing.
 */
package com.meltano.mq.rpc;

import com.meltano.mq.MQHelperFactory;
import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.Broker;
import com.meltano.mq.broker.BrokerServerService;

import java.util.List;

public class RPCMonitorImpl
  implements RPCMonitor
{
  public void startMQServer(String brokerid)
  {
    MQHelperFactory.startMQServer(brokerid);
  }

  public void stopMQServer(String brokerid)
    throws MQServiceException
  {
    // Not caught here: a failure from the helper reaches the caller, unlike the test methods
    // below.
    MQHelperFactory.stopMQServer(brokerid);
  }

  public boolean testMQServer(String brokerid)
  {
    try
    {
      // Success means only that the helper returned without throwing; it returns no value that
      // this method reads.
      MQHelperFactory.testMQServer(brokerid);
      return true;
    }
    catch (Exception e) {
		System.out.println(e.getMessage());
    }
    return false;
  }

  public List<BrokerInfo> queryBrokers()
  {
    return MQHelperFactory.queryBrokers();
  }

  public void startMQServerByName(String brokerName)
  {
    MQHelperFactory.startMQServerByName(brokerName);
  }

  public void startMQServerCamel(String brokerid)
  {
    MQHelperFactory.startMQServerCamel(brokerid);
  }

  public void startMQServerCamelByName(String brokerName)
  {
    MQHelperFactory.startMQServerCamelByName(brokerName);
  }

  public void stopMQServerByName(String brokerName)
  {
    MQHelperFactory.stopMQServerByName(brokerName);
  }

  public void stopMQServerCamel(String brokerid)
  {
    MQHelperFactory.stopMQServerCamel(brokerid);
  }

  public void stopMQServerCamelByName(String brokerName)
  {
    MQHelperFactory.stopMQServerCamelByName(brokerName);
  }

  public boolean testMQServerByName(String brokerName)
  {
    try
    {
      MQHelperFactory.testMQServerByName(brokerName);
      return true;
    } catch (Exception e) {
		System.out.println(e.getMessage());
    }
    return false;
  }

  public boolean testMQServerCamel(String brokerid)
  {
    try
    {
      MQHelperFactory.testMQServerCamel(brokerid);
      return true;
    } catch (Exception e) {
		System.out.println(e.getMessage());
    }
    return false;
  }

  public boolean testMQServerCamelByName(String brokerName)
  {
    try
    {
      MQHelperFactory.testMQServerCamelByName(brokerName);
      return true;
    } catch (Exception e) {
		System.out.println(e.getMessage());
    }
    return false;
  }

  public Broker getBrokerByID(String brokerId)
  {
    BrokerServerService service = new BrokerServerService();
    try {
      return service.getBrokerByID(brokerId);
    } catch (MQServiceException e) {
		e.printStackTrace();
		// On MQServiceException the caller gets null instead of an exception.
		service = null; return null;
    }   
    finally {
      service = null;
    }

  }

  public Broker getBrokerByName(String brokerName)
  {
    BrokerServerService service = new BrokerServerService();
    try {
      return service.getBrokerByName(brokerName);
    } catch (MQServiceException e) {
		e.printStackTrace();
		service = null; return null;
    }
    finally
    {
      service = null;
    }
  }

  public void resetMQService(String brokerId)
  {
    BrokerServerService service = new BrokerServerService();
    try {
      service.resetMQService(brokerId);
    } catch (MQServiceException e) {
		// A failed reset is only printed, so the caller gets no sign of it.
		e.printStackTrace();
	}
    finally
    {
      service = null;
    }
  }

  public String getMQUserName(String brokerId)
  {
	// The user name and password are looked up through MQHelperFactory by broker id, not read from
	// a Broker record.
	return MQHelperFactory.getMQUserName(brokerId);
  }

  public String getMQUserPassword(String brokerId)
  {
	return MQHelperFactory.getMQUserPassword(brokerId);
  }
}
