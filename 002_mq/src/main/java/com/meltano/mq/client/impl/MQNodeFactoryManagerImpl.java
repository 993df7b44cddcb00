/*
 * Stores and reads MQ connection factory rows in the MQ_NODE_FACTORY table of the "kettle" data
 * source. Writes and id or name lookups use prepared statements, while the listing builds a
 * concatenated LIKE filter. A new row gets a string key from getSEQ_MQ_NODE_FACTORY. For the CMQ
 * factory type, the add path also registers parameter groups under "amq.connection.params" in the
 * "cmc.paramshandler" handler, keyed by that same id. Deletion calls delNodeParams for every id,
 * whatever its type. checkNodeFactoryIdQuote sits in front of delMQNodeFactory: it deletes only
 * the factories that no mq_node row points to and reports the rest. SQL failures on writes are
 * printed and rethrown as MQNodeFactoryException, while the single-row lookups return null
 * instead.
 */
package com.meltano.mq.client.impl;

import com.meltano.mq.client.MQNodeException;
import com.meltano.mq.client.MQNodeFactoryException;
import com.meltano.mq.client.MQNodeFactoryManager;
import com.meltano.mq.client.bean.MQNodeFactory;
import com.frameworkset.common.poolman.DBUtil;
import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.tag.pager.ListInfo;

import java.sql.SQLException;
import java.util.Map;

import org.frameworkset.util.ParamsHandler;

/**
 * 
* mq连接工厂管理接口的实现类
 */
public class MQNodeFactoryManagerImpl implements MQNodeFactoryManager {

    /**
     * The key is fetched first, then the 22 placeholders are bound in column order, so positions 1
     * to 22 must keep matching the column list above. The row is written before any parameter
     * registration, and the generated key is returned to the caller.
     */
    @Override
    public String addMQNodeFactory(MQNodeFactory bean)
            throws MQNodeFactoryException {
        StringBuilder sql = new StringBuilder();
        sql.append("insert into MQ_NODE_FACTORY(")
           .append("NODE_FACTORY_ID,NODE_FACTORY_NAME,SERVER_URL,")
           .append("USE_AUTH,USER_NAME,USER_PASSWORD,CA_ID,USE_SSL,USE_FAILOVER,RECONNECTDELAY,")
           .append("MAXRECONNECTDELAY,USEEXPONENTIALBACKOFF,BACKOFFMUTIPLER,MAXRECONNECTTIMES,")
           .append("RANDOMIZE,CON_COLLISIONAVOIDANCEPERCENT,CON_MAXIMUMREDELIVERIES,")
           .append("CON_INITIALREDELIVERYDELAY,CON_USECOLLISIONAVOIDANCE,CON_USEEXPONENTIALBACKOFF,")
           .append("CON_BACKOFFMULTIPLIER,FACTORY_TYPE)");
        sql.append(" values(")
           .append("?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            // getSEQ_MQ_NODE_FACTORY throws MQNodeFactoryException itself, which is unchecked
            // because it is thrown without a throws clause, so a key failure never reaches the
            // SQLException handler below.
            String seq = getSEQ_MQ_NODE_FACTORY();
            pd.preparedInsert("kettle", sql.toString());
            pd.setString(1, seq);
            pd.setString(2, bean.getNode_factory_name());
            pd.setString(3, bean.getServer_url());
            pd.setInt(4, bean.getUse_auth());
            pd.setString(5, bean.getUser_name());
            pd.setString(6, bean.getUser_password());
            pd.setString(7, bean.getCa_id());
            pd.setInt(8, bean.getUse_ssl());
            pd.setInt(9, bean.getUse_failover());
            pd.setInt(10, bean.getReconnectdelay());
            pd.setInt(11, bean.getMaxreconnectdelay());
            pd.setInt(12, bean.getUseexponentialbackoff());
            pd.setInt(13, bean.getBackoffmutipler());
            pd.setInt(14, bean.getMaxreconnecttimes());
            pd.setInt(15, bean.getRandomize());
            pd.setInt(16, bean.getCon_collisionavoidancepercent());
            pd.setInt(17, bean.getCon_maximumredeliveries());
            pd.setInt(18, bean.getCon_initialredeliverydelay());
            pd.setInt(19, bean.getCon_usecollisionavoidance());
            pd.setInt(20, bean.getCon_useexponentialbackoff());
            pd.setInt(21, bean.getCon_backoffmultiplier());
            pd.setString(22, bean.getFactory_type());
            pd.executePrepared();
            // equalsIgnoreCase returns false for a null factory type, so such rows are inserted
            // without any parameter groups.
            if(MQNodeFactory.FACTORY_CMQ.equalsIgnoreCase(bean.getFactory_type())){//如果是cmq那么需要操作connection容器的bean
                ParamsHandler paramsHandler = ParamsHandler.getParamsHandler("cmc.paramshandler");
                // Integer.parseInt requires the generated key to be numeric text, and a
                // non-numeric key throws NumberFormatException, which the SQLException handler
                // here does not catch.
                paramsHandler.insertNodeParams(Integer.parseInt(seq), null, "amq.connection.params", 
                        new String[]{"connection.params","connection.params.prefetchPolicy","connection.params.redirectPolicy","connection.params.reconnectPolicy"});
            }
            return seq;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQNodeFactoryException("添加MQ连接工厂失败："+e.getMessage());
        }
    }

    /**
     * Removes the parameter groups for all given ids first, then queues one delete per id into a
     * single batch run by executePreparedBatch. It does not check whether mq_node rows still
     * reference the ids; checkNodeFactoryIdQuote does that before calling it.
     */
    @Override
    public boolean delMQNodeFactory(String[] beanIds)
            throws MQNodeFactoryException {
        // Null or empty input is rejected before either the parameters or the rows are touched.
        if(beanIds==null||beanIds.length==0) 
            throw new MQNodeFactoryException("beanIds is null,没有可删除的节点");
        String sql = "delete from MQ_NODE_FACTORY where NODE_FACTORY_ID = ?";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            ParamsHandler paramsHandler = ParamsHandler.getParamsHandler("cmc.paramshandler");
            /**加删除cmq连接器相关的配置信息系统参数容器中**/
            paramsHandler.delNodeParams(beanIds, "amq.connection.params");
            // The data source name is set once here because preparedDelete in the loop is given
            // only the SQL text.
            pd.setPrepareDBName("kettle");
            for (String beanId : beanIds) {
                pd.preparedDelete(sql);
                pd.setString(1, beanId);
                pd.addPreparedBatch();
            }
            // Nothing reaches the table until this call, and returning true means the batch ran
            // without an SQLException.
            pd.executePreparedBatch();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQNodeFactoryException("删除连接工厂失败："+e.getMessage());
        }
        return true;
    }
    /**删除MQ连接工厂需校验
     * 只有当没有MQ节点依赖该连接工厂时才删除
     * 返回信息中有连接工厂与MQ节点的关联信息。
     * @param beanIds
     * @return
     * @throws MQNodeFactoryException
     */
    public String checkNodeFactoryIdQuote(String[] beanIds)throws MQNodeFactoryException{
        // Each id is looked up on its own. Referenced ids add a line to the message, and the
        // others are collected and deleted together through delMQNodeFactory. Example: for ids F1
        // and F2, where nodes n1 and n2 use F1, the result reads 连接工厂[name of F1]被MQ节点[n1,n2]关联
        // followed by the closing hint, and only F2 is deleted. When no id is referenced, the
        // result is an empty string.
        if(beanIds==null||beanIds.length==0) 
            throw new MQNodeFactoryException("beanIds is null,没有可删除的节点");
        String[] delIds = null;
        String delId=null;
        PreparedDBUtil pd = new PreparedDBUtil();
        StringBuilder quotesql = new StringBuilder();
        // The query starts from mq_node, so it yields rows only when some node uses the id, and
        // the factory name is read from the first of those rows.
        quotesql.append("SELECT a.node_name,b.NODE_FACTORY_NAME FROM mq_node a LEFT JOIN mq_node_factory b")
                .append(" ON a.node_factory_id = b.node_factory_id")
                .append(" WHERE a.node_factory_id = ?");
        StringBuilder msg = new StringBuilder();
        try {
            for (String beanid : beanIds) {
                // Each id gets its own prepare, bind and execute cycle, after which pd.size()
                // counts the nodes found for that id.
                pd.preparedSelect("kettle", quotesql.toString());
                pd.setString(1, beanid);
                pd.executePrepared();
                if(pd.size()>0){
                    msg.append("连接工厂[").append(pd.getString(0, "NODE_FACTORY_NAME")).append("]被MQ节点[");
                    for (int i=0; i<pd.size(); i++) {
                        // The comma goes before every name after the first, giving n1,n2 with no
                        // trailing separator.
                        if(i>0){
                            msg.append(",").append(pd.getString(i, "node_name"));
                        }else{
                            msg.append(pd.getString(i, "node_name"));
                        }
                    }
                    msg.append("]关联\n");
                }else{
                    // delId starts as null, so the first free id is taken as is and later ones are
                    // appended after a comma; split(",") below turns the string back into an
                    // array.
                    if(delId==null||"".equals(delId)){
                        delId = beanid;
                    }else{
                        delId = delId+","+beanid;
                    }
                }
            }
            // delMQNodeFactory is reached only when at least one id is free, since it throws on an
            // empty array.
            if(delId!=null && !"".equals(delId)){
                delIds = delId.split(",");
                //将没有被MQ节点关联的连接工厂删除。
                this.delMQNodeFactory(delIds);
            }
            // The closing instruction is added only when some factory was reported, so the result
            // stays empty when every id was deleted.
            if(msg.length() != 0){
                msg.append("请去掉MQ节点和连接工厂的关系，才能删除连接工厂！");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQNodeFactoryException("删除连接工厂失败："+e.getMessage());
        }
        return msg.toString();
    }

    /**
     * Failures are printed and turned into a null result rather than an exception.
     */
    @Override
    public MQNodeFactory getByIdMQNodeFactory(String beanId) {
        MQNodeFactory bean;
        String sql = "select * from MQ_NODE_FACTORY where NODE_FACTORY_ID=?";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedSelect("kettle", sql);
            pd.setString(1, beanId);
            bean = pd.executePreparedForObject(MQNodeFactory.class);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }

    /**
     * Works like the id lookup but matches on NODE_FACTORY_NAME, the same column that
     * isExistSameName counts.
     */
    @Override
    public MQNodeFactory getByNameMQNodeFactory(String beanName) {
        MQNodeFactory bean;
        String sql = "select * from MQ_NODE_FACTORY where NODE_FACTORY_NAME=?";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedSelect("kettle", sql);
            pd.setString(1, beanName);
            bean = pd.executePreparedForObject(MQNodeFactory.class);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return bean;
    }
    
    @Override
    public boolean isExistSameName(String beanName) {
        String sql = "select count(1) from MQ_NODE_FACTORY where NODE_FACTORY_NAME=?";
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedSelect("kettle", sql);
            pd.setString(1, beanName);
            pd.executePrepared();
            // count(1) always returns one row, so cell (0,0) holds the number of factories with
            // this name, and any count above zero means the name is taken.
            int count = pd.getInt(0, 0);
            if(count > 0){
                return true;
            }else{
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // MQNodeException must be unchecked, since the method declares no throws clause.
            throw new MQNodeException(e.getMessage());
        }
        
    }
    
    /**
     * Binds the same fields as the insert minus the id, each shifted down one position, with the
     * key bound last at 22 for the WHERE clause. Parameter groups are not touched here, even if
     * FACTORY_TYPE changes.
     */
    @Override
    public boolean updateMQNodeFactory(MQNodeFactory bean)
            throws MQNodeFactoryException {
        StringBuilder sql = new StringBuilder();
        sql.append("update MQ_NODE_FACTORY set ")
           .append("NODE_FACTORY_NAME=?,SERVER_URL=?,")
           .append("USE_AUTH=?,USER_NAME=?,USER_PASSWORD=?,CA_ID=?,USE_SSL=?,USE_FAILOVER=?,RECONNECTDELAY=?,")
           .append("MAXRECONNECTDELAY=?,USEEXPONENTIALBACKOFF=?,BACKOFFMUTIPLER=?,MAXRECONNECTTIMES=?,")
           .append("RANDOMIZE=?,CON_COLLISIONAVOIDANCEPERCENT=?,CON_MAXIMUMREDELIVERIES=?,")
           .append("CON_INITIALREDELIVERYDELAY=?,CON_USECOLLISIONAVOIDANCE=?,CON_USEEXPONENTIALBACKOFF=?,")
           .append("CON_BACKOFFMULTIPLIER=?,FACTORY_TYPE=?")
           .append(" where NODE_FACTORY_ID=?");
        PreparedDBUtil pd = new PreparedDBUtil();
        try {
            pd.preparedUpdate("kettle", sql.toString());
            pd.setString(1, bean.getNode_factory_name());
            pd.setString(2, bean.getServer_url());
            pd.setInt(3, bean.getUse_auth());
            pd.setString(4, bean.getUser_name());
            pd.setString(5, bean.getUser_password());
            pd.setString(6, bean.getCa_id());
            pd.setInt(7, bean.getUse_ssl());
            pd.setInt(8, bean.getUse_failover());
            pd.setInt(9, bean.getReconnectdelay());
            pd.setInt(10, bean.getMaxreconnectdelay());
            pd.setInt(11, bean.getUseexponentialbackoff());
            pd.setInt(12, bean.getBackoffmutipler());
            pd.setInt(13, bean.getMaxreconnecttimes());
            pd.setInt(14, bean.getRandomize());
            pd.setInt(15, bean.getCon_collisionavoidancepercent());
            pd.setInt(16, bean.getCon_maximumredeliveries());
            pd.setInt(17, bean.getCon_initialredeliverydelay());
            pd.setInt(18, bean.getCon_usecollisionavoidance());
            pd.setInt(19, bean.getCon_useexponentialbackoff());
            pd.setInt(20, bean.getCon_backoffmultiplier());
            pd.setString(21, bean.getFactory_type());
            pd.setString(22, bean.getNode_factory_id());
            pd.executePrepared();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQNodeFactoryException("修改MQ连接工厂失败："+e.getMessage());
        }
        return true;
    }

    /**
     * With no params, or with an empty or missing node_factory_name, no WHERE clause is added and
     * all rows are listed. isPage selects the offset/maxPagesize overload, and either way the
     * total comes from pd.getTotalSize() after the select. An SQLException yields null rather than
     * an empty ListInfo.
     */
    @Override
    public ListInfo queryMQNodeFactory(Map<String, String> params, int offset,
            int maxPagesize, boolean isPage) {
        boolean isExistParam = true;
        StringBuilder sql = new StringBuilder();
        sql.append("select * from MQ_NODE_FACTORY ");
        if(params == null || params.size()==0) isExistParam = false;
        DBUtil pd = new DBUtil();
        if(isExistParam){
            String node_factory_name = params.get("node_factory_name");
            if(node_factory_name!=null&& !"".equals(node_factory_name))
                // 单引号转义，防止拼接的查询条件被注入
                sql.append(" where node_factory_name like '%").append(node_factory_name.replace("'", "''")).append("%'");
        }
        try {
            ListInfo listInfo = new ListInfo();
            if(isPage){
                listInfo.setDatas(pd.executeSelectForList("kettle", 
                        sql.toString(), offset, maxPagesize, MQNodeFactory.class));
            }else{
                listInfo.setDatas(pd.executeSelectForList("kettle", 
                        sql.toString(), MQNodeFactory.class));
            }
            
            listInfo.setTotalSize(pd.getTotalSize());
            return listInfo;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * synchronized locks this instance, so concurrent adds through the same manager fetch keys one
     * at a time. The key comes from getNextStringPrimaryKey for table mq_node_factory, and
     * failures become MQNodeFactoryException.
     */
    private synchronized String getSEQ_MQ_NODE_FACTORY(){
        PreparedDBUtil pb=new PreparedDBUtil();
        try {
            return pb.getNextStringPrimaryKey("kettle", "mq_node_factory");
        } catch (SQLException e) {
            e.printStackTrace();
            throw new MQNodeFactoryException("添加MQ连接工厂失败："+e.getMessage());
        }
    } 
}
