/*
 * Static data-access helpers for virtual nodes in the MQ_VIRTUAL_NODES table of the "mq" database.
 * checkVirtualNode first tests a new node for a name clash within its broker. The node then
 * receives an int key from the "mq_virtual_nodes" generator, and addVirtualNode returns that key
 * as a string. Deletion removes each node's MQ_REAL_NODES rows before the node itself, inside one
 * transaction. Writes wrap failures in MQServiceException; lookups and listings print the error
 * and return null or false.
 */
package com.meltano.mq.broker;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.bean.MQ_VIRTUAL_NODES;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.orm.transaction.TransactionManager;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.Map;

import javax.transaction.RollbackException;

public class VIRTUAL_NODEService {

    /**
     * Uses the table's own "mq_virtual_nodes" generator. A failed lookup is thrown as an
     * MQServiceException, and the caller parses the result as an int.
     */
    private static String getKeyPrimary() throws MQServiceException {
        String primaryKey = null;
        try {
            primaryKey = DBUtil.getNextStringPrimaryKey("mq_virtual_nodes");
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQServiceException(e);
        }
        return primaryKey;
    }

    /**
     * 添加虚拟节点
     * @param node MQ_VIRTUAL_NODES
     * @return String 新节点id
     * @throws MQServiceException
     */
    public static String addVirtualNode(MQ_VIRTUAL_NODES node)throws MQServiceException,SQLException {
        if(node == null){
            throw new MQServiceException("MQ_VIRTUAL_NODES bean is null.");
        }
        // Name clashes are checked only within the node's broker, so the same name under another
        // broker passes. A failed check query reads as no clash.
        if(checkVirtualNode(node)){
            throw new MQServiceException("已经存在虚拟节点【"+node.getNODE_NAME()+"】,请从新命名！");
        }
        // The key is drawn before any SQL is prepared, so a generator failure stops the call with
        // MQServiceException before anything is inserted.
        String primaryKey = getKeyPrimary();
        StringBuffer sql = new StringBuffer();
        sql.append("insert into MQ_VIRTUAL_NODES(BROKER_ID,NODE_NAME,VIRTUAL_NODEID,NODE_TYPE,")
           .append("COPYMESSAGE,FORWARDONLY) values(?,?,?,?,?,?)");
        PreparedDBUtil db = new PreparedDBUtil();
        try {
            db.preparedInsert("mq", sql.toString());
            db.setInt(1,node.getBROKER_ID());
            db.setString(2,node.getNODE_NAME());
            db.setInt(3,Integer.parseInt(primaryKey));
            db.setInt(4,node.getNODE_TYPE());
            db.setInt(5,node.getCOPYMESSAGE());
            db.setInt(6, node.getFORWARDONLY());
            db.executePrepared();
            // The caller gets the same string that was parsed into VIRTUAL_NODEID.
            return primaryKey;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQServiceException(e);
        }
    }
    /**
     * 删除虚拟节点
     * @param nodeIds
     * @return boolean
     * @throws MQServiceException
     */
    public static boolean delVirtualNode(String[] nodeIds)throws MQServiceException {
        if(nodeIds == null||nodeIds.length == 0){
            throw new MQServiceException("nodeIds value is null!");
        }
        TransactionManager tm = new TransactionManager();
        PreparedDBUtil db = new PreparedDBUtil();
        StringBuffer sql = new StringBuffer();
        try {
            // The batch runs between begin and commit. Any exception, including a non-numeric id,
            // reaches the rollback in the catch.
            tm.begin();
            for(int i=0;i<nodeIds.length;i++){
                // Real nodes are deleted before their virtual node in the same batch. Ids
                // {"3","5"} give four statements in this order: real 3, virtual 3, real 5, virtual
                // 5.
                sql.append("delete from MQ_REAL_NODES where VIRTUAL_NODEID = ?");
                db.preparedDelete("mq", sql.toString());
                db.setInt(1,Integer.parseInt(nodeIds[i]));
                db.addPreparedBatch();
                sql.setLength(0);

                sql.append("delete from MQ_VIRTUAL_NODES where VIRTUAL_NODEID = ?");
                db.preparedDelete("mq", sql.toString());
                db.setInt(1, Integer.parseInt(nodeIds[i]));
                db.addPreparedBatch();
                sql.setLength(0);
            }
            db.executePreparedBatch();
            tm.commit();
            return true;
        } catch (Exception e) {
            try {
                tm.rollback();
            } catch (RollbackException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            throw new MQServiceException(e);
        }
    }

    /**
     * 更新虚拟节点
     * @param node
     * @return
     * @throws MQServiceException
     */
    public static boolean upVirtualNode(MQ_VIRTUAL_NODES node)throws MQServiceException {
        if(node == null){
            throw new MQServiceException("MQ_VIRTUAL_NODES bean is null!");
        }
        StringBuffer sql = new StringBuffer();
        PreparedDBUtil db = new PreparedDBUtil();
        sql.append("update MQ_VIRTUAL_NODES set NODE_NAME = ?,NODE_TYPE = ?, COPYMESSAGE = ?, ")
                .append("FORWARDONLY = ? where VIRTUAL_NODEID = ?");
        try {
            db.preparedUpdate("mq", sql.toString());
            db.setString(1, node.getNODE_NAME());
            db.setInt(2, node.getNODE_TYPE());
            db.setInt(3,node.getCOPYMESSAGE());
            db.setInt(4,node.getFORWARDONLY());
            // VIRTUAL_NODEID picks the row, and BROKER_ID is not among the updated columns. The
            // new name is not checked with checkVirtualNode.
            db.setInt(5, node.getVIRTUAL_NODEID());
            db.executePrepared();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQServiceException(e);
        }
    }

    /**
     * 判断虚机节点是否已经在用
     * @param node MQ_VIRTUAL_NODES
     * @return boolean
     */
    public static boolean checkVirtualNode(MQ_VIRTUAL_NODES node) {
        // Without a name there is nothing to compare, so the node is reported as unused.
        if(node == null||node.getNODE_NAME() == null){
            return false;
        }
        String nodeName = node.getNODE_NAME();
        StringBuffer sql = new StringBuffer();
        PreparedDBUtil db = new PreparedDBUtil();
        sql.append("select count(1) from MQ_VIRTUAL_NODES where NODE_NAME = ?")
            .append(" and BROKER_ID = ?");
        try {
            db.preparedSelect("mq", sql.toString());
            db.setString(1, nodeName);
            db.setInt(2,node.getBROKER_ID());
            db.executePrepared();
            // The count is zero when no node of this broker has the name, and a positive count
            // means the name is taken. A query failure returns false, the same answer as for a
            // free name.
            if(db.getInt(0, 0) <= 0){
                return false;
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取虚拟节点的详细信息
     * @param nodeId string
     * @return MQ_VIRTUAL_NODES
     */
    public static MQ_VIRTUAL_NODES getMQ_VIRTUAL_NODESById(String nodeId){
        StringBuffer sql = new StringBuffer();
        PreparedDBUtil db = new PreparedDBUtil();
        sql.append("select * from MQ_VIRTUAL_NODES where VIRTUAL_NODEID = ?");
        try {
            db.preparedSelect("mq", sql.toString());
            db.setInt(1,Integer.parseInt(nodeId));
            return db.executePreparedForObject(MQ_VIRTUAL_NODES.class);
        } catch (SQLException | NumberFormatException e) {
            e.printStackTrace();
            // The result is null for a non-numeric id or when the query throws.
            return null;
        }
    }

    /**
     * 获得数据库中所有MQ_VIRTUAL_NODES列表(分页)
     * @param offset
     * @param maxPagesize
     * @param params
     * @param isPagination
     * @return ListInfo
     */
    public static ListInfo getMQ_VIRTUAL_NODESList(int offset,int maxPagesize,Map<String, Object> params,boolean isPagination) {
        ListInfo listInfo = new ListInfo();
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select * from MQ_VIRTUAL_NODES where 1 = 1 ");
            // Without params or a BROKER_ID value, every virtual node is listed. A value that is
            // not a String fails the cast, and the call returns null.
            if(params != null && params.size()>0){
                String BROKER_ID = (String) params.get("BROKER_ID");
                // For BROKER_ID " 7 " the text becomes "... and BROKER_ID = 7 ". A non-numeric
                // value throws, and the whole call returns null.
                if(BROKER_ID != null&&!"".equals(BROKER_ID)){
                    // only a number goes into the SQL text
                    sql.append(" and BROKER_ID = ").append(Long.parseLong(BROKER_ID.trim())).append(" ");
                }
            }
            DBUtil db = new DBUtil();

            // Offset and maxPagesize are passed on only in the paginated branch.
            if(isPagination) {
                listInfo.setDatas(db.executeSelectForList("mq",
                                                          sql.toString(),offset,maxPagesize,
                                                          MQ_VIRTUAL_NODES.class));
                listInfo.setTotalSize(db.getTotalSize());
            }else{
                listInfo.setDatas(db.executeSelectForList("mq", sql.toString(),MQ_VIRTUAL_NODES.class));
                listInfo.setTotalSize(db.getTotalSize());
            }
            return listInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 获得数据库中所有MQ_VIRTUAL_NODES列表
     * @param params Map<String, Object>
     * @return ListInfo
     */
    public static ListInfo getMQ_VIRTUAL_NODESList(Map<String, Object> params) {
        // Pagination is off, so the zero offset and size are ignored and all matching rows are
        // returned.
        return getMQ_VIRTUAL_NODESList(0,0,params,false);
    }

}
