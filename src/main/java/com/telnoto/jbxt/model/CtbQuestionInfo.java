/*
 * Plain bean for one wrong-answer question, with a getter and setter per field and no logic of its
 * own.
 */
package com.telnoto.jbxt.model;

/**
 * 错题信息，对应 ctbquestion 表的一行
 */
public class CtbQuestionInfo {

	/**
	 * id and subjectId are Integer and may be null; level, isUnderstand and addTime are primitives
	 * that start at 0.
	 */
	private Integer id;
	private String title;
	private Integer subjectId;
	private String imgUrl;
	private int level;
	private String reason;
	private int isUnderstand;
	private String note;
	private long addTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getIsUnderstand() {
		return isUnderstand;
	}

	public void setIsUnderstand(int isUnderstand) {
		this.isUnderstand = isUnderstand;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
}
