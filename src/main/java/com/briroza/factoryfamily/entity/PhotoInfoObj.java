/*
 * Wraps the stored address of one uploaded document picture.
 */
package com.briroza.factoryfamily.entity;

/**
 * 上传的证件照片（身份证、体检报告）
 */
public class PhotoInfoObj {

	private String docSrc;

	public String getDocSrc() {
		return docSrc;
	}

	public void setDocSrc(String docSrc) {
		this.docSrc = docSrc;
	}
}
