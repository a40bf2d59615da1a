/*
 * A dialog showing a fixed message from its cusProgress layout, which a touch outside it does not
 * close.
 */
package com.belvebex.jsb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.belvebex.jsb.R;

/**
 * A progress dialog with a message.
 */
public class CusProgress extends Dialog {

	private final String message;

	public CusProgress(Context context, String message) {
		super(context);
		this.message = message;
		// Taps outside the dialog do not close it; only code or the back key can.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text view exists only after setContentView, which is why the message is set here and
		// not in the constructor.
		setContentView(R.layout.cus_progress);
		((TextView) findViewById(R.id.cus_progress_text)).setText(message);
	}
}
