package com.meltano.mq;

import javax.jms.ConnectionFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.camel.CamelContext;
import org.apache.camel.component.jms.JmsComponent;
import org.apache.camel.impl.DefaultCamelContext;

/**
 * An example that registers an ActiveMQ component and starts a Camel context
 * with JmsToFileRoute1.
 */
public final class CamelJmsToFileExample {

    /**
     * Main method to run this example.
     */
    public static void main(String[] args) throws Exception {
        CamelContext context = new DefaultCamelContext();

        // lets register an ActiveMQ connection factory
        ConnectionFactory connectionFactory = new ActiveMQConnectionFactory("name", "password",
                "tcp://192.168.11.102:61615");
        // Registered as test-jms, the scheme used by the endpoint URIs in JmsToFileRoute1, so that
        // name must match.
        context.addComponent("test-jms", JmsComponent.jmsComponentAutoAcknowledge(connectionFactory));

        // add our route to the CamelContext
        context.addRoutes(new JmsToFileRoute1());

        context.start();
    }
}
