/*
 * Plain holder for a version found on the server: its version string, a description and a path,
 * each set and read through its own getter and setter.
 */
package com.rendaza.reader.domain;

/**
 * 服务器上的版本信息实体
 * 
 */
public class UpdateInfo {

	private String path;
	private String description;
	private String version;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
