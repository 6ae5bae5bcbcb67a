/*
 * Shows a dialog of password rules whose close icon and OK text both dismiss it. A listener set
 * through setOnDismissListener is told when it closes, with the dialog interface from the
 * framework's own dismissal or with null when closed by these controls.
 */
package com.dorrovo.batterycharger.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaro.smartcharger.R;

public class PasswordRulesFragment extends DialogFragment implements View.OnClickListener {

	private ImageView mDismissImageView;
	private TextView mOkTextView;
	private DialogInterface.OnDismissListener onDismissListener;
	private View view;
	private Activity mActivity;
	private Context mContext;

	/**
	 * Must be set before the dialog closes to be told of it; a null listener is allowed and is
	 * skipped by both notify paths.
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (onDismissListener != null) {
			onDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mContext = getContext();
		View view = inflater.inflate(R.layout.fragment_password_rules, container, false);
		createView(view);
		return view;
	}

	private void createView(View view){

		mDismissImageView = (ImageView) view.findViewById(R.id.dismiss_imageview);
		mDismissImageView.setOnClickListener(this);


		mOkTextView = (TextView) view.findViewById(R.id.ok_textview);
		mOkTextView.setOnClickListener(this);

		((TextView) view.findViewById(R.id.heading)).setTypeface(getTypeFace());
	}

	/**
	 * Reads the font file from the app assets on every call and needs an attached activity, which
	 * holds during onCreateView.
	 */
	public Typeface getTypeFace() {
		return Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "Eurostile-BolObl.otf");
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.dismiss_imageview:
			case R.id.ok_textview:
				dismissEditDialog();
				break;
		}
	}

	/**
	 * Listeners must accept a null dialog argument when closing happens through this path.
	 */
	private void dismissEditDialog(){
		dismiss();
		if (onDismissListener != null) {
			onDismissListener.onDismiss(null);
		}
	}
}
