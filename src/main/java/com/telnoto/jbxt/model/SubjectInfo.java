/*
 * Plain bean pairing a subject's numeric id with its name.
 */
package com.telnoto.jbxt.model;

/**
 * 科目，来自 subjects 数组的 "id,name"
 */
public class SubjectInfo {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
