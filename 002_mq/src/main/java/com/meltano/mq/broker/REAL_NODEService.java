/*
 * Static data-access helpers for the MQ_REAL_NODES table in the "mq" database. Each call builds
 * its own PreparedDBUtil or DBUtil, so calls share no state. Adding a real node first runs
 * checkRealNode, which refuses a destination name already used under the same virtual node or
 * equal to any virtual node's name, and then draws a key from getKeyPrimary. Writes wrap SQL
 * failures in MQServiceException, while lookups and listings print the error and return null or
 * false. Ids arrive as strings and are parsed to int before binding.
 */
package com.meltano.mq.broker;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.bean.MQ_REAL_NODES;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.Map;

public class REAL_NODEService {

    /**
     * Takes the next key from the table's own "mq_real_nodes" generator. A failed lookup is thrown as an MQServiceException,
     * and callers parse the result as an int, so the key must be numeric.
     */
    private static String getKeyPrimary() throws MQServiceException {
        String primaryKey = null;
        try {
            primaryKey = DBUtil.getNextStringPrimaryKey("mq_real_nodes");
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQServiceException(e);
        }
        return primaryKey;
    }

    /**
     * 添加真实节点
     * @param realNode MQ_REAL_NODES
     * @return
     */
    public static boolean addRealNode(MQ_REAL_NODES realNode) throws MQServiceException  {
        if(realNode == null){
            throw new MQServiceException("MQ_REAL_NODES bean is null.");
        }
        // The duplicate check runs before any key is drawn, so a rejected node uses no generator
        // value. A check query that fails on SQL reports false, and the insert then goes ahead.
        if(checkRealNode(realNode)){
            throw new MQServiceException("目标【"+realNode.getDESTINATION_NAME() + "】已经配置！");
        }
        StringBuffer sql = new StringBuffer();
        sql.append("insert into MQ_REAL_NODES(VIRTUAL_NODEID,REAL_NODE_ID,DESTINATION_TYPE,DESTINATION_NAME) ")
                .append(" values(?,?,?,?)");
        PreparedDBUtil db = new PreparedDBUtil();
        try {
            db.preparedInsert("mq", sql.toString());
            db.setInt(1, realNode.getVIRTUAL_NODEID());
            // The key is fetched only here, while binding. A generator failure comes out of
            // getKeyPrimary as MQServiceException, and a non-numeric key escapes as an unchecked
            // NumberFormatException, since only SQLException is caught below.
            db.setInt(2,Integer.parseInt(getKeyPrimary()));
            db.setInt(3,realNode.getDESTINATION_TYPE());
            db.setString(4, realNode.getDESTINATION_NAME());
            db.executePrepared();
            // The method returns true on success, and every failure path throws instead of
            // returning false.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQServiceException(e);
        }
    }
    /**
     * 删除真实节点
     * @param realNodeIds string[], 真实节点id数组
     * @return
     */
    public static boolean delRealNode(String[] realNodeIds)throws MQServiceException {
        if(realNodeIds == null||realNodeIds.length == 0){
            throw new MQServiceException("realNodeIds value is null!");
        }
        PreparedDBUtil db = new PreparedDBUtil();
        // The database name is set once here because preparedDelete below is called without one.
        db.setPrepareDBName("mq");
        StringBuffer sql = new StringBuffer();
        try {
            // Each id adds one delete to a single batch. A non-numeric id fails the call before the
            // batch runs, so nothing is deleted.
            for(int i=0;i<realNodeIds.length;i++){
                sql.append("delete from MQ_REAL_NODES where REAL_NODE_ID = ?");
                db.preparedDelete(sql.toString());
                db.setInt(1,Integer.parseInt(realNodeIds[i]));
                db.addPreparedBatch();
                // Clearing the buffer keeps each statement text to a single delete rather than one
                // delete per id so far. For ids {"4","9"} the batch holds two deletes bound to 4
                // and 9, and both are sent by the one executePreparedBatch call.
                sql.setLength(0);
            }
            db.executePreparedBatch();
            return true;
        } catch (SQLException | NumberFormatException e) {
            e.printStackTrace();
            throw new MQServiceException(e);
        }
    }


    /**
     * 更新真实节点
     * @param realNode MQ_REAL_NODES
     * @return
     */
    public static boolean upRealNode(MQ_REAL_NODES realNode)throws MQServiceException {
        if(realNode == null){
            throw new MQServiceException("MQ_REAL_NODES bean is null!");
        }
        StringBuffer sql = new StringBuffer();
        PreparedDBUtil db = new PreparedDBUtil();
        // Only type and name are rewritten, and the virtual node that owns the real node stays as
        // stored. The new name is not passed through checkRealNode.
        sql.append("update MQ_REAL_NODES set DESTINATION_TYPE = ?,DESTINATION_NAME = ? ")
                .append(" where REAL_NODE_ID = ?");
        try {
            db.preparedUpdate("mq", sql.toString());
            db.setInt(1,realNode.getDESTINATION_TYPE());
            db.setString(2,realNode.getDESTINATION_NAME());
            db.setInt(3,realNode.getREAL_NODE_ID());
            db.executePrepared();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQServiceException(e);
        }
    }
    /**
     * 获取节点的详细信息
     * @param realNodeId string
     * @return MQ_REAL_NODES
     */
    public static MQ_REAL_NODES getRealNodeById(String realNodeId){
        StringBuffer sql = new StringBuffer();
        PreparedDBUtil db = new PreparedDBUtil();
        sql.append("select * from MQ_REAL_NODES where REAL_NODE_ID = ?");
        try {
            db.preparedSelect("mq", sql.toString());
            db.setInt(1,Integer.parseInt(realNodeId));
            return db.executePreparedForObject(MQ_REAL_NODES.class);
        } catch (SQLException | NumberFormatException e) {
            e.printStackTrace();
            // The result is null for a non-numeric id or when the query throws.
            return null;
        }
    }

    /**
     *  验证目标真实节点是否已经配置过
     * @param realNode MQ_REAL_NODES
     * @return
     */
    public static boolean checkRealNode(MQ_REAL_NODES realNode){
        // Without a destination name there is nothing to match, so the node counts as not
        // configured.
        if(realNode == null||realNode.getDESTINATION_NAME() == null){
            return false;
        }
        String destinationName = realNode.getDESTINATION_NAME();
        StringBuffer sql = new StringBuffer();
        PreparedDBUtil db = new PreparedDBUtil();
        // UNION removes duplicate rows, so the outer count is 0 or 1. It is 1 when the name
        // already exists under this virtual node, or when any virtual node of any broker carries
        // the same name.
        sql.append("select count(1) ")
                .append("\t\t  from (select 1 ")
                .append("\t\t           from MQ_REAL_NODES ")
                .append("\t\t         where DESTINATION_NAME = ? ")
                .append("\t\t           and VIRTUAL_NODEID = ? ")
                .append("\t\t        union ")
                .append("\t\t        select 1 from mq_virtual_nodes where node_name=?) s");
        try {

            db.preparedSelect("mq", sql.toString());
            db.setString(1, destinationName);
            db.setInt(2, realNode.getVIRTUAL_NODEID());
            db.setString(3,destinationName);
            db.executePrepared();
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
     * 获得数据库中所有MQ_REAL_NODES列表
     * @param params Map<String, Object>
     * @return ListInfo
     */
    public static ListInfo getMQ_REAL_NODESList(int offset,int maxPagesize,Map<String, Object> params,boolean isPagination) {
        ListInfo listInfo = new ListInfo();
        StringBuffer sql = new StringBuffer();
        try {
            sql.append("select * from MQ_REAL_NODES where 1 = 1 ");
            // With no params or no VIRTUAL_NODEID value, the filter is skipped and every row is
            // listed. A value that is not a String fails the cast, and the call returns null.
            if(params != null && params.size()>0){
                String VIRTUAL_NODEID = (String) params.get("VIRTUAL_NODEID");
                // For VIRTUAL_NODEID " 12 " the text becomes "... and VIRTUAL_NODEID = 12 ". A
                // non-numeric value throws, and the whole call returns null.
                if(VIRTUAL_NODEID != null&&!"".equals(VIRTUAL_NODEID)){
                    // only a number goes into the SQL text
                    sql.append(" and VIRTUAL_NODEID = ").append(Long.parseLong(VIRTUAL_NODEID.trim())).append(" ");
                }
            }
            DBUtil db = new DBUtil();
            // Only the paginated branch passes offset and maxPagesize on; the other branch ignores
            // them.
            if(isPagination){

                listInfo.setDatas(db.executeSelectForList("mq",
                                                          sql.toString(),offset,maxPagesize,
                                                          MQ_REAL_NODES.class));
                listInfo.setTotalSize(db.getTotalSize());
            }else{
                listInfo.setDatas(db.executeSelectForList("mq", sql.toString(),MQ_REAL_NODES.class));
                listInfo.setTotalSize(db.getTotalSize());
            }
            return listInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得数据库中所有MQ_REAL_NODES列表
     * @param params Map<String, Object>
     * @return ListInfo
     */
    public static ListInfo getMQ_REAL_NODESList(Map<String, Object> params) {
        // Pagination is off, so the zero offset and page size are ignored and every row matching
        // params is listed.
        return getMQ_REAL_NODESList(0,0,params,false);
    }

}
