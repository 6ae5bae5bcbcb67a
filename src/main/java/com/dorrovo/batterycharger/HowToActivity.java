package com.dorrovo.batterycharger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.fragment.HowToFragment;
import com.dorrovo.batterycharger.fragment.HowToFragment1;
import com.dorrovo.batterycharger.fragment.HowToFragment2;
import com.dorrovo.batterycharger.fragment.HowToFragment3;
import com.dorrovo.batterycharger.fragment.HowToFragment4;
import com.dorrovo.batterycharger.fragment.HowToFragment5;
import com.dorrovo.batterycharger.fragment.HowToFragment6;
import com.dorrovo.batterycharger.fragment.HowToFragment7;
import com.dorrovo.batterycharger.fragment.HowToFragment8;
import com.dorrovo.batterycharger.fragment.HowToFragment9;

/**
 * Swipeable tutorial of nine pages. Back walks one page back before it leaves the screen.
 */
public class HowToActivity extends FragmentActivity {

	/**
	 * Returned by getCount(). It must equal the number of cases in getItem().
	 */
	private static final int NUM_PAGES = 9;

	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * to access previous and next wizard steps.
	 */
	private ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private PagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to);
		mPager = (ViewPager) findViewById(R.id.pager);
		// Passing true draws the pages in reverse order while the transformer animates a swipe.
		mPager.setPageTransformer(true, new TutorialPageTransformer());
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the activity only from the first page. From page 3 (index 2) it goes to
		// index 1.
		if (mPager.getCurrentItem() == 0) {
			// If the user is currently looking at the first step, allow the
			// system to handle the
			// Back button. This calls finish() on this activity and pops the
			// back stack.
			super.onBackPressed();
		} else {
			// Otherwise, select the previous step.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}
	}

	/**
	 * A simple pager adapter that represents the nine HowToFragment pages,
	 * in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			HowToFragment fragment = null;
			// The pager only asks for positions below getCount(), so cases 0 to 8 must stay in
			// step with NUM_PAGES. A new page needs both a new case here and a larger count.
			switch (position) {
			case 0:
				fragment = new HowToFragment1();
				break;
			case 1:
				fragment = new HowToFragment2();
				break;
			case 2:
				fragment = new HowToFragment3();
				break;
			case 3:
				fragment = new HowToFragment4();
				break;
			case 4:
				fragment = new HowToFragment5();
				break;
			case 5:
				fragment = new HowToFragment6();
				break;
			case 6:
				fragment = new HowToFragment7();
				break;
			case 7:
				fragment = new HowToFragment8();
				break;
			case 8:
				fragment = new HowToFragment9();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

}
