/*
 * Serializable record of a pushed message, holding an int push_id plus the article_html and
 * push_des strings behind plain accessors. Until set, push_id is 0 and both strings are null.
 */
package com.rendaza.reader.domain;

import java.io.Serializable;

/**
 * 推送消息实体
 */
public class PushInfo implements Serializable {

	private int push_id;
	private String article_html;
	private String push_des;

	public int getPush_id() {
		return push_id;
	}

	public void setPush_id(int push_id) {
		this.push_id = push_id;
	}

	public String getArticle_html() {
		return article_html;
	}

	public void setArticle_html(String article_html) {
		this.article_html = article_html;
	}

	public String getPush_des() {
		return push_des;
	}

	public void setPush_des(String push_des) {
		this.push_des = push_des;
	}

}
