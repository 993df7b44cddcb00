/*
 * Loads Camel routes from rule text by running it as BeanShell script. Each rule body is wrapped
 * into the configure() method of a generated RouteBuilder subclass between HEADER and FOOTER,
 * after any import lines the caller supplies. The result is then either registered on a
 * CamelContext, which is bound as the script variable context, or only built and configured to
 * check it. The instance overloads pass the fields of templates or stored router records to the
 * static methods. The list form loads only the records whose validity flag is 1.
 */
package com.meltano.mq.broker;

import bsh.EvalError;
import bsh.Interpreter;

import com.meltano.mq.CamelException;

import java.util.List;

import org.apache.camel.CamelContext;
import org.apache.log4j.Logger;

/**
 * MQ路由处理器，负责装载、解析、执行消息接收路由规则
 * <br/>消息路由规则格式如下：<br/>
 * <b>from("queue:inbound?mapAccessor=true&useJMSCorrelationID=true").filter().method("test").setBody().simple("${in.body}3333333333333333").to("bean:response?method=reponse4")
 * <br/>.setHeader("JMSCorrelationID",header("correlationId"))
 * <br/>.to("queue:outbound?useJMSCorrelationID=true").end();</b>  
 */

public class CamelRouter {
	private static final Logger log = Logger.getLogger(CamelRouter.class);
	/**
	 * Script prefix that imports common Camel packages and opens the JmsRoute class and its
	 * configure() body; the rule text is spliced in right after it, and FOOTER closes both.
	 */
	public static final String HEADER = "import org.apache.camel.*;\n"+
											"import org.apache.camel.processor.aggregate.*;\n"+
											"import org.apache.camel.model.config.BatchResequencerConfig;\n"+
											"import org.apache.camel.model.config.StreamResequencerConfig;\n"+
											"class JmsRoute extends org.apache.camel.builder.RouteBuilder {\n"+
												"public void configure() {\n";
	public static final String FOOTER = "\n}\n}";
	/**
	 * Appended after FOOTER only when loading; it refers to the variable context, which must be
	 * set on the interpreter first.
	 */
	public static final String ADDROUTE = "\ncontext.addRoutes(new JmsRoute());" ;
	/**
	 * 装配消息路由规则，并使其生效
	 * @throws CamelException 
	 */
	public  void excuteRouter(CamelContext context,MQ_ROUTERS_TPL router)  
	{
		excuteRouter(context,router.getIMPORTCLASS(),router.getRULES());
	}
	
	/**
	 * 装配消息路由规则，并使其生效
	 * @param context
	 * @param header
	 * @param router
	 * @throws CamelException
	 */
	public static  void excuteRouter(CamelContext context,String header,String router) throws CamelException
	{
		Interpreter it = new Interpreter();
		StringBuilder excuteCode = new StringBuilder();	
		// A null or empty import string adds nothing; otherwise it comes before HEADER on its own
		// line, so the script's imports stay first.
		if(header !=null && !"".equals(header))
			excuteCode.append(header).append("\n");
		try {
			// The context is bound before eval because ADDROUTE uses it by name.
			it.set("context",context);
			excuteCode.append(CamelRouter.HEADER).append(router).append(CamelRouter.FOOTER).append(CamelRouter.ADDROUTE);
			it.eval(excuteCode.toString());
			System.out.println("加载路由规则："+"["+router+"]成功！");
			log.info("加载路由规则："+"["+router+"]成功！");
		} catch (EvalError e) {
			log.debug("加载路由规则："+"["+router+"]失败！"+e.getMessage());
			// the message only: BeanShell's error holds its call stack, which RPC can't serialize
			throw new CamelException("加载路由规则："+"["+router+"]失败！"+e.getMessage());
		}catch (Exception e)
		{
			log.debug("加载路由规则："+"["+router+"]失败！"+e.getMessage());
			throw new CamelException(e);
		}
		
	}
	
	/**
	 * 装配有效的消息路由规则，并使其生效
	 * @throws CamelException 
	 */
	public static  void excuteRouter(CamelContext context,List<MQ_ROUTERS> mq_routers) throws CamelException 
	{
		try
		{
			// Records are loaded in list order and the first failure ends the loop, so routes
			// added earlier stay registered and later ones are not tried; a null list also ends up
			// as a CamelException.
			for(MQ_ROUTERS mq_router : mq_routers)
			{
				if(mq_router.getISVALID() == 1)
				{
					excuteRouter(context,mq_router.getIMPORTCLASS(),mq_router.getROUTER_REGULAR());
				}
			}
		}
		catch(Exception e)
		{
			throw new CamelException(e);
		}
	}
	
	/**
	 * 验证消息路由规则是否合法有效
	 * @param header
	 * @param router
	 * @throws CamelException
	 */
	public static  boolean checkRouter(String header,String router) throws CamelException
	{
		Interpreter it = new Interpreter();
		StringBuilder excuteCode = new StringBuilder();	
		if(header !=null && !"".equals(header))
			excuteCode.append(header).append("\n");
		
		try {
			// configure() runs on a route builder of its own, so errors in the rule body are found too
			excuteCode.append(CamelRouter.HEADER).append(router).append(CamelRouter.FOOTER).append("\nnew JmsRoute().configure();");
			it.eval(excuteCode.toString());
		} catch (EvalError e) {
			throw new CamelException("路由规则："+"["+router+"]无效！"+e.getMessage());
		}catch (Exception e)
		{
			throw new CamelException(e);
		}
		// Reaching this line means the script ran without error; an invalid rule throws rather
		// than returning false.
		return true;
	}
	
	/**
	 *  验证消息路由规则是否合法有效
	 * @param router
	 * @throws CamelException 
	 */
	public static boolean checkRouter(MQ_ROUTERS_TPL router) throws Exception 
	{
		return checkRouter(router.getIMPORTCLASS(),router.getRULES());
	}
	
	/**
	 * 装配消息路由规则，并使其生效
	 * @throws CamelException 
	 */
	public  void excuteRouter(CamelContext context,MQ_ROUTERS router)
	{
		excuteRouter(context,router.getIMPORTCLASS(),router.getROUTER_REGULAR());
	}
	
	/**
	 * 验证消息路由规则是否合法有效
	 * @param router
	 * @throws Exception
	 */
	public static boolean checkRouter(MQ_ROUTERS router) throws Exception 
	{
		return checkRouter(router.getIMPORTCLASS(),router.getROUTER_REGULAR());
	}
	
	
	/**
	 * Prints the script skeleton with an empty rule body.
	 */
	public static void main(String[] args) {

		
		System.out.println(CamelRouter.HEADER+CamelRouter.FOOTER);
		
				
				
	}

	
}
