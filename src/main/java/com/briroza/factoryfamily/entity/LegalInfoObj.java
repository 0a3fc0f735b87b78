/*
 * Holds one legal notice with its title, its body and an attached PDF's name and address. It is
 * Serializable so RecruitLawDetaiActivity can receive it inside a Bundle.
 */
package com.briroza.factoryfamily.entity;

import java.io.Serializable;

/**
 * 政法信息
 */
public class LegalInfoObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String pdfName;
	private String pdfSrc;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPdfName() {
		return pdfName;
	}

	public String getPdfSrc() {
		return pdfSrc;
	}
}
