/*
 * Builds a delete confirmation dialog from the dialog_del layout and the delete dialog style. The
 * builder keeps the context and a positive listener. create wires the layout's delete button to
 * call that listener with the dialog and BUTTON_POSITIVE.
 */
package com.telnoto.jbxt.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.telnoto.jbxt.R;

/**
 * 删除确认对话框
 */
public class MyDelDialog extends Dialog {

	public MyDelDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private DialogInterface.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public MyDelDialog create() {
			final MyDelDialog dialog = new MyDelDialog(context, R.style.dialog_delete_style);
			View layout = View.inflate(context, R.layout.dialog_del, null);
			layout.findViewById(R.id.dialog_btnDel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setPositiveButton must have been called before the button is tapped; closing
					// the dialog is left to the listener.
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
