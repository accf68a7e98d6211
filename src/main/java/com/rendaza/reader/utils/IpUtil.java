/*
 * Base server path, read from the reader.server system property, else a fixed default.
 */
package com.rendaza.reader.utils;

public class IpUtil {
	public static String path = System.getProperty("reader.server", "http://203.0.113.10/read/index.php/Index/"); 
}
