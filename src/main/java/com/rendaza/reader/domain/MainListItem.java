/*
 * Carries the article_title, article_simg and article_html strings through plain accessors with no
 * validation. It has the same shape as Ad, except that it holds article_simg in place of
 * article_bimg. Being Serializable, it can travel in an Intent extra or an object stream.
 */
package com.rendaza.reader.domain;

import java.io.Serializable;

/**
 * 主视图中的ListView的item中的内容实体
 * 
 */
public class MainListItem implements Serializable {

	private String article_title;
	private String article_simg;
	private String article_html;

	public String getArticle_title() {
		return article_title;
	}

	public void setArticle_title(String article_title) {
		this.article_title = article_title;
	}

	public String getArticle_simg() {
		return article_simg;
	}

	public void setArticle_simg(String article_simg) {
		this.article_simg = article_simg;
	}

	public String getArticle_html() {
		return article_html;
	}

	public void setArticle_html(String article_html) {
		this.article_html = article_html;
	}

}
