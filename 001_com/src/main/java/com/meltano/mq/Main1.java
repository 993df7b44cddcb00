/*
 * Starts an embedded ActiveMQ broker configured entirely in code, sends one test message to each
 * of two queues through the broker's own TCP connector, and then either blocks until the broker
 * stops or attaches selector consumers. main sets every broker option before start: the
 * mirrored-queue interceptor, destination memory policies, system memory, store and temp limits,
 * JMX, TCP and STOMP connectors, multicast discovery and networking, and a persistence adapter
 * backed by a JNDI data source. defaultSender opens, uses and closes its own connection for each
 * message. The static createConsumers flag picks what happens after the sends.
 */
package com.meltano.mq;

import com.frameworkset.common.poolman.DBUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.sql.DataSource;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.broker.jmx.ManagementContext;
import org.apache.activemq.broker.region.DestinationInterceptor;
import org.apache.activemq.broker.region.policy.PolicyEntry;
import org.apache.activemq.broker.region.policy.PolicyMap;
import org.apache.activemq.broker.region.virtual.MirroredQueue;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.network.DiscoveryNetworkConnector;
import org.apache.activemq.store.PersistenceAdapter;
import org.apache.activemq.store.PersistenceAdapterFactoryBean;
import org.apache.activemq.usage.MemoryUsage;
import org.apache.activemq.usage.StoreUsage;
import org.apache.activemq.usage.SystemUsage;
import org.apache.activemq.usage.TempUsage;
import org.apache.activemq.util.MemoryPropertyEditor;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Main1 {

    /**
     * Used by defaultSender to log the target URL, the queue name and any send failure.
     */
    private static final Log LOG = LogFactory.getLog(Main1.class);

    /**
     * Read only by main after the sends; Java initialises it to false, so unless something assigns
     * it first, main waits on the broker instead of creating consumers.
     */
    protected static boolean createConsumers;

    private Main1() {
    }

    public static void main(String[] args) {
        try {
            BrokerService broker = new BrokerService();
            broker.setBrokerName("172.16.17.56");
            broker.setPersistent(false);
            broker.setDataDirectory("e:/MQ1/data");
            broker.setUseMirroredQueues(true);
            DestinationInterceptor[] dis = new DestinationInterceptor[1];
            // MirroredQueue forwards each message sent to a queue to a topic named prefix plus
            // queue name; the prefix has no trailing dot, so queue Orders is mirrored to topic
            // Mirror.TopicOrders, and copyMessage true sends a copy rather than the original
            // message object.
            MirroredQueue mirroquene = new MirroredQueue();

            mirroquene.setCopyMessage(true);

            mirroquene.setPrefix("Mirror.Topic");
            dis[0] = mirroquene;
            // Replaces the broker's interceptor list with this single mirrored-queue interceptor.
            broker.setDestinationInterceptors(dis);

            PolicyMap pMap = new PolicyMap();
            PolicyEntry topicpolicy = new PolicyEntry();
            // ">" is the wildcard that matches every destination name; 5 * 1024 * 1024 = 5,242,880
            // bytes is the memory limit for each matching destination.
            topicpolicy.setTopic(">");
            topicpolicy.setMemoryLimit(5 * 1024 * 1024);
            PolicyEntry queuepolicy = new PolicyEntry();
            queuepolicy.setTopic(">");
            queuepolicy.setMemoryLimit(5 * 1024 * 1024);

            List policys = new ArrayList();
            policys.add(topicpolicy);
            policys.add(queuepolicy);

            pMap.setPolicyEntries(policys);
            broker.setDestinationPolicy(pMap);

            SystemUsage sys = new SystemUsage();
            MemoryUsage memoryUsage = new MemoryUsage();
            MemoryPropertyEditor editor = new MemoryPropertyEditor();
            // MemoryPropertyEditor parses a size string into a Long byte count, so "20 mb" becomes
            // 20 * 1024 * 1024 = 20,971,520; getValue returns Object, hence the cast.
            editor.setAsText("20 mb");
            memoryUsage.setLimit((Long) editor.getValue());
            sys.setMemoryUsage(memoryUsage);
            MemoryPropertyEditor editor1 = new MemoryPropertyEditor();
            editor1.setAsText("1 gb");
            StoreUsage storeUsage = new StoreUsage();
            storeUsage.setName("foo");
            // The same parsing turns "1 gb" into 1,073,741,824 bytes as the limit for the store
            // usage named foo.
            storeUsage.setLimit((Long) editor1.getValue());
            sys.setStoreUsage(storeUsage);

            // 200m
            MemoryPropertyEditor editor2 = new MemoryPropertyEditor();
            editor2.setAsText("200 mb");
            TempUsage tempUsage = new TempUsage();
            tempUsage.setLimit((Long) editor2.getValue());
            sys.setTempUsage(tempUsage);
            // The memory, store and temp limits reach the broker only through this one
            // SystemUsage, so each one must be set on sys before this call.
            broker.setSystemUsage(sys);
            ManagementContext managementContext = broker
                    .getManagementContext();
            // Makes the broker create its own MBean server and a remote JMX connector on port
            // 1098; setUseJmx(true) below turns JMX on.
            managementContext.setCreateMBeanServer(true);
            managementContext.setCreateConnector(true);
            managementContext.setConnectorPort(1098);

            // defaultSender's default URL is this same connector address, so the two strings must
            // change together or the sends will not reach this broker.
            TransportConnector tcpconnector = broker
                    .addConnector("tcp://172.16.17.56:61615");
            // Advertises this connector on the multicast group so that brokers using discovery on
            // that group can find it.
            tcpconnector.setDiscoveryUri(new URI("multicast://228.10.10.186"));
            broker.addConnector("stomp://172.16.17.56:61614");

            broker.setUseJmx(true);

            // Listens on the same multicast group and bridges to every broker it discovers there,
            // which joins this broker into a network with them.
            DiscoveryNetworkConnector networkConnector = new DiscoveryNetworkConnector();
            networkConnector.setName("sample.node");
            networkConnector.setUri(new URI("multicast://228.10.10.186"));

            List networkConnectors = new ArrayList();
            networkConnectors.add(networkConnector);

            broker.setNetworkConnectors(networkConnectors);


            PersistenceAdapterFactoryBean jpersistentAdapter = new PersistenceAdapterFactoryBean();
            jpersistentAdapter.setDataDirectory("e:/MQ1/data");
            jpersistentAdapter.setDataSource(DBUtil
                    .getDataSourceByJNDI("oracle-ds"));
            // getObject builds the adapter from the data directory and the JNDI data source and
            // returns Object, hence the cast.
            PersistenceAdapter persistenceAdaptor = (PersistenceAdapter) jpersistentAdapter
                    .getObject();
            broker.setPersistenceAdapter(persistenceAdaptor);

            // Must follow all the settings above and come before the sends, because the connectors
            // that defaultSender connects to are opened here.
            broker.start();
            // Sending messages
            defaultSender(new String[] { "Prices.Equity.IBM" });

            defaultSender(new String[] { "Prices.Equity.MSFT" });
            // Lets now create some consumers
            if (createConsumers) {
                Connection connection = new ActiveMQConnectionFactory()
                        .createConnection();
                connection.start();
                Session session = connection.createSession(false,
                        Session.AUTO_ACKNOWLEDGE);
                session.createConsumer(new ActiveMQQueue("Orders.IBM"));

                // The selector delivers only messages whose price property is above 100; a message
                // with price 150 matches this consumer but not the "price > 200" one below.
                session.createConsumer(new ActiveMQQueue(
                        "Orders.MSFT"), "price > 100");

                // A second session holds the second consumer on the same queue, and the two
                // compete; a message with price 250 matches both selectors and is delivered to
                // only one of them.
                session = connection.createSession(false,
                        Session.AUTO_ACKNOWLEDGE);
                session.createConsumer(
                        new ActiveMQQueue("Orders.MSFT"), "price > 200");
            } else {
                // Blocks the main thread until the broker stops, which keeps the process and the
                // broker running.
                broker.waitUntilStopped();
            }

        }

        catch (Exception e) {
            // A failure anywhere in setup, start or sending lands here, is printed, and ends main.
            System.out.println("Failed: " + e);
            e.printStackTrace();
        }

    }

    /**
     * Returns DBUtil's default data source; dbname is not passed on.
     */
    public static DataSource getDataSource(String dbname) {

        return DBUtil.getDataSource();
    }

    /**
     * Arguments are [-uri <url>] <queue> [<body>]; the URL defaults to main's tcp connector and the
     * body to "Hello World!". Empty args throw ArrayIndexOutOfBoundsException. "-uri" alone prints
     * usage and exits with status 1.
     */
    public static void defaultSender(String[] args) {
        String url = "tcp://172.16.17.56:61615";
        String text = "Hello World!";
        Connection connection = null;
        int idx = 0;
        // Example: {"-uri", "u", "Q", "hi"} takes url u, moves idx to 2 to read queue Q, then
        // reads body hi from index 3; {"Q"} keeps the default URL and body and sends to queue Q.
        String s = args[idx];
        if (s.equals("-uri")) {
            if (args.length == 1) {
                printUsage();
                System.exit(1);
            }

            url = args[1];
            idx += 2;
        }

        String queueName = args[idx];
        LOG.info("Connecting to: " + url);
        LOG.info("Queue name is " + queueName);
        ++idx;
        if (idx < args.length) {
            text = args[idx];
        }

        try {
            // Create the connection.

            ConnectionFactory factory = new ActiveMQConnectionFactory(url);

            // The connection is never started, which JMS requires only for receiving, not for
            // sending.
            connection = factory.createConnection();
            Session session = connection.createSession(false,
                    Session.AUTO_ACKNOWLEDGE);
            Destination destination = session.createQueue(queueName);
            MessageProducer producer = session.createProducer(destination);
            Message message = session.createTextMessage(text);
            // Tell the producer to send the message
            producer.send(message);

        } catch (JMSException e) {
            // The error is only logged, not thrown, so main goes on to its next send.
            LOG.info("Exception occurred: " + e.toString());
        } finally {
            // Closing the connection also closes the session and producer made from it; an error
            // while closing is ignored.
            if (connection != null) {
                try {
                    connection.close();
                } catch (JMSException e) {
                }
            }
        }
    }

    protected static void printUsage() {
        System.out
                .println("Usage: java DefaultQueueSender [-uri <connection-uri>] <queue-name> [<message-body>]");
    }

}
