/*
 * Turns flings on a list into swipe callbacks. Touch events go to a GestureDetector whose
 * GestureListener compares the fling's horizontal and vertical travel; horizontal flings report
 * the row under the starting point and its list position, vertical flings report only the
 * direction.
 */
package com.dorrovo.batterycharger.listener;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SwipeGesture implements View.OnTouchListener {

	private GestureDetector gestureDetector;
	private ListView mListView;
	private ISwipeGestureListener mSwipeGestureListener;

	public SwipeGesture(Context context, ListView listView, ISwipeGestureListener swipeGestureListener) {

		mListView = listView;
		mSwipeGestureListener = swipeGestureListener;
		gestureDetector = new GestureDetector(context,new GestureListener());

	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return gestureDetector.onTouchEvent(motionEvent);    
	}

	/**
	 * Converts the raw screen point into list coordinates and returns the first visible child
	 * whose hit rect holds it, or null. Example: a list at screen (0, 200) and a touch at (50,
	 * 260) tests the point (50, 60).
	 */
	public View getSelectedView(ListView listView, MotionEvent event) {
		Rect r = new Rect();

		int childCount = listView.getChildCount();
		int[] listViewCoords = new int[2]; 
		listView.getLocationOnScreen(listViewCoords);
		int x = (int) event.getRawX() - listViewCoords[0]; 
		int y = (int) event.getRawY() - listViewCoords[1]; 

		View child;

		for (int i = 0; i < childCount; i++) { 
			child = listView.getChildAt(i); 
			child.getHitRect(r); 

			if (r.contains(x, y)) { 

				return child; 
			}
		}  

		return null; 
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_THRESHOLD = 10;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// Example: diffX 30 and diffY 5 is horizontal; 30 passes the threshold of 10,
				// velocityX must also exceed 100, and positive diffX means a right swipe.
				if (Math.abs(diffX) > Math.abs(diffY)) {

					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
						if (diffX > 0) {
							View childView = getSelectedView(mListView, e1);
							mSwipeGestureListener.onSwipeRight(childView, mListView.getPositionForView(childView));
						} else {
							View childView = getSelectedView(mListView, e1);
							mSwipeGestureListener.onSwipeLeft(childView, mListView.getPositionForView(childView));
						}
					}
				} else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffY > 0) {
						mSwipeGestureListener.onSwipeBottom();
					} else {
						mSwipeGestureListener.onSwipeTop();
					}
				}
			} catch (Exception exception) {
				// Any exception from the row lookup or the callbacks is printed and swallowed, and
				// false is returned in every case.
				exception.printStackTrace();
			}
			return false;
		}

	}

	public interface ISwipeGestureListener {

		public void onSwipeLeft(View view, int position);

		public void onSwipeRight(View view, int position);

		public void onSwipeTop();

		public void onSwipeBottom();

	}
}
