/*
 * Canvas layout settings kept as mutable static fields: an 800 by 600 canvas, a shape name, node
 * width, height and radius, and vertical spacing.
 */
package com.meltano.mq.rpc;

/**
 * <p>Title: RpcUtil.java</p>
 *
 * <p>Description:配置文件画布配置 </p>
 */
public class RpcUtil {
	public static double TOTAL_WIDTH = 800;
	public static double TOTAL_HEIGHT = 600;
	
	public static String shape = "RECTANGLE";	
	public static double WIDTH  = 40;
	public static double HEIGHT = 50;
	public static double RADIUS = 18;
	
	public static double yInterval = 10;
}
