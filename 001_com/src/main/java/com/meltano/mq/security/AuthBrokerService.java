package com.meltano.mq.security;

import com.meltano.mq.broker.MQUsers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.activemq.broker.Broker;
import org.apache.activemq.security.SimpleAuthenticationBroker;
import org.apache.activemq.xbean.XBeanBrokerService;

/**
 * 实现对mq连接用户密码的鉴权
 */
public class AuthBrokerService extends XBeanBrokerService {
	/**
	 * Accounts passed to the authentication broker, beside the userName/userPassword pair the
	 * broker's own connections use.
	 */
	private List<MQUsers> userPasswords;//用户密码信息
	private String userName = "system";//系统管理员
	private String userPassword = UUID.randomUUID().toString();//系统管理员密码: a random one unless the list has a user named system
	private Map<String, Set> userGroupMap;//用户-组权限
   @Override
    protected Broker addInterceptors(Broker broker) throws Exception {
    	broker = super.addInterceptors(broker);
        Map passwords = new HashMap();
        // The account of the broker's own connections; setUserPasswords replaces this pair when
        // its list contains a user named "system".
        passwords.put(getUserName(), getUserPassword());
        List<MQUsers> list = getUserPasswords();
        if(list != null && list.size() > 0) {
        	for(MQUsers mqUsers : list) {
        		// With duplicate user names, the later entry replaces the earlier password.
        		passwords.put(mqUsers.getUSER_NAME(), mqUsers.getUSER_PASSWORD());
        	}
        }
    	broker = new SimpleAuthenticationBroker(broker, passwords, (Map) getUserGroupMap());
        return broker;
    }

	public List<MQUsers> getUserPasswords() {
		return userPasswords;
	}

	public void setUserPasswords(List<MQUsers> userPasswords) {
		this.userPasswords = userPasswords;
		if(userPasswords != null && userPasswords.size() > 0) {
			for(int i = 0; i < userPasswords.size(); i++) {
				MQUsers user = userPasswords.get(i);
				String name = user.getUSER_NAME();
				// The last "system" entry in the list wins. Other names leave the fallback pair
				// unchanged.
				if("system".equals(name)) {
					this.userName = name;
					this.userPassword = user.getUSER_PASSWORD();
				}
			}
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public Map<String, Set> getUserGroupMap() {
		return userGroupMap;
	}

	public void setUserGroupMap(Map<String, Set> userGroupMap) {
		this.userGroupMap = userGroupMap;
	}
}
