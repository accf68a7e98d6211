/*
 * Serializable holder for a recommended-slot entry that carries the article_title, article_bimg
 * and article_html strings. Its getters and setters store and return them without validation, and
 * being Serializable lets instances travel in Intent extras or object streams.
 */
package com.rendaza.reader.domain;

import java.io.Serializable;

/**
 * 推荐位中的内容实体（广告）
 * 
 * 
 */
public class Ad implements Serializable {

	private String article_title;
	private String article_bimg;
	private String article_html;

	public String getArticle_title() {
		return article_title;
	}

	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}

	public String getArticle_bimg() {
		return article_bimg;
	}

	public void setArticle_bimg(String article_bimg) {
		this.article_bimg = article_bimg;
	}

	public String getArticle_html() {
		return article_html;
	}

	public void setArticle_html(String article_html) {
		this.article_html = article_html;
	}

}
