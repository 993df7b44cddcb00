/*
 * Stand-in: a bboss parameter handler that no bboss release serves. Parameters of a node (a broker
 * or a connection factory) are kept in table MQ_NODE_PARAMS by node id, parameter type and
 * parameter map name; the named map property of the configuration gives the defaults.
 * Instances are beans of the configuration (cmc.paramshandler, smc.paramshandler); dbname names
 * the datasource, and the default pool is used when it is not set.
 */
package org.frameworkset.util;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.orm.transaction.TransactionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.frameworkset.spi.BaseSPIManager;
import org.frameworkset.spi.assemble.Pro;
import org.frameworkset.spi.assemble.ProMap;

public class ParamsHandler {
	private String dbname;

	public static ParamsHandler getParamsHandler(String name) {
		return (ParamsHandler) BaseSPIManager.getBeanObject(name);
	}

	public void setDbname(String dbname) {
		this.dbname = dbname;
	}

	/**
	 * The defaults of map property propertyMapName, replaced and extended by the values stored
	 * for the node.
	 */
	public ProMap<String, Pro> getNodeParamsWithProMapName(String propertyMapName, String nodeId, String paramsType) {
		ProMap<String, Pro> params = new ProMap<String, Pro>();
		ProMap<String, Pro> defaults = BaseSPIManager.getMapProperty(propertyMapName);
		if (defaults != null)
			params.putAll(defaults);
		PreparedDBUtil pd = new PreparedDBUtil();
		try {
			pd.preparedSelect(dbname, "select NAME, VALUE from MQ_NODE_PARAMS where NODE_ID=? and PARAMS_TYPE=? and MAP_NAME=?");
			pd.setString(1, nodeId);
			pd.setString(2, paramsType);
			pd.setString(3, propertyMapName);
			pd.executePrepared();
			for (int i = 0; i < pd.size(); i++) {
				Pro pro = new Pro();
				pro.setName(pd.getString(i, "NAME"));
				pro.setValue(pd.getString(i, "VALUE"));
				params.put(pro.getName(), pro);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return params;
	}

	/**
	 * Stores params for the node under the map named like the parameter type.
	 */
	public boolean insertConParams(int nodeId, List<Pro> params, String paramsType) {
		return insertNodeParams(nodeId, params, paramsType, new String[] { paramsType });
	}

	/**
	 * Stores params for the node under each map name; with params null, each map's defaults.
	 */
	public boolean insertNodeParams(int nodeId, List<Pro> params, String paramsType, String[] mapNames) {
		TransactionManager tm = new TransactionManager();
		try {
			tm.begin();
			for (String mapName : mapNames) {
				List<Pro> values = params;
				if (values == null) {
					ProMap<String, Pro> defaults = BaseSPIManager.getMapProperty(mapName);
					values = defaults == null ? new ArrayList<Pro>() : new ArrayList<Pro>(defaults.values());
				}
				for (Iterator<Pro> it = values.iterator(); it.hasNext();) {
					Pro pro = it.next();
					PreparedDBUtil pd = new PreparedDBUtil();
					pd.preparedDelete(dbname, "delete from MQ_NODE_PARAMS where NODE_ID=? and PARAMS_TYPE=? and MAP_NAME=? and NAME=?");
					pd.setString(1, String.valueOf(nodeId));
					pd.setString(2, paramsType);
					pd.setString(3, mapName);
					pd.setString(4, pro.getName());
					pd.executePrepared();
					pd = new PreparedDBUtil();
					pd.preparedInsert(dbname, "insert into MQ_NODE_PARAMS (NODE_ID, PARAMS_TYPE, MAP_NAME, NAME, VALUE) values (?, ?, ?, ?, ?)");
					pd.setString(1, String.valueOf(nodeId));
					pd.setString(2, paramsType);
					pd.setString(3, mapName);
					pd.setString(4, pro.getName());
					pd.setString(5, pro.getValue() == null ? null : String.valueOf(pro.getValue()));
					pd.executePrepared();
				}
			}
			tm.commit();
			return true;
		} catch (Exception e) {
			tm.release();
			throw new RuntimeException(e);
		}
	}

	public boolean delNodeParams(String[] nodeIds, String paramsType) {
		try {
			for (String nodeId : nodeIds) {
				PreparedDBUtil pd = new PreparedDBUtil();
				pd.preparedDelete(dbname, "delete from MQ_NODE_PARAMS where NODE_ID=? and PARAMS_TYPE=?");
				pd.setString(1, nodeId);
				pd.setString(2, paramsType);
				pd.executePrepared();
			}
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
