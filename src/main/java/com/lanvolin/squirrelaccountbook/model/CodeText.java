/*
 * Pairs an integer status code with its text in a mutable holder with no validation or default
 * values.
 */
package com.lanvolin.squirrelaccountbook.model;

/**
 * 状态码与文本的实体类
 */
public class CodeText {
	private int code;
	private String text;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
