package com.zentero.qcoinpay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The pay password field. */
public class PasswordInput extends EditText {
	public PasswordInput(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getPassword() {
		return getText().toString();
	}

	public void clear() {
		setText("");
	}
}
