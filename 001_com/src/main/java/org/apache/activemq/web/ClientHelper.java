/*
 * Fills the inherited connection fields from HTTP request parameters, each with a fallback value,
 * and writes them back out as a query string. init(request, response) must be called before
 * urlParam; otherwise every field is null and is printed as "null".
 */
package org.apache.activemq.web;

import com.meltano.mq.MQUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClientHelper extends BaseClientHelper
{
	private HttpServletRequest request;

	private HttpServletResponse response;

	/**
	 * These names are used both to read the request and as keys in urlParam's output, so changing
	 * one changes both.
	 */
	public static final String USER_PARAMETER = "mq.client.user";
	public static final String USER_PASSWORD_PARAMETER = "mq.client.password";
	public static final String BROKERURL_PARAMETER = "mq.client.brokerurl";

	public static final String KEYSTORE_PARAMETER = "mq.client.keystore";
	public static final String KEYSTOREPASSWORD_PARAMETER = "mq.client.keyStorePassword";
	public static final String TRUSTSTORE_PARAMETER = "mq.client.trustStore";
	public static final String TRUSTSTOREPASSWORD_PARAMETER = "mq.client.trustPassword";
	public static final String IP_PARAMETER = "mq.client.ip";
	public static final String PORT_PARAMETER = "mq.client.port";
	public static final String BROKERNAME_PARAMETER = "mq.client.brokerName";

	public void init(HttpServletRequest request, HttpServletResponse response)
	{
		this.request = request;
		this.response = response;
		initParam();
	}

	/**
	 * Each read passes a fallback as its third argument. The message-level fields of the base
	 * class are not touched, so init() of the base class is not part of this path.
	 */
	private void initParam()
	{
		this.user = MQUtil.getStringFromRequest(request, USER_PARAMETER,
				"user");
		this.password = MQUtil.getStringFromRequest(request,
				USER_PASSWORD_PARAMETER, "password");
		this.brokerurl = MQUtil.getStringFromRequest(request,
				BROKERURL_PARAMETER, "tcp://localhost:61615");
		this.keyStore = MQUtil.getStringFromRequest(request, KEYSTORE_PARAMETER,
				"D:/keystore/client.ks");
		this.keyStorePassword = MQUtil.getStringFromRequest(request,
				KEYSTOREPASSWORD_PARAMETER, "password");
		this.trustStore = MQUtil.getStringFromRequest(request,
				TRUSTSTORE_PARAMETER, "D:/keystore/client.ts");
		this.trustPassword = MQUtil.getStringFromRequest(request,
				TRUSTSTOREPASSWORD_PARAMETER, "password");
		this.ip = MQUtil.getStringFromRequest(request, IP_PARAMETER, "localhost");
		this.port = MQUtil.getStringFromRequest(request, PORT_PARAMETER, "1098");
		this.brokerName = MQUtil.getStringFromRequest(request,
				BROKERNAME_PARAMETER, "localhost");
	}

	/**
	 * Joins name=value pairs with "&", with none after the last pair. Values are not otherwise
	 * encoded, so a value containing "&" or "=" changes how the string splits.
	 */
	public String urlParam()
	{
		StringBuffer sb = new StringBuffer();
        sb.append(USER_PARAMETER).append("=").append(this.user).append("&");
        sb.append(USER_PASSWORD_PARAMETER).append("=")
                .append(this.password).append("&");
        sb.append(BROKERURL_PARAMETER).append("=")
                .append(this.brokerurl).append("&");
        sb.append(KEYSTORE_PARAMETER).append("=").append(this.keyStore)
                .append("&");
        sb.append(KEYSTOREPASSWORD_PARAMETER).append("=")
                .append(this.keyStorePassword).append("&");
        sb.append(TRUSTSTORE_PARAMETER).append("=")
                .append(this.trustStore).append("&");
        sb.append(TRUSTSTOREPASSWORD_PARAMETER).append("=")
                .append(this.trustPassword).append("&");
        sb.append(IP_PARAMETER).append("=").append(this.ip).append("&");
        sb.append(PORT_PARAMETER).append("=").append(this.port).append("&");
        sb.append(BROKERNAME_PARAMETER).append("=")
                .append(this.brokerName);
        String result = sb.toString().replace("\\", "/");
        result = result.replace("/", "%2F");
        return result;
	}
}
