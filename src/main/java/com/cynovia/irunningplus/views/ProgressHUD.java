/*
 * Builds and shows a borderless progress dialog entirely in code, with no layout resource. The
 * private constructor leaves show as the only way to get one. It returns the dialog already
 * showing, so the caller can dismiss it when the work ends.
 */
package com.cynovia.irunningplus.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark box with a spinner and a message, shown over the screen while a request runs.
 */
public class ProgressHUD extends Dialog {

	private ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// Android requires window features to be requested before content is added, so this must
		// come before setContentView.
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(40, 30, 40, 30);
		box.setBackgroundColor(Color.argb(200, 0, 0, 0));

		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(indeterminate);
		box.addView(spinner);

		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setText(message);
		box.addView(text);

		dialog.setContentView(box);
		// A transparent window background leaves only the translucent black box in view.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(cancelable);
		// Runs when the dialog is cancelled; a null listener is allowed.
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
