/*
 * Edits one stored question, chosen by the "qid" extra, and writes it back through ctbDAL. Most
 * editing state lives in view tags rather than fields: imgQuestion's tag_first holds the stored
 * image path, its tag_second holds the path to save, gvSubject's tag holds the one chosen subject
 * id and gvReason's tag holds the chosen reasons joined by commas. SetData fills these tags from
 * the database, the grid click handlers and the crop result change them, and the adapters read
 * them to colour each cell. Save copies every field into a CtbQuestionInfo, updates the row, sets
 * the result and finishes.
 */
package com.telnoto.jbxt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telnoto.jbxt.crop.Crop;
import com.telnoto.jbxt.dal.ctbDAL;
import com.telnoto.jbxt.model.CtbQuestionInfo;
import com.telnoto.jbxt.model.SubjectInfo;
import com.telnoto.jbxt.util.DateHelper;
import com.telnoto.jbxt.util.UIHelper;
import com.telnoto.jbxt.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class ModifyQuestionActivity extends Activity {

	TextView btnSave;
	ImageView imgQuestion;
	EditText txtTitle;
	EditText txtNote;
	TextView btnChange;
	MyGridView gvSubject;
	MyGridView gvReason;
	RatingBar rbDif;
	CheckBox ckbUnderStand;

	List<SubjectInfo> subjectlist;
	ArrayList<String> reasonslist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_question);
		btnSave=(TextView)findViewById(R.id.btnSave);
		imgQuestion=(ImageView)findViewById(R.id.imgQuestion);
		txtTitle=(EditText)findViewById(R.id.txtTitle);
		txtNote=(EditText)findViewById(R.id.txtNote);
		btnChange=(TextView)findViewById(R.id.btnChange);
		gvSubject = (MyGridView)findViewById(R.id.gvSubject);
		gvReason = (MyGridView)findViewById(R.id.gvReason);
		rbDif = (RatingBar)findViewById(R.id.rbDif);
		ckbUnderStand = (CheckBox)findViewById(R.id.ckbUnderStand);
		
		subjectlist=new ArrayList<SubjectInfo>();
		String[] subjectarr=getResources().getStringArray(R.array.subjects);
		SubjectInfo infosubject=null;
		for (int i = 0; i < subjectarr.length; i++) {
			infosubject=new SubjectInfo();
			// Each array entry is "id,name"; for example "3,abc" gives id 3 and name "abc". A
			// non-numeric first part throws NumberFormatException.
			infosubject.setId(Integer.parseInt(subjectarr[i].split(",")[0]));
			infosubject.setName(subjectarr[i].split(",")[1]);
			subjectlist.add(infosubject);
		}
		reasonslist=new ArrayList<String>();
		String[] reasonarr=getResources().getStringArray(R.array.reasons);
		for (int i = 0; i < reasonarr.length; i++) {
			reasonslist.add(reasonarr[i]);
		}
		// Runs before the adapters are attached because both adapters read the tags it sets when
		// drawing cells.
		SetData();
		final MyAdapter adapter = new MyAdapter(this);
		gvSubject.setAdapter(adapter);
		gvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only one subject can be chosen: the tag is overwritten, and redrawing turns just
				// the matching cell red.
				gvSubject.setTag(subjectlist.get(position).getId());
				adapter.notifyDataSetChanged();
			}
		});
		final MyReasonAdapter reasonapapter = new MyReasonAdapter(this);
		gvReason.setAdapter(reasonapapter);
		gvReason.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the clicked reason in the comma-joined tag string, keeping it free of
				// leading and trailing commas.
				String curreson=reasonslist.get(position);
				String reasons=String.valueOf(gvReason.getTag());
				if(reasons.contains(curreson))
				{
					// Appending a comma lets every item, including the last, be removed as
					// "item,". Trace: "A,B,C" minus B gives "A,B,C," then "A,C," then, after the
					// trailing comma is cut, "A,C"; removing "A" from "A" leaves "".
					reasons=(reasons+",").replace(curreson+",", "");
					if(reasons.length()>0&&reasons.lastIndexOf(',')==reasons.length()-1)
					{
						reasons=reasons.substring(0, reasons.length()-1);
					}
				}else{
					// The comma is added only when the string already has items, so adding A to ""
					// gives "A" and adding D to "A,C" gives "A,C,D".
					reasons=reasons+(reasons.length()>0?",":"")+curreson;
				}
				gvReason.setTag(reasons);
				reasonapapter.notifyDataSetChanged();
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 is the default when the intent has no "qid".
				int id=getIntent().getIntExtra("qid", 0);
				// tag_second is the image to save: the stored path, or the newest crop if one was
				// made.
				String imgpath=imgQuestion.getTag(R.id.tag_second)+"";
				String title=txtTitle.getText().toString();
				Integer subjectid=Integer.parseInt(gvSubject.getTag().toString());
				String reasons=gvReason.getTag().toString();
				String note=txtNote.getText().toString();
				// The rating is rounded to a whole level, so 3.5 gives 4 and 2.4 gives 2.
				int level=Math.round(rbDif.getRating());
				// Only the first 250 characters are kept; a 300-character note keeps characters 0
				// to 249.
				if(note.length()>250)
					note = note.substring(0,250);
				btnSave.setTag(1);
				CtbQuestionInfo question=new CtbQuestionInfo();
				question.setId(id);
				question.setImgUrl(imgpath);
				question.setTitle(title);
				question.setSubjectId(subjectid);
				question.setReason(reasons);
				question.setLevel(level);
				// The checkbox is stored as 1 for checked and 0 for unchecked.
				question.setIsUnderstand(ckbUnderStand.isChecked()?1:0);
				question.setNote(note);
				
				ctbDAL ctbdal=new ctbDAL(ModifyQuestionActivity.this);
				ctbdal.UpdateCtbQuestion(question);
				
				// The result carrying "imgurl" must be set before finish so the calling activity
				// receives it.
				goBack();
				ModifyQuestionActivity.this.finish();
			}
		});
		btnChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The crop always starts from the stored image in tag_first, not from an earlier
				// crop in this session.
				String oldPhotoPath=imgQuestion.getTag(R.id.tag_first).toString();
				Uri currentPhotoSource=Uri.fromFile(new File(oldPhotoPath));
				
				// The crop file goes in the source image's folder: "/a/b/c.jpg" gives "/a/b".
				String mTempDir=oldPhotoPath.substring(0, oldPhotoPath.lastIndexOf("/"));;
				// The current time is put in the file name so each crop writes a new file.
				String fileName="SJJB_"+DateHelper.dateToyyyyMMdd_HHmmss(new Date(System.currentTimeMillis()))+".jpg";
				File cropFile = new File(mTempDir, fileName);
				Uri outputUri = Uri.fromFile(cropFile);
				
				// The crop's result comes back through onActivityResult under Crop.REQUEST_CROP.
				new Crop(currentPhotoSource).output(outputUri).setCropType(false).start(ModifyQuestionActivity.this);
		    }
		});
	}

	@Override
	public void onBackPressed() {
		// The result is set before the activity closes, so pressing back also reports tag_second,
		// including an unsaved crop path.
		goBack();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed crop returns another code and leaves the image and tags unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Crop.REQUEST_CROP: // 裁剪返回
				String currentPhotoPath=Crop.getOutput(data).getPath();
				imgQuestion.setImageBitmap(UIHelper.getLoacalBitmap(currentPhotoPath));
				imgQuestion.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Only tag_second changes; the database path changes only when Save is pressed.
				imgQuestion.setTag(R.id.tag_second, currentPhotoPath);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the record for "qid" into the views and tags; Glide fills the image asynchronously,
	 * showing the placeholder until then. If no record exists, nothing is set.
	 */
	void SetData()
	{
		int id=getIntent().getIntExtra("qid", 0);
		ctbDAL ctbdal=new ctbDAL(this);
		CtbQuestionInfo question=ctbdal.GetOneQuestion(id);
		
		if(question!=null)
		{
			Glide.with(getApplicationContext()).load(question.getImgUrl())
			.placeholder(R.drawable.nocontent)
			.centerCrop()
			.into(imgQuestion);
			imgQuestion.setTag(R.id.tag_first, question.getImgUrl());
			imgQuestion.setTag(R.id.tag_second, question.getImgUrl());
			txtTitle.setText(question.getTitle());
			gvSubject.setTag(question.getSubjectId());
			gvReason.setTag(question.getReason());
			rbDif.setRating(question.getLevel());
			txtNote.setText(question.getNote());
			ckbUnderStand.setChecked(question.getIsUnderstand()==1);
		}
	}
	
	/**
	 * Only sets the result and does not close the activity; each caller finishes it afterwards.
	 */
	void goBack()
	{
		Intent intent=new Intent();
		intent.putExtra("imgurl", imgQuestion.getTag(R.id.tag_second).toString());
		setResult(RESULT_OK,intent);
	}
	
	/**
	 * Draws one label per subject, red for the subject whose id matches gvSubject's tag and blue
	 * for all others; the item id is simply the position.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return subjectlist.size();
		}

		@Override
		public Object getItem(int position) {
			return subjectlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				// A new cell is built only when there is no recycled view; its ViewHolder is
				// stored in the view's tag so later reuse skips findViewById.
				convertView = mInflater.inflate(R.layout.sujectitem, null);
				viewHolder = new ViewHolder();
				viewHolder.lblSubjectName = (TextView) convertView
						.findViewById(R.id.lblSubjectName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.lblSubjectName.setText(subjectlist.get(position).getName());
			// The tag may hold an Integer or a String, so it is turned into text and parsed before
			// the ids are compared.
			if(subjectlist.get(position).getId()==Integer.parseInt(String.valueOf(gvSubject.getTag())))
			{
				viewHolder.lblSubjectName.setBackground(getResources().getDrawable(R.color.common_red));
			}else{
				viewHolder.lblSubjectName.setBackground(getResources().getDrawable(R.color.common_blue));
			}
			return convertView;
		}
	}
	/**
	 * Draws one label per reason, red when its text appears in gvReason's comma-joined tag and
	 * blue otherwise.
	 */
	class MyReasonAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyReasonAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return reasonslist.size();
		}

		@Override
		public Object getItem(int position) {
			return reasonslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReasonHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_reasons, null);
				viewHolder = new ReasonHolder();
				viewHolder.lblReasonName = (TextView) convertView
						.findViewById(R.id.lblReasonName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ReasonHolder) convertView.getTag();
			}

			viewHolder.lblReasonName.setText(reasonslist.get(position));
			
			// The tag is read again on every redraw, so notifyDataSetChanged after a toggle
			// updates the colours.
			String reasons =String.valueOf(gvReason.getTag());	
			
			if(reasons.contains(reasonslist.get(position)))
			{
				viewHolder.lblReasonName.setBackground(getResources().getDrawable(R.color.common_red));
			}else{
				viewHolder.lblReasonName.setBackground(getResources().getDrawable(R.color.common_blue));
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the subject label so a recycled cell can be refilled without another lookup.
	 */
	public class ViewHolder {
		public TextView lblSubjectName;
	}
	public class ReasonHolder {
		public TextView lblReasonName;
	}
}
