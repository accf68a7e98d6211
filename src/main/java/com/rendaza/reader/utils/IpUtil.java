package com.rendaza.reader.utils;

public class IpUtil {
	public static String path = "http://203.0.113.10/read/index.php/Index/"; 
}
