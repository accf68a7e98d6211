/*
 * Serializable holder for one channel's name, so a whole list of channels can be stored as
 * serialized bytes.
 */
package com.rendaza.reader.domain;

import java.io.Serializable;

/**
 * 左侧滑动菜单中的频道实体
 * 
 */
public class LeftChannel implements Serializable {

	private String channel_name;

	public String getChannel_name() {
		return channel_name;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

}
