/*
 * Stores, edits, reads and deletes wrong-question records in the SQLite table ctbquestion, mapping
 * each row to a CtbQuestionInfo by column name. The constructor opens one writable database
 * through SqliteHelper, and every method works on that shared handle. Reads come in two shapes:
 * one full record by id, or a list of records for one subject.
 */
package com.telnoto.jbxt.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telnoto.jbxt.model.CtbQuestionInfo;
import com.telnoto.jbxt.util.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本数据访问层
 */
public class ctbDAL {
	/**
	 * Shared by every method and opened once in the constructor; each call runs on the caller's
	 * thread.
	 */
	SQLiteDatabase DB;
	SqliteHelper dbHelper;

	public ctbDAL(Context context) {
		dbHelper = new SqliteHelper(context);
		// The first call creates the database file and runs SqliteHelper.onCreate, so ctbquestion
		// exists before any method here uses it.
		DB = dbHelper.getWritableDatabase();
	}

	/**
	 * 添加错题
	 * 
	 * @param QuestionEntity
	 * @return
	 */
	public int AddCtbQuestion(CtbQuestionInfo QuestionEntity) {
		String sqlstr = "INSERT INTO ctbquestion(title,subjectid,imgurl,level,reason,isunderstand,note,addtime) VALUES("
				+ "?,?,?,?,?,?,?,?" + ")";
		// A new question always starts with isunderstand 0, an empty note and addtime set to the
		// current epoch milliseconds. Values are bound as parameters rather than spliced into the
		// SQL text.
		DB.execSQL(
				sqlstr,
				new Object[] { QuestionEntity.getTitle(),
						QuestionEntity.getSubjectId(),
						QuestionEntity.getImgUrl(),
						QuestionEntity.getLevel(), QuestionEntity.getReason(),
						0, "", System.currentTimeMillis() });

		// The result is 1 whenever execSQL returns; a failed insert throws instead, and the new
		// row's id is not reported.
		return 1;

	}

	/**
	 * 更新错题本重新学习状态
	 * 
	 * @param questionId
	 * @param isunderstand
	 * @return
	 */
	public int UpdateUnderstandCtbQuestion(Integer questionId,
			Integer isunderstand) {

		// 更新信息
		ContentValues values = new ContentValues();
		// Only this column changes; every other column of the row keeps its value.
		values.put("isunderstand",isunderstand);
		// Returns the number of rows changed: 1 when the id exists, 0 when it does not.
		return DB.update("ctbquestion", values, "id=?",
				new String[] { questionId.toString() });
	}

	/**
	 * 修改错题信息
	 * 
	 * @param questionEntity
	 * @return
	 */
	public int UpdateCtbQuestion(CtbQuestionInfo questionEntity) {

		// 更新信息
		ContentValues values = new ContentValues();
		// Overwrites all editable columns but leaves addtime untouched. getId must be non-null, or
		// toString throws before the update runs.
		values.put("title", questionEntity.getTitle());
		values.put("subjectid", questionEntity.getSubjectId());
		values.put("imgurl", questionEntity.getImgUrl());
		values.put("level", questionEntity.getLevel());
		values.put("reason", questionEntity.getReason());
		values.put("isunderstand",questionEntity.getIsUnderstand());
		values.put("note", questionEntity.getNote());
		return DB.update("ctbquestion", values, "id=?",
				new String[] { questionEntity.getId().toString() });
	}

	/**
	 * 根据Id获取错题对象
	 * 
	 * @param questionid
	 * @return
	 */
	public CtbQuestionInfo GetOneQuestion(Integer questionid) {
		Cursor cursor = DB
				.rawQuery(
						"SELECT id,title,subjectid,imgurl,level,reason,isunderstand,note,addtime FROM ctbquestion WHERE id=?",
						new String[] { questionid.toString() });
		CtbQuestionInfo questionEntity = null;
		// id is the primary key, so at most one row matches; when none does, null is returned.
		if (cursor.moveToFirst()) {
			questionEntity=new CtbQuestionInfo();

			// Taken from the argument rather than the cursor, since the WHERE clause makes them
			// equal.
			questionEntity.setId(questionid);
			questionEntity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			questionEntity.setSubjectId(cursor.getInt(cursor.getColumnIndex("subjectid")));
			questionEntity.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
			questionEntity.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
			questionEntity.setReason(cursor.getString(cursor.getColumnIndex("reason")));
			questionEntity.setIsUnderstand(cursor.getInt(cursor.getColumnIndex("isunderstand")));
			questionEntity.setNote(cursor.getString(cursor.getColumnIndex("note")));
			questionEntity.setAddTime(cursor.getLong(cursor.getColumnIndex("addtime")));

		}
		cursor.close();
		return questionEntity;
	}

	
	/**
	 * 根据科目id获取某科目错题核心信息列表
	 * 
	 * @param subjectid
	 * @return
	 */
	public List<CtbQuestionInfo> GetQuestions(Integer subjectid) {
		// Ids grow with each insert, so id desc lists the newest questions first. The note column
		// is not selected, so listed entities leave note unset.
		Cursor cursor = DB
				.rawQuery(
						"SELECT id,title,subjectid,imgurl,level,reason,isunderstand,addtime FROM ctbquestion WHERE subjectid=? order by id desc",
						new String[] { subjectid.toString() });
		List<CtbQuestionInfo> list = new ArrayList<CtbQuestionInfo>();
		try {
			// With no matching rows the loop is skipped and an empty list, not null, is returned.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					CtbQuestionInfo entity = new CtbQuestionInfo();
					entity.setId(cursor.getInt(cursor.getColumnIndex("id")));
					entity.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					entity.setSubjectId(cursor.getInt(cursor.getColumnIndex("subjectid")));
					entity.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
					entity.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
					entity.setReason(cursor.getString(cursor.getColumnIndex("reason")));
					entity.setAddTime(cursor.getLong(cursor.getColumnIndex("addtime")));
					entity.setIsUnderstand(cursor.getInt(cursor.getColumnIndex("isunderstand")));
					
					list.add(entity);
				}
			}
		} catch (Exception ex) {
			// A read error is only logged, and the rows gathered before it are still returned.
			Log.i("!!!!", ex.toString());

		} finally {
			Log.i("!!!!", "蛋蛋的，终于正常取数据了");
			// Runs on both the normal and the error path, so the cursor is closed either way.
			cursor.close();
		}
		return list;
	}

	/**
	 * 删除错题
	 * 
	 * @param questionid
	 * @return
	 */
	public int DelCtbQuestion(Integer questionid) {
		// Returns the number of rows removed, which is 0 for an unknown id.
		return DB.delete("ctbquestion", "id=?",
				new String[] { questionid.toString() });
	}
}
