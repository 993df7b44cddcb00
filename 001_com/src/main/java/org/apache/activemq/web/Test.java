/*
 * Prints where "tcp" occurs in an ssl URL string, then lists the names in a fixed local directory.
 */
package org.apache.activemq.web;

import java.io.File;

public class Test {
	public static void main(String[] args) {
		eq();
	}

	public static void eq() {
		String str3 = "ssl://192.168.11.107:61615";
		System.out.println(str3.indexOf("tcp"));
		getFileNames();
	}

	public static void getFileNames() {
		File file = new File("D:\\workspace\\CMS\\WebRoot\\mq\\monitor");
		String[] names = file.list();
		System.out.println(names);
		// File.list returns null when the path is not a readable directory, which the null check
		// in the loop condition covers.
		for (int i = 0; names != null && i < names.length; i++) {
			System.out.println(names[i]);
		}
	}
}
