/*
 * Shows one stored question, chosen by the "qid" extra: a zoomable image, the title with its error
 * reason, the date, the difficulty rating and a toggle for whether it is understood. InitData(1)
 * runs at startup and decodes the image off the UI thread; InitData(2) runs after the edit screen
 * returns OK, reloads the record and decodes the image at once. The image view's tag holds the
 * displayed path and the toggle's tag holds 0 or 1. Going back returns these values with the
 * reason and list position to the calling activity.
 */
package com.telnoto.jbxt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnoto.jbxt.dal.ctbDAL;
import com.telnoto.jbxt.model.CtbQuestionInfo;
import com.telnoto.jbxt.util.DateHelper;
import com.telnoto.jbxt.util.UIHelper;
import com.telnoto.jbxt.view.MatrixImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

public class ShowQuestionActivity extends Activity {
	TextView txtReason;
	TextView txtDate;
	RatingBar rtbLevel;
	MatrixImageView imgShow;
	RelativeLayout rlTitle;
	RelativeLayout rlBottom;
	TextView  btnUnderstand;
	ImageView btnModify;
	ProgressBar pgbLoading;
	FrameLayout fl;
	Boolean ctrolIsShow = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_question);
		txtReason = (TextView) findViewById(R.id.txtReason);
		txtDate = (TextView) findViewById(R.id.txtDate);
		rtbLevel = (RatingBar) findViewById(R.id.rtbLevel);
		rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
		rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
		btnUnderstand = (TextView)findViewById(R.id.btnUnderstand);
		btnModify=(ImageView)findViewById(R.id.btnModify);
		pgbLoading=(ProgressBar)findViewById(R.id.pgbLoading);
		fl=(FrameLayout)findViewById(R.id.flall);
		
		InitData(1,"");
		btnUnderstand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id=getIntent().getIntExtra("qid", 0);
				ctbDAL ctbdal=new ctbDAL(getApplicationContext());
				// The tag holds 0 or 1, and 1 minus it flips the value: 0 becomes 1 and 1 becomes
				// 0.
				Integer isunderstand=(Integer.parseInt(btnUnderstand.getTag().toString()));
				isunderstand=1-isunderstand;
				int i=ctbdal.UpdateUnderstandCtbQuestion(id, isunderstand);
				// The tag and label change only when the update reports a changed row; otherwise
				// the screen keeps its old state.
				if(i>0&&isunderstand==1)
				{
					btnUnderstand.setTag(1);
					btnUnderstand.setText("已掌握");
				}else if(i>0&&isunderstand==0)
				{
					btnUnderstand.setTag(0);
					btnUnderstand.setText("未掌握");
				}
			}
		});
		btnModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent launchIntent=ShowQuestionActivity.this.getIntent();
				int id=launchIntent.getIntExtra("qid", 0);
				int position=launchIntent.getIntExtra("position", -1);
				// The editor opens only for a positive id; 0 means no "qid" was passed.
				if(id>0)
				{
					Intent intent=new Intent(ShowQuestionActivity.this,ModifyQuestionActivity.class);
					intent.putExtra("qid", id);
					intent.putExtra("position", position);
					startActivityForResult(intent,521333);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// -1 is the default when no position was passed; the value is sent back so the caller can
		// find its list row.
		Integer position=getIntent().getIntExtra("position", -1);
		Integer isunderstand=(Integer.parseInt(btnUnderstand.getTag().toString()));
		String imgurl=imgShow.getTag().toString();
		String reason = txtReason.getText().toString();
		// Drops the "[title] " prefix added by InitData: "[T] why" has "]" at index 2, so the text
		// from index 4, "why", remains.
		reason = reason.substring(reason.indexOf("]") + 2);
		Intent intent=new Intent();
		intent.putExtra("isunderstand", isunderstand);
		intent.putExtra("reason", reason);
		intent.putExtra("position", position);
		intent.putExtra("imgurl", imgurl);
		setResult(RESULT_OK,intent);
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Any OK result rebuilds the screen; the request code is not checked, and the image
			// path is read from the database rather than from the returned extra.
			InitData(2,data.getStringExtra("imgurl"));
		}
	}
	/**
	 * type 1 is the first load and type 2 the reload after editing; other values only refresh the
	 * text fields. Nothing changes if no record exists.
	 */
	void InitData(int type,String outimgpath) {
		int id = getIntent().getIntExtra("qid", 0);
		ctbDAL ctbdal = new ctbDAL(ShowQuestionActivity.this);
		CtbQuestionInfo question = ctbdal.GetOneQuestion(id);
		if(question!=null)
		{
			String curimgpath=question.getImgUrl();
			if(type==1)
			{
				InitImageView();
				BitmapWorkerTask asyncTask = new BitmapWorkerTask(imgShow);
				asyncTask.execute(curimgpath);
			}else if(type==2)
			{
				// The old path is read before the view is replaced. The old file is deleted only
				// when the stored record no longer points at it (an unsaved crop leaves it there).
				String oldimgpath=imgShow.getTag().toString();
				InitImageView();
				imgShow.setImageBitmap(UIHelper.getLoacalBitmap(curimgpath));
				File file=new File(oldimgpath);
				if(!oldimgpath.equals(curimgpath))
				UIHelper.deleteFile(file);
			}
			// Set after both branches so the type 2 branch can still read the previous path first.
			imgShow.setTag(curimgpath);
			// When no reason is stored, a placeholder text follows the bracketed title.
			txtReason.setText("["+question.getTitle()+"] "
							+(question.getReason().length() > 0 ? question.getReason() : "暂未编辑出错原因"));
			// The stored add time is used as milliseconds since the epoch.
			txtDate.setText(DateHelper.dateToyyyyMMdd(new Date(question.getAddTime())));
			rtbLevel.setRating(question.getLevel());
			btnUnderstand.setTag(question.getIsUnderstand());
			btnUnderstand.setText(question.getIsUnderstand()==1?"已掌握":"未掌握");
		}
	}

	/**
	 * Builds a new zoomable view in place of the old one and puts it at index 0 of the frame, so
	 * it is drawn under the title and bottom bars.
	 */
	void InitImageView(){
		MatrixImageView miv=new MatrixImageView(this);
		miv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		miv.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		miv.setLayoutParams(lp);
		if(imgShow!=null)
			fl.removeView(imgShow);
		imgShow=miv;
		fl.addView(imgShow,0);
		imgShow.setOnSingleTapListener(new MatrixImageView.OnSingleTapListener() {
			@Override
			public void onSingleTap() {
				try {
					// One tap hides the title bar, bottom bar and toggle together; the next tap
					// shows them again, and ctrolIsShow tracks which state is current.
					if (!ctrolIsShow) {
						ctrolIsShow = true;
						rlTitle.setVisibility(View.VISIBLE);
						rlBottom.setVisibility(View.VISIBLE);
						btnUnderstand.setVisibility(View.VISIBLE);
					} else {
						ctrolIsShow = false;
						rlTitle.setVisibility(View.GONE);
						rlBottom.setVisibility(View.GONE);
						btnUnderstand.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					UIHelper.showToastShort(getApplicationContext(), "系统出错");
				}
			}
		});
	}
	/**
	 * Decodes the image off the UI thread and holds the view only weakly, so the view can still be
	 * collected while decoding runs.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private String data = null;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			data = params[0];
			return UIHelper.getLoacalBitmap(data);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// If decoding returns no bitmap, the loading spinner stays visible.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					pgbLoading.setVisibility(View.GONE);
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
