/*
 * Static helpers that keep no state: each works only from its arguments, the request, the SPI
 * configuration, the network interfaces or the database. getRPCBrokeraddr builds its address
 * through getRPCaddr, and getRPCService accepts addresses of that "(protocol::host:port)/path"
 * shape or a plain local bean id.
 */
package com.meltano.mq;

import com.meltano.mq.rpc.BrokerManagerImpl;
import com.meltano.mq.rpc.RestfulServiceConvertorImplAddr;
import com.meltano.mq.rpc.RpcnameProperties;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.frameworkset.spi.BaseSPIManager;
import org.frameworkset.spi.ClientProxyContext;
import org.frameworkset.spi.assemble.ProMap;

/**
 * 平台公用工具方法：本机地址、证书文件下载、rpc地址拼装、请求参数读取
 */
public class MQUtil {
	/**
	 * 客户端证书下载目录
	 */
	public static final String CLIENT_CA_DOWNLOAD_DIR = TransConfProperties.CA_CLIENT_TEMPPATG;

	/**
	 * 将mq_big_lob中lobId对应的LOB_CONTENT写入targetPath文件
	 * @return 找到记录并写入文件时返回true
	 */
	public static boolean downcaFile(String dbName, int lobId, String targetPath) throws Exception {
		PreparedDBUtil pd = new PreparedDBUtil();
		pd.preparedSelect(dbName, "select LOB_CONTENT from mq_big_lob where LOB_ID=?");
		pd.setInt(1, lobId);
		pd.executePrepared();
		// When no row matches, nothing is written and no directories are created.
		if (pd.size() == 0)
			return false;
		File file = new File(targetPath);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		// Only row 0 is written, even if several rows match.
		pd.getFile(0, "LOB_CONTENT", file);
		return true;
	}

	/**
	 * 本机所有已启用网卡的IPv4地址
	 */
	public static List<String> getMachineLanIps() {
		List<String> ips = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while (nets.hasMoreElements()) {
				NetworkInterface net = nets.nextElement();
				if (!net.isUp())
					continue;
				Enumeration<InetAddress> addrs = net.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// IPv6 addresses are dropped, and contains keeps an address only once even
					// when two interfaces report it.
					if (addr instanceof Inet4Address && !ips.contains(addr.getHostAddress()))
						ips.add(addr.getHostAddress());
				}
			}
		} catch (Exception e) {
			// On failure the addresses gathered so far are returned, which can be an empty list.
			e.printStackTrace();
		}
		return ips;
	}

	public static List getIps() {
		return getMachineLanIps();
	}

	public static boolean testRpcConn(String rpcaddr) {
		return new BrokerManagerImpl().testRpcConn(rpcaddr);
	}

	/**
	 * 按地址取服务：本地服务id取本机的组件，(ip:port)/id、(rest::a/b)/id这样的远程地址经rpc代理调用。
	 * 只有一个节点的rest地址在本机转换成该服务器的地址（bboss对单节点rest地址的转发不可用）。
	 */
	public static <T> T getRPCService(String addr, Class<T> type) {
		// An address that does not start with '(' is looked up as a local bean id.
		if (!addr.startsWith("("))
			return type.cast(BaseSPIManager.getBeanObject(addr));
		int end = addr.indexOf(')');
		if (addr.startsWith("(rest::") && addr.lastIndexOf('/', end) < 0)
			addr = new RestfulServiceConvertorImplAddr().convert(addr.substring(7, end), addr.substring(end + 2));
		return ClientProxyContext.getApplicationClientBean(addr, type);
	}

	public static int getIntFromRequest(HttpServletRequest request, String name, int dflt) {
		String value = request.getParameter(name);
		// A blank value and a non-numeric value both give dflt, so a bad parameter never throws.
		if (value == null || value.trim().equals(""))
			return dflt;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	public static String getStringFromRequest(HttpServletRequest request, String name, String dflt) {
		String value = request.getParameter(name);
		// Unlike getIntFromRequest, whitespace is not trimmed, so " " comes back as it is.
		if (value == null || value.equals(""))
			return dflt;
		return value;
	}

	/**
	 * 配置map属性的所有键，以单引号括起并以sep分隔，如'a','b'
	 */
	public static String getConfMapKeyString(String mapName, String sep) {
		ProMap map = BaseSPIManager.getMapProperty(mapName);
		StringBuilder keys = new StringBuilder();
		// A map that is not configured gives an empty string.
		if (map == null)
			return keys.toString();
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			if (keys.length() > 0)
				keys.append(sep);
			// Quotes inside a key are doubled, so o'k becomes 'o''k'; the keys follow the map's
			// iteration order.
			keys.append("'").append(String.valueOf(it.next()).replace("'", "''")).append("'");
		}
		return keys.toString();
	}

	/**
	 * 拼装rpc服务地址，如(mina::127.0.0.1:1185)/mq.brokerservice?user=admin&password=123456
	 */
	public static String getRPCaddr(String protocol, String addr, String path, String user, String pwd) {
		StringBuilder rpcaddr = new StringBuilder("(");
		if (protocol != null && !protocol.equals(""))
			rpcaddr.append(protocol).append("::");
		rpcaddr.append(addr).append(")/").append(path);
		// The password is appended only together with a user; a password given without a user is
		// left out.
		if (user != null && !user.equals("")) {
			rpcaddr.append("?user=").append(user);
			if (pwd != null && !pwd.equals(""))
				rpcaddr.append("&password=").append(pwd);
		}
		return rpcaddr.toString();
	}

	public static String getRPCBrokeraddr(String protocol, String addr, String user, String pwd) {
		return getRPCaddr(protocol, addr, RpcnameProperties.MQ_BROKERSERVICE, user, pwd);
	}
}
