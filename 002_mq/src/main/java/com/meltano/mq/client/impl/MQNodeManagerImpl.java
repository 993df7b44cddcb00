/*
 * Stores and reads MQ node rows in the mq_node table of the "kettle" data source, each tied to a
 * connection factory through NODE_FACTORY_ID. Writes use prepared statements, with keys from
 * getSEQ_MQ_NODE. Deletion also clears MQ_ROUTENODE rows when
 * BrokerServerService.use_server_client_mode is set, all within one batch. Lookups by id or name
 * return null on SQL errors, and the listing builds its filter from quote-escaped parameters. Two
 * helpers serve topic handling: one lists the names of valid nodes whose DEST_TYPE is 0 or 1, and
 * the other reports the names that have no DEST_TYPE 1 row.
 */
package com.meltano.mq.client.impl;

import com.meltano.mq.broker.BrokerServerService;
import com.meltano.mq.client.MQNodeException;
import com.meltano.mq.client.MQNodeManager;
import com.meltano.mq.client.bean.MQNode;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.tag.pager.ListInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 
* mq节点管理接口的实现类
 */
public class MQNodeManagerImpl implements MQNodeManager {

    /**
     * The key is fetched before the try, so its failure arrives as the MQNodeException thrown by
     * getSEQ_MQ_NODE. The ten placeholders are bound in column order, and the key is returned.
     */
    @Override
    public String addMQNode(MQNode node)throws MQNodeException {
        StringBuilder sql = new StringBuilder();
        sql.append("insert into mq_node(")
           .append("node_id,NODE_FACTORY_ID,NODE_NAME,DEST_TYPE,DESTINATION,")
           .append("REMARK,ISVALIDATE,ISPERSISTENT,PRIORITY,EXPIRATION)")
           .append(" values(")
           .append("?,?,?,?,?,?,?,?,?,?)");
        PreparedDBUtil pd = new PreparedDBUtil();
        String seq = getSEQ_MQ_NODE();
        try {
            pd.preparedInsert("kettle", sql.toString());
            pd.setString(1, seq);
            pd.setString(2, node.getNode_factory_id());
            pd.setString(3, node.getNode_name());
            pd.setInt(4, node.getDest_type());
            pd.setString(5, node.getDestination());
            pd.setString(6, node.getRemark());
            pd.setInt(7, node.getIsvalidate());
            pd.setInt(8, node.getIspersistent());
            pd.setInt(9, node.getPriority());
            pd.setString(10, node.getExpiration());
            pd.executePrepared();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQNodeException("新增节点失败:"+e.getMessage());
        }
        return seq;
    }
    /**
     * 删除MQ节点
     */
    public boolean delMQNode(String[] nodeIds)
            throws MQNodeException {
        // The mode flag is read on each call, so a change to use_server_client_mode applies to the
        // next deletion.
        boolean isServer = BrokerServerService.use_server_client_mode;
        return this.delMQNode(nodeIds, isServer);
    }
    private boolean delMQNode(String[] nodeIds, boolean isServer)
    throws MQNodeException {
        if (nodeIds == null || nodeIds.length == 0)
            throw new MQNodeException("nodeId is null,没有可删除的节点");
        String sql = "delete from mq_node where node_id = ?";
        PreparedDBUtil pd = new PreparedDBUtil();
        String sql_router = "delete from MQ_ROUTENODE where node_id = ?";
        try {
            pd.setPrepareDBName("kettle");
            // In server/client mode the MQ_ROUTENODE deletes are queued ahead of the mq_node
            // deletes, and executePreparedBatch runs both sets together. For ids X and Y, the
            // batch holds four statements, with the route rows first.
            if (isServer) {
                for (String nodeId : nodeIds) {
                    pd.preparedDelete(sql_router);
                    pd.setString(1, nodeId);
                    pd.addPreparedBatch();
                }
            }
            for (String nodeId : nodeIds) {
                pd.preparedDelete(sql);
                pd.setString(1, nodeId);
                pd.addPreparedBatch();
            }
            pd.executePreparedBatch();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQNodeException("删除节点失败：" + e.getMessage());
        }

        return true;
    }

    /**
     * Binds the factory id and the eight node fields at positions 1 to 9, and the node id last at
     * 10 for the WHERE clause.
     */
    @Override
    public boolean updateMQNode(MQNode node)
            throws MQNodeException {
        StringBuilder sql = new StringBuilder();
        sql.append("update mq_node set ")
           .append("NODE_FACTORY_ID=?,")
           .append("NODE_NAME=?,DEST_TYPE=?,DESTINATION=?,")
           .append("REMARK=?,ISVALIDATE=?,ISPERSISTENT=?,")
           .append("PRIORITY=?,EXPIRATION=? where ")
           .append("NODE_ID = ?");
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedUpdate("kettle", sql.toString());
            pd.setString(1, node.getNode_factory_id());
            pd.setString(2, node.getNode_name());
            pd.setInt(3, node.getDest_type());
            pd.setString(4, node.getDestination());
            pd.setString(5, node.getRemark());
            pd.setInt(6, node.getIsvalidate());
            pd.setInt(7, node.getIspersistent());
            pd.setInt(8, node.getPriority());
            pd.setString(9, node.getExpiration());
            pd.setString(10, node.getNode_id());
            pd.executePrepared();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQNodeException("更新节点失败:"+e.getMessage());
        }

        return true;
    }

    /**
     * SQL failures are printed and reported as null; getByNameMQNode below does the same for
     * NODE_NAME.
     */
    @Override
    public MQNode getByIdMQNode(String nodeId) {
        MQNode bean;
        String sql = "select * from mq_node where NODE_ID=?";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedSelect("kettle", sql);
            pd.setString(1, nodeId);
            bean = pd.executePreparedForObject(MQNode.class);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }

    @Override
    public MQNode getByNameMQNode(String nodeName) {
        MQNode bean;
        String sql = "select * from mq_node where NODE_NAME=?";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedSelect("kettle", sql);
            pd.setString(1, nodeName);
            bean = pd.executePreparedForObject(MQNode.class);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }
    /** 
     * 校验是否已存在同名的节点
     * @param nodeName
     */
    public boolean isExistSameNodeName(String nodeName)throws MQNodeException {
        String sql = "select count(1) from mq_node where node_name=?";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedSelect("kettle", sql);
            pd.setString(1, nodeName);
            pd.executePrepared();
            // count(1) yields a single row, so cell (0,0) is the number of nodes already using
            // this name.
            int count = pd.getInt(0, 0);
            if(count > 0){
                return true;
            }else{
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQNodeException(e.getMessage());
        }
    }
    
    /**
     * The instance lock serializes key fetches through this manager, and the key comes from
     * getNextStringPrimaryKey for mq_node.
     */
    private synchronized String getSEQ_MQ_NODE(){
        PreparedDBUtil pb=new PreparedDBUtil();
        try {
            return pb.getNextStringPrimaryKey("kettle", "mq_node");
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQNodeException("新增节点失败:"+e.getMessage());
        }
    }

    /**
     * Each filter is added only when it is present and non-empty, and hasWhere decides whether
     * dest_type opens the WHERE clause or joins with "and". Example: node_name a with dest_type 1
     * gives "where node_name like '%a%' and dest_type = '1'", while dest_type alone gives "where
     * dest_type = '1'". Null is returned on an SQLException.
     */
    @Override
    public ListInfo queryMQNodeList(Map<String, String> params, int offset,
            int maxPagesize, boolean isPage) {
        boolean isExistParam = true;
        StringBuilder sql = new StringBuilder();
        sql.append("select * from mq_node ");
        if(params == null || params.size()==0) isExistParam = false;
        DBUtil pd = new DBUtil();
        if(isExistParam){
            boolean hasWhere = false;
            // 单引号转义，防止拼接的查询条件被注入
            String node_name = params.get("node_name");
            if(node_name!=null&& !"".equals(node_name)) {
                sql.append(" where node_name like '%").append(node_name.replace("'", "''")).append("%'");
                hasWhere = true;
            }
            String dest_type = params.get("dest_type");
            if(dest_type!=null&& !"".equals(dest_type))
                sql.append(hasWhere ? " and" : " where").append(" dest_type = '").append(dest_type.replace("'", "''")).append("'");
        }
        try {
            ListInfo listInfo = new ListInfo();
            if(isPage){
                listInfo.setDatas(pd.executeSelectForList("kettle", 
                        sql.toString(), offset, maxPagesize, MQNode.class));
            }else{
                listInfo.setDatas(pd.executeSelectForList("kettle", 
                        sql.toString(), MQNode.class));
            }
            
            listInfo.setTotalSize(pd.getTotalSize());
            return listInfo;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Prints one key produced by getSEQ_MQ_NODE.
     */
    public static void main(String[] args) {
        MQNodeManagerImpl m = new MQNodeManagerImpl();
        System.out.println(m.getSEQ_MQ_NODE());
        
    }
	/**
	 * Only NODE_NAME is selected, so the returned MQNode objects are filled from the name column
	 * alone. Any exception is printed and yields null.
	 */
	@Override
	public List<MQNode> getTopic2ndQueueNode() {
		StringBuffer sql = new StringBuffer();
		sql.append("select  NODE_NAME from mq_node where DEST_TYPE in (0,1) and ISVALIDATE=1");
	    try {
	    	DBUtil db = new DBUtil();
			 return db.executeSelectForList("kettle", sql.toString(), MQNode.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return null;
	}
	/**
	 * 校验nodeName中的节点名称；DEST_TYPE = 1 主题队列
	 * @param nodeName
	 * @return
	 */
    public String isTopicNode(String[] nodeName){
        // Null or empty input yields null. Otherwise each name is counted against DEST_TYPE 1, and
        // every name without such a row adds a line. Example: for a and b, where only a is a topic
        // node, the result is 节点[b]不是主题类型的节点 followed by a newline, and an empty string means
        // every name passed. An exception ends the loop, and the message built so far is returned.
        if(nodeName==null||nodeName.length==0) 
            return null;
        StringBuilder msg = new StringBuilder();
        String sql = "select count(1) from mq_node where node_name = ? and DEST_TYPE = 1";
        try {
            PreparedDBUtil pdb = new PreparedDBUtil();
            for (String name : nodeName) {
                pdb.preparedSelect("kettle", sql);
                pdb.setString(1, name);
                pdb.executePrepared();
                int sqlSize = pdb.getInt(0,0); //如果size       为0，说明表中没有对应的数据
                if(sqlSize==0){
                    msg.append("节点[").append(name).append("]不是主题类型的节点\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return msg.toString();
    }
}
