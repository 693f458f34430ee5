/*
 * Holds one JSON subcategory: an id, a name and an ordered list of ArticleEntity items. The static
 * from builds one from a JSON object, and afterwards articles are read by index.
 */
package com.telnoto.jbxt.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json资讯子分类详情
 * */
public class SubClassEntity {

	private String classId;
	private String className;
	/**
	 * Created with the object, so getArticleCount is 0 rather than failing before any article is
	 * added.
	 */
	private List<ArticleEntity> list = new ArrayList<ArticleEntity>();

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void addArticle(ArticleEntity articleEntity) {
		list.add(articleEntity);
	}

	public int getArticleCount() {
		return list.size();
	}

	/**
	 * position must be between 0 and getArticleCount() - 1, or list.get throws
	 * IndexOutOfBoundsException.
	 */
	public ArticleEntity getArticle(int position) {
		return list.get(position);
	}

	public static SubClassEntity from(JSONObject jo) throws JSONException {
		SubClassEntity se = new SubClassEntity();
		se.setClassId(jo.getString("typeid"));
		se.setClassName(jo.getString("typename"));
		
		// Fails with JSONException if titlelist is missing; an empty array yields a subcategory
		// with no articles. Articles keep the array order.
		JSONArray ja = jo.getJSONArray("titlelist");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject aJSON = ja.getJSONObject(i);
			ArticleEntity article = ArticleEntity.from(aJSON);
			se.addArticle(article);
		}

		return se;
	}

}
