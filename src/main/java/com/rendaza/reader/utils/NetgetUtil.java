/*
 * Performs a blocking HTTP GET and parses the UTF-8 response body as a JSON object. The query
 * string is appended after "?" unchanged, so the caller must encode it. A 200 response reads the
 * normal stream, a 400 response reads the error stream, and any other status returns null.
 * Malformed URLs, connection failures and bodies that are not a JSON object surface as exceptions
 * to the caller.
 */
package com.rendaza.reader.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * about web
 */
public class NetgetUtil {
	/**
	 * From server to get data
	 * @param pathUrl
	 * @param requestString
	 * @return
	 * @throws Exception
	 */
	public static JSONObject httpcnGet(String pathUrl,String requestString) throws Exception {
		URL url = new URL(pathUrl+"?"+requestString);    //创建URL
		System.out.println("pathUrl"+pathUrl+"?"+requestString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();  //类型转化
		conn.setRequestMethod("GET");			//设置请求方法
		// Only connecting is bounded to 5 seconds; no read timeout is set, so a stalled response
		// can block indefinitely.
		conn.setConnectTimeout(5000);			//设置连接超时
		int code = conn.getResponseCode();
		if(code==HttpURLConnection.HTTP_OK){//判断读取是否成功
			StringBuffer sb = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));//开始读取  
	        String line = null;
	        while((line = reader.readLine())!= null){  
	            sb.append(line + "\n");  
	        }  
	        reader.close();   
	        String response = sb.toString();
	        JSONObject json = new JSONObject(response);
	        return json;
		}else if (code==HttpURLConnection.HTTP_BAD_REQUEST) {
			StringBuffer sb = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getErrorStream(),"utf-8"));//开始读取  
	        String line = null;
	        while((line = reader.readLine())!= null){  
	            sb.append(line + "\n");  
	        }  
	        reader.close();   
	        String response = sb.toString();
	        JSONObject json = new JSONObject(response);
	        return json; 
		}
		return null;
	}


}
