package com.dorrovo.batterycharger.listener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Touch listener that places a floating container near a touch point and shows or hides it. Sizes
 * are kept in dp.
 */
public class DisplayRectTouchListener implements View.OnTouchListener {

	private float[] mDialogDimensions;
	private float[] mScreenDimensions;
	private Context mContext;
	private boolean isShowing;
	private RelativeLayout mDialogContainer;
	private Handler mHandler;
	/**
	 * Show and dismiss run 10 ms later. isShowing changes only when that runnable runs, not when
	 * it is posted.
	 */
	private final int POST_DELAY = 10;
	private IDialogActive mDialogActive;
	private View boundToView;


	/**
	 * Constructor accepting a relativelayout as dialog container
	 * 
	 * @param context
	 * @param dialogContainer
	 */
	public DisplayRectTouchListener(Context context, RelativeLayout dialogContainer){
		mDialogContainer = dialogContainer;
		mContext = context;
		mHandler = new Handler();
		getScreenDimensions();
		// Container sizes are read once, at construction. A container measured later keeps the
		// values read here.
		getDialogDimension();
	}

	public DisplayRectTouchListener(Context context, RelativeLayout dialogContainer, View view){
		mDialogContainer = dialogContainer;
		mContext = context;
		this.boundToView = view;
		mHandler = new Handler();
		getScreenDimensions();
		getDialogDimension();
	}

	/**
	 * Constructor accepting relativelayout as dialog container
	 * 
	 * @param context
	 * @param dialogContainer
	 * @param dialogActive
	 */
	public DisplayRectTouchListener(Context context, RelativeLayout dialogContainer, IDialogActive dialogActive){
		mDialogContainer = dialogContainer;
		mContext = context;
		mDialogActive = dialogActive;
		mHandler = new Handler();
		getScreenDimensions();
		getDialogDimension();
	}


	/**
	 *  populate the dialog dimensions
	 */
	private void getDialogDimension(){

		int dialogWidth = mDialogContainer.getWidth();
		int dialogHeight = mDialogContainer.getHeight();

		mDialogDimensions = new float[2];
		mDialogDimensions[0] = dialogWidth;
		mDialogDimensions[1] = dialogHeight;

		mDialogDimensions[0] = convertPixelsToDp(mDialogDimensions[0]);
		mDialogDimensions[1] = convertPixelsToDp(mDialogDimensions[1]);

	}

	/**
	 * populate the Screen Dimensions
	 */
	private void getScreenDimensions(){

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		mScreenDimensions = new float[2];
		mScreenDimensions[0] = screenWidth;
		mScreenDimensions[1] = screenHeight;

		mScreenDimensions[0] = convertPixelsToDp(mScreenDimensions[0]);
		mScreenDimensions[1] = convertPixelsToDp(mScreenDimensions[1]);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event){
		// Any touch hides a visible container. Returning false lets the view go on handling the
		// event.
		if(isShowing())
			dismissDialog();

		return false;
	}

	/**
	 * Method to find where to locate the dialog
	 * 
	 * @param xTouch
	 * @param yTouch
	 */
	public void positionDialog(float xTouch, float yTouch){

		float dialogWidth = mDialogDimensions[0];
		float dialogHeight = mDialogDimensions[1];

		if(yTouch > dialogHeight){
			yTouch = yTouch - mDialogDimensions[1];
		}

		if(xTouch > dialogWidth){
			xTouch = xTouch - mDialogDimensions[0];

		}else if (xTouch > (mDialogDimensions[0]/2) && (xTouch < dialogWidth)){

			xTouch = (xTouch + (mDialogDimensions[0]/3))/2;

		}

		setDialogValue(xTouch, yTouch);
	}

	/**
	 * Setting dialog position
	 * 
	 * @param xTouch
	 * @param yTouch
	 */
	private void setDialogValue(float xTouch, float yTouch){

		mDialogContainer.setX(convertDpToPixel(xTouch));
		mDialogContainer.setY(convertDpToPixel(yTouch));

		// Toggles the container: calling it while showing hides it.
		if(isShowing())
			dismissDialog();
		else
			showDialog();

	}

	/**
	 * Setting dialog position and dialog background
	 * 
	 * @param xTouch
	 * @param yTouch
	 * @param colorDrawable
	 */
	public void setDialogValue(float xTouch, float yTouch, Drawable colorDrawable){
		mDialogContainer.setBackground(colorDrawable);
		mDialogContainer.setX(convertDpToPixel(xTouch));
		mDialogContainer.setY(convertDpToPixel(yTouch));
		showDialog();
	}

	/**
	 * Show the dialog after a short delay
	 */
	public void showDialog(){
		mHandler.postDelayed(new Runnable() {
			public void run() {

				setShowing(true);
				mDialogContainer.bringToFront();
				mDialogContainer.setVisibility(View.VISIBLE);
				mDialogContainer.requestLayout();
				if (mDialogActive != null) {
					mDialogActive.onDialogActive();
				}

			}
		}, POST_DELAY);
	}

	/**
	 * Dismiss the dialog after a short delay
	 */
	public void dismissDialog(){
		mHandler.postDelayed(new Runnable() {
			public void run() {

				mDialogContainer.setVisibility(View.GONE);
				mDialogContainer.requestLayout();

				setShowing(false);
				if (mDialogActive != null) {
					mDialogActive.onDialogDissmis();
				}

			}
		}, POST_DELAY);
	}

	/**
	 * Convert px to dp, based on the screen density
	 * 
	 * @param px
	 * @return
	 */
	private float convertPixelsToDp(float px){
		// densityDpi over 160. For example, at 480 dpi the density is 3, so 300 px becomes 100 dp.
		float density = mContext.getResources().getDisplayMetrics().densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT;
		return (px/density);
	}

	/**
	 * Convert dp to px, based on the screen density
	 * 
	 * @param dp
	 * @return
	 */
	public float convertDpToPixel(float dp) {
		float density = mContext.getResources().getDisplayMetrics().densityDpi/(float)DisplayMetrics.DENSITY_DEFAULT;
		return (dp * density);
	}

	public boolean isShowing() {
		return isShowing;
	}

	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}


	/**
	 * Interface to monitor dialog activity
	 */
	public interface IDialogActive{

		/**
		 * when the dialog is shown
		 */
		public void onDialogActive();

		/**
		 * When the dialog is dismissed
		 */
		public void onDialogDissmis();
	}

}
