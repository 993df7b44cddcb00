/*
 * Instance data-access methods for router servers in the ROUTER_SERVERS table of the "mq"
 * database, plus lookup of the MQ_ROUTERS rows a server owns. New servers take an int key from the
 * "router_servers" generator, and addRouterServer returns that key. Deleting a server also removes
 * its MQ_ROUTENODE and MQ_ROUTERS rows with owner type MQ_ROUTERSService.OWNER_CAMEL, all in one
 * batch. Writes turn SQL errors into MQServiceException; reads print the error and return null or
 * false.
 */
package com.meltano.mq.broker;

import com.meltano.mq.MQServiceException;
import com.meltano.mq.broker.bean.RouterServer;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.util.ListInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class RouterServerService {
    /**
     * 增加路由服务
     * @param rs
     * @return
     * @throws MQServiceException
     */
    public int addRouterServer(RouterServer rs) throws MQServiceException {
        StringBuilder sql = new StringBuilder();
        sql.append("insert into ROUTER_SERVERS(SERVER_ID,SERVER_NAME,SERVER_DESC) values(")
                .append("?,?,?)");
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            // The statement is prepared before the key is drawn. A generator failure arrives as
            // SQLException and is wrapped below in the same way as an insert failure.
            pd.preparedInsert("mq", sql.toString());
            // The key is drawn before the insert and returned to the caller.
            int primaryKey = getSequenceNext();
            pd.setInt(1,primaryKey);
            pd.setString(2,rs.getSERVER_NAME());
            pd.setString(3,rs.getSERVER_DESC());
            pd.executePrepared();
            return primaryKey;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQServiceException(e);
        }
    }
    /**
     * 获取新Routerid
     * @return
     */
    private int getSequenceNext() throws SQLException {
        try {
            // Uses the "router_servers" key generator on the "mq" database. The key must parse as an int.
            String primaryKey = PreparedDBUtil.getNextStringPrimaryKey("mq","router_servers");
            return Integer.parseInt(primaryKey);
        } catch (SQLException e) {
            e.printStackTrace();
            // The error is printed here and rethrown unchanged, so the caller decides how to wrap
            // it.
            throw e;
        }
    }
    /**
     * 更新路由服务
     * @param rs
     * @return
     * @throws MQServiceException
     */
    public boolean upRouterServer(RouterServer rs)throws MQServiceException {
        PreparedDBUtil pdb = new PreparedDBUtil();
        StringBuilder sql = new StringBuilder();
        sql.append("update ROUTER_SERVERS set SERVER_NAME=?,SERVER_DESC=? ")
                .append(" where SERVER_ID = ?");
        try {
            pdb.preparedUpdate("mq",sql.toString());
            pdb.setString(1,rs.getSERVER_NAME());
            pdb.setString(2,rs.getSERVER_DESC());
            // SERVER_ID picks the row, and only name and description change. The new name is not
            // run through isExitsSameName.
            pdb.setInt(3,rs.getSERVER_ID());
            pdb.executePrepared();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQServiceException(e);
        }
    }
    /**
     * 删除路由服务
     * @param ids， 路由服务id数组
     * @return
     * @throws MQServiceException
     */
    public boolean delRouterServer(String[] ids) throws MQServiceException {
        if(ids == null || ids.length == 0){
            throw new MQServiceException("ids is null");
        }
        PreparedDBUtil pdb = new PreparedDBUtil();
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ROUTER_SERVERS where SERVER_ID = ?");
        final String sql2 = "delete from MQ_ROUTERS where OWNER = ? and OWNER_TYPE = ?";
        final String sql3 = "delete from MQ_ROUTENODE where OWNER = ? and OWNER_TYPE = ?";
        try {
            // For each id the child rows go first: route nodes, then routers, then the server row.
            // Two ids give six statements, all sent by a single executePreparedBatch.
            for(String id : ids){
                pdb.preparedDelete("mq",sql3);
                // Ids are bound as strings, so no parsing step can reject a value before the batch
                // runs.
                pdb.setString(1,id);
                pdb.setString(2,MQ_ROUTERSService.OWNER_CAMEL);
                pdb.addPreparedBatch();

                pdb.preparedDelete("mq",sql2);
                pdb.setString(1,id);
                pdb.setString(2,MQ_ROUTERSService.OWNER_CAMEL);
                pdb.addPreparedBatch();

                pdb.preparedDelete("mq",sql.toString());
                pdb.setString(1,id);
                pdb.addPreparedBatch();
            }
            pdb.executePreparedBatch();
            return true;
        } catch (SQLException e) {
            throw new MQServiceException(e);
        }
    }
    /**
     * 根据id获取路由服务
     * @param id
     * @return
     */
    public RouterServer getRouterServerById(String id) throws MQServiceException {
        String sql = "select * from ROUTER_SERVERS where SERVER_ID = ?";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedSelect("mq", sql);
            pd.setString(1,id);
            // Maps the matching row onto RouterServer; an SQL failure becomes MQServiceException.
            return pd.executePreparedForObject(RouterServer.class);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQServiceException("ROUTER_SERVERS id["+id+"] exits!");
        }
    }
    /**
     * 验证是否存在相同的路由名称
     * @param name
     * @return
     */
    public boolean isExitsSameName(String name){
        String sql = "select count(1) from ROUTER_SERVERS where SERVER_NAME = ?";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedSelect("mq", sql);
            pd.setString(1,name);
            pd.executePrepared();
            // Any positive count means the name is taken. A query failure answers false, the same
            // answer as for a free name.
            if(pd.getInt(0,0) > 0){
                return true;
            }
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * 获取路由服务分页列表
     * @param params
     * @param offset
     * @param maxPagesize
     * @param isPage
     * @return
     */
    public ListInfo queryRouterServerList(Map<String,String> params,int offset,int maxPagesize,boolean isPage){
        String sql = "select * from ROUTER_SERVERS";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            // With isPage the offset and maxPagesize go to the query; otherwise both are ignored
            // and every row is read.
            if(isPage) {
                pd.preparedSelect("mq", sql,offset,maxPagesize);
            }else{
                pd.preparedSelect("mq", sql);
            }
            ListInfo listInfo = new ListInfo();
            listInfo.setDatas(pd.executePreparedForList(RouterServer.class));
            listInfo.setTotalSize(pd.getTotalSize());
            return listInfo;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 获取路由列表
     * @param params
     * @return
     */
    public ListInfo queryRouterServerList(Map<String,String> params){
        // The page arguments are zero but unused, since isPage is false.
        return queryRouterServerList(params,0,0,false);
    }

    /**
     * 通过路由服务id获取路由列表
     * @param serverid
     * @param ownerType
     * @return
     */
    public List<MQ_ROUTERS> getRouterServerList(String serverid,String ownerType){
        String sql="select * from mq_routers where OWNER=? and OWNER_TYPE = ?";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedSelect("mq",sql);
            // Binds both the server id and the owner type, so only routers of that type owned by
            // that server come back. An SQL failure falls through to return null.
            pd.setString(1,serverid);
            pd.setString(2,ownerType);
            return pd.executePreparedForList(MQ_ROUTERS.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
