package com.meltano.mq.client;

import static org.junit.Assert.assertTrue;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.meltano.mq.client.bean.MQNodeFactory;
import com.meltano.mq.client.impl.MQNodeFactoryManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * New factories and CA files get keys that rows written before a restart don't hold (a fresh
 * database of its own, so its rows are the only ones).
 */
public class ClientKeysTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keysSkipRowsLeftByAnEarlierRun() throws Exception {
		for (int i = 1; i <= 3; i++)
			for (String sql : new String[] { "insert into MQ_NODE_FACTORY (NODE_FACTORY_ID) values (?)",
					"insert into mq_client_ca (CA_ID) values (?)", "insert into mq_big_lob (LOB_ID) values (?)" }) {
				PreparedDBUtil pd = new PreparedDBUtil();
				pd.preparedInsert("kettle", sql);
				pd.setInt(1, i);
				pd.executePrepared();
			}
		MQNodeFactory f = new MQNodeFactory();
		f.setNode_factory_name("f");
		assertTrue(Integer.parseInt(new MQNodeFactoryManagerImpl().addMQNodeFactory(f)) > 3);
		File ks = tmp.newFile("ks");
		Files.write(ks.toPath(), "key store".getBytes());
		Client_CA ca = new Client_CA();
		ca.setKS_FILE(ks.getPath());
		ca.setTS_FILE(ks.getPath());
		ca.setCA_DATE(new Date());
		assertTrue(new Client_CAService().addNode(ca) > 3);
	}
}
