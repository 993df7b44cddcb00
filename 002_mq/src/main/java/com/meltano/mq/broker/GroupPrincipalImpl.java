/*
 * Extends ActiveMQ's JAAS GroupPrincipal with an extra group type string, fixed at construction
 * and exposed read-only.
 */
package com.meltano.mq.broker;

import org.apache.activemq.jaas.GroupPrincipal;

public class GroupPrincipalImpl extends GroupPrincipal {
	private String groupType;

	public GroupPrincipalImpl(String name,String groupType) {
		super(name);
		this.groupType = groupType;
	}

	public String getGroupType() {
		return groupType;
	}

	
}
