/*
 * Turns a semicolon-separated string into a list of ActiveMQ destinations, each parsed with queue
 * as the default type; null and empty input both give an empty list.
 */
package com.meltano.mq.broker;

import com.frameworkset.util.EditorInf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.activemq.command.ActiveMQDestination;

public class DestinctionEditor implements EditorInf<List<ActiveMQDestination>>{

	public List<ActiveMQDestination> getValueFromObject(Object value) {
		
		return getValueFromString((String)value);
	}

	public List<ActiveMQDestination> getValueFromString(String value) {
		if(value == null)
			return getValueFromString("");
		if(value.equals(""))
			return new CopyOnWriteArrayList<ActiveMQDestination>();
		// "a;b" gives two destinations, and a trailing semicolon adds none because split drops
		// trailing empty strings.
		String[] parts = value.split(";");
		List<ActiveMQDestination> Destinations = new CopyOnWriteArrayList<ActiveMQDestination>();
		for(String dest:parts)
		{
			ActiveMQDestination dest_ =ActiveMQDestination.createDestination(dest, ActiveMQDestination.QUEUE_TYPE);
			Destinations.add(dest_);
		}
		return Destinations;
	}

}
