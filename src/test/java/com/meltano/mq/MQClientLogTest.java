/*
 * Checks against the database that MQClient.log writes one TD_SM_LOG row per call and adds each
 * module name to td_sm_logmodule only once, and that a null or blank module is refused without
 * writing a row. Both tests read counts straight from the tables through DBUtil.
 */
package com.meltano.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.frameworkset.common.poolman.DBUtil;

import org.junit.Test;

/**
 * Job 13: the operation log of MQClient.
 */
public class MQClientLogTest {
	/**
	 * Runs a single-value query and returns the first column of the first row, so the SQL must
	 * yield at least one row, as count(1) always does.
	 */
	private static int count(String sql) throws Exception {
		DBUtil db = new DBUtil();
		db.executeSelect(sql);
		return db.getInt(0, 0);
	}

	@Test
	public void logWritesRowAndRegistersModuleOnce() throws Exception {
		MQClient client = new MQClient();
		String id = client.log("admin", "sent a file", "host1", "transfer");
		// The module here has surrounding spaces; the module count below expects it to match
		// transfer rather than be registered a second time.
		client.log("admin", "sent another", "host1", " transfer ");
		DBUtil db = new DBUtil();
		db.executeSelect("select LOG_OPERUSER, OPER_MODULE, LOG_VISITORIAL, LOG_CONTENT, OPER_TYPE, LOG_OPERTIME from TD_SM_LOG where LOG_ID='" + id + "'");
		assertEquals("admin", db.getString(0, "LOG_OPERUSER"));
		assertEquals("transfer", db.getString(0, "OPER_MODULE"));
		assertEquals("host1", db.getString(0, "LOG_VISITORIAL"));
		assertEquals("sent a file", db.getString(0, "LOG_CONTENT"));
		assertEquals(1, db.getInt(0, "OPER_TYPE"));
		// A total of two rows holds only if the log table was empty before this test.
		assertEquals(2, count("select count(1) from TD_SM_LOG"));
		assertEquals(1, count("select count(1) from td_sm_logmodule where logmodule='transfer'"));
	}

	@Test
	public void emptyModuleIsRefused() throws Exception {
		int logs = count("select count(1) from TD_SM_LOG");
		for (String module : new String[] { null, " " }) {
			try {
				// The seven-argument overload takes the module in third place; each of the null
				// and blank values must make it throw.
				new MQClient().log("admin", "1", module, "host1", "content", "", 1);
				fail();
			} catch (Exception expected) {
			}
		}
		// The refused calls must leave both the log table and the module table as they were.
		assertEquals(logs, count("select count(1) from TD_SM_LOG"));
		assertEquals(0, count("select count(1) from td_sm_logmodule where trim(logmodule) is null"));
	}
}
