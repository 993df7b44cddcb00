/*
 * Empty public class with no fields or methods.
 */
package com.meltano.activemq;

public class BrokerFacadeFactoryTest {

}
