/*
 * Presents a start-guide screen of toggleable rows in three groups: battery voltage, battery type
 * and application. Each row click goes through onClick to that row's RelativeLayoutSelector, whose
 * callback flips a per-view flag in stateMaintain and then adds or removes the row's label in that
 * group's SparseArray, restyling the row to match. The start button joins each group's labels into
 * a comma-separated string and hands the three strings to updateAccount. Then
 * updateStartGuideStatus shows a progress view and records in SessionUtils that the quick start
 * has been shown. onCreate builds the maps before wiring the row listeners, so they exist before
 * any click.
 */
package com.dorrovo.batterycharger;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.dorrovo.batterycharger.view.ProgressView;
import com.dorrovo.batterycharger.view.RelativeLayoutSelector;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StartGuideActivity extends BaseFragmentActivity implements
		View.OnClickListener, BatteryChargerAttributes {

	private final String TAG = StartGuideActivity.class.getSimpleName();
	/**
	 * Selected voltage rows, keyed by view id, each holding the text of the row's first child;
	 * iteration runs by ascending id, not by click order.
	 */
	private SparseArray<String> voltageMap;
	/**
	 * Toggle flag per view id, shared by all three groups; an id that was never clicked reads as
	 * false.
	 */
	private SparseBooleanArray stateMaintain;
	private SparseArray<String> batteryTypeMap;
	private SparseArray<String> applicationMap;
	private RelativeLayoutSelector mSixVoltageRL, mTwelveVoltageRL, mSLARL,
			mAGMRL, mGelCellRL, mDeepCycleRL, mUnknownBatteryType, mCarRL,
			mVintageRL, mHighPerRL, mLawnTractorRL, mMotorcycleRL, mBoatRL,
			mTruckRL, mSnowMobileRL, mRVRL, mOtherRL;
	private RelativeLayout mStartGuideButton;
	private final String BATTERY_VOLTAGE = "battery_voltage";
	private final String BATTERY__TYPE = "battery_types";
	private final String APPLICATION = "applications";
	/**
	 * Group codes passed with each click to RelativeLayoutSelector.onSelected and read back in the
	 * selection callback to pick the map to update.
	 */
	private final int VOLTAGE_TYPE = 0;
	private final int BATTERY_TYPE = 1;
	private final int APPLICATION_TYPE = 2;
	private TextView mButtonText;
	private ProgressView mProgressView;
	/**
	 * Read from the launching intent's device_id extra, 0 when absent; only passed on to
	 * updateStartGuideStatus.
	 */
	private int mDeviceID;

	/**
	 * Each group case first toggles the row's flag with getState and then applies the new state,
	 * so the flag and the map stay in step as long as every click comes through here. A type
	 * outside the three codes changes nothing.
	 */
	RelativeLayoutSelector.ISelection selection = new RelativeLayoutSelector.ISelection() {

		@Override
		public void onSelected(int viewId, View v, int type) {

			switch (type) {
			case VOLTAGE_TYPE:
				boolean isSelected = getState(v);

				setVolatge(isSelected, v);

				break;
			case BATTERY_TYPE:

				boolean isSelect = getState(v);

				setBatteryType(isSelect, v);

				break;
			case APPLICATION_TYPE:
				boolean select = getState(v);

				setApplicationType(select, v);
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_guide_modified);
		getIntentData();
		hideActionBar();
		voltageMap = new SparseArray<String>();
		stateMaintain = new SparseBooleanArray();
		batteryTypeMap = new SparseArray<String>();
		applicationMap = new SparseArray<String>();
		setStartGuide();
		customRoundedButton();
		// Created once here; updateStartGuideStatus shows it when the start button is pressed.
		mProgressView = new ProgressView(StartGuideActivity.this, "Loading...");
	}

	private void getIntentData() {
		mDeviceID = getIntent().getIntExtra("device_id", 0);
	}

	/**
	 * Looks up all seventeen selectable rows and registers this activity as their click listener;
	 * the casts assume each of these ids in the layout is a RelativeLayoutSelector.
	 */
	private void setStartGuide() {

		mSixVoltageRL = (RelativeLayoutSelector) findViewById(R.id.sixvRl);
		mTwelveVoltageRL = (RelativeLayoutSelector) findViewById(R.id.twelveRL);

		mSLARL = (RelativeLayoutSelector) findViewById(R.id.slaRL);
		mAGMRL = (RelativeLayoutSelector) findViewById(R.id.agmRL);
		mGelCellRL = (RelativeLayoutSelector) findViewById(R.id.gcellRL);
		mDeepCycleRL = (RelativeLayoutSelector) findViewById(R.id.depcyclRL);
		mUnknownBatteryType = (RelativeLayoutSelector) findViewById(R.id.unknown_bat_type);

		mCarRL = (RelativeLayoutSelector) findViewById(R.id.carRL);
		mVintageRL = (RelativeLayoutSelector) findViewById(R.id.vintageRL);
		mHighPerRL = (RelativeLayoutSelector) findViewById(R.id.high_per_carRL);

		mLawnTractorRL = (RelativeLayoutSelector) findViewById(R.id.lawn_tractorRL);
		mMotorcycleRL = (RelativeLayoutSelector) findViewById(R.id.motor_cycleRL);
		mBoatRL = (RelativeLayoutSelector) findViewById(R.id.boatRL);
		mTruckRL = (RelativeLayoutSelector) findViewById(R.id.truckRL);
		mSnowMobileRL = (RelativeLayoutSelector) findViewById(R.id.snow_mobileRL);
		mRVRL = (RelativeLayoutSelector) findViewById(R.id.rvRL);
		mOtherRL = (RelativeLayoutSelector) findViewById(R.id.otherRL);

		mSixVoltageRL.setOnClickListener(this);
		mTwelveVoltageRL.setOnClickListener(this);
		mSLARL.setOnClickListener(this);
		mAGMRL.setOnClickListener(this);
		mGelCellRL.setOnClickListener(this);
		mDeepCycleRL.setOnClickListener(this);
		mUnknownBatteryType.setOnClickListener(this);
		mCarRL.setOnClickListener(this);
		mVintageRL.setOnClickListener(this);
		mHighPerRL.setOnClickListener(this);
		mLawnTractorRL.setOnClickListener(this);
		mMotorcycleRL.setOnClickListener(this);
		mBoatRL.setOnClickListener(this);
		mTruckRL.setOnClickListener(this);
		mSnowMobileRL.setOnClickListener(this);
		mRVRL.setOnClickListener(this);
		mOtherRL.setOnClickListener(this);
	}

	/**
	 * Styles the start button with the green background and its label text, and routes its clicks
	 * to onClick, where they trigger setDataToCloud.
	 */
	private void customRoundedButton() {

		mStartGuideButton = (RelativeLayout) findViewById(R.id.start_guide_button);
		mButtonText = (TextView) findViewById(R.id.button_name);
		mStartGuideButton.setBackgroundResource(R.drawable.action_btn_green);
		mButtonText.setText(getString(R.string.start_guide_button_text));
		mStartGuideButton.setOnClickListener(this);

	}

	/**
	 * Opens LoginWebActivity through the application helper before letting the default back
	 * handling run.
	 */
	@Override
	public void onBackPressed() {

		BatteryChargerApplication.launchActivity(StartGuideActivity.this,
				LoginWebActivity.class, true);
		super.onBackPressed();
	}

	/**
	 * Row clicks are forwarded to the matching row's onSelected with the selection callback and
	 * the row's group code; the start button instead submits the gathered choices. Ids not listed
	 * are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.start_guide_button:
			setDataToCloud();

			break;

		case R.id.sixvRl:
			mSixVoltageRL.onSelected(selection, mSixVoltageRL, VOLTAGE_TYPE);
			break;
		case R.id.twelveRL:
			mTwelveVoltageRL.onSelected(selection, mTwelveVoltageRL,
					VOLTAGE_TYPE);
			break;
		case R.id.slaRL:
			mSLARL.onSelected(selection, mSLARL, BATTERY_TYPE);
			break;
		case R.id.agmRL:
			mAGMRL.onSelected(selection, mAGMRL, BATTERY_TYPE);
			break;
		case R.id.gcellRL:
			mGelCellRL.onSelected(selection, mGelCellRL, BATTERY_TYPE);
			break;
		case R.id.depcyclRL:
			mDeepCycleRL.onSelected(selection, mDeepCycleRL, BATTERY_TYPE);
			break;
		case R.id.unknown_bat_type:
			mUnknownBatteryType.onSelected(selection, mUnknownBatteryType,
					BATTERY_TYPE);
			break;
		case R.id.carRL:
			mCarRL.onSelected(selection, mCarRL, APPLICATION_TYPE);
			break;
		case R.id.vintageRL:
			mVintageRL.onSelected(selection, mVintageRL, APPLICATION_TYPE);
			break;
		case R.id.high_per_carRL:
			mHighPerRL.onSelected(selection, mHighPerRL, APPLICATION_TYPE);
			break;
		case R.id.motor_cycleRL:
			mMotorcycleRL
					.onSelected(selection, mMotorcycleRL, APPLICATION_TYPE);
			break;
		case R.id.lawn_tractorRL:
			mLawnTractorRL.onSelected(selection, mLawnTractorRL,
					APPLICATION_TYPE);
			break;
		case R.id.boatRL:
			mBoatRL.onSelected(selection, mBoatRL, APPLICATION_TYPE);
			break;
		case R.id.truckRL:

			mTruckRL.onSelected(selection, mTruckRL, APPLICATION_TYPE);
			break;
		case R.id.snow_mobileRL:
			mSnowMobileRL.onSelected(selection, mSnowMobileRL,
					APPLICATION_TYPE);
			break;
		case R.id.rvRL:
			mRVRL.onSelected(selection, mRVRL, APPLICATION_TYPE);
			break;
		case R.id.otherRL:
			mOtherRL.onSelected(selection, mOtherRL, APPLICATION_TYPE);
			break;
		}

	}

	/**
	 * Builds one string per group from its map: labels in ascending view-id order, each followed
	 * by a comma, then the last comma cut off and every space removed. For example, rows labelled
	 * "6 V" and "12 V", with the 6 V row having the smaller id, give "6V,12V". A group with no
	 * selections keeps the four-letter text "null", not a Java null.
	 */
	private void setDataToCloud() {

		StringBuilder voltageBuilder = new StringBuilder();
		StringBuilder batteryTypeBuilder = new StringBuilder();
		StringBuilder applicationBuilder = new StringBuilder();

		String batteryVoltageValue = "null", batteryTypeValue = "null", appTypeValue = "null";

		// The size check guards the substring below, which on an empty builder would get an end
		// index of -1 and throw.
		if (voltageMap.size() > 0) {
			for (int i = 0; i < voltageMap.size(); i++) {
				voltageBuilder.append(String.format(Locale.ENGLISH, "%s,",
						voltageMap.get(voltageMap.keyAt(i))));
			}

			String strBuilder = voltageBuilder
					.substring(0, voltageBuilder.length() - 1);

			batteryVoltageValue = strBuilder.toString().replace(" ", "");

		}

		if (batteryTypeMap.size() > 0) {
			for (int i = 0; i < batteryTypeMap.size(); i++) {
				batteryTypeBuilder.append(String.format(Locale.ENGLISH, "%s,",
						batteryTypeMap.get(batteryTypeMap.keyAt(i))));
			}

			String strBatTypeBuilder = batteryTypeBuilder
					.substring(0, batteryTypeBuilder.length() - 1);

			batteryTypeValue = strBatTypeBuilder.toString().replace(" ", "");

		}

		if (applicationMap.size() > 0) {
			for (int i = 0; i < applicationMap.size(); i++) {
				applicationBuilder.append(String.format(Locale.ENGLISH, "%s,",
						applicationMap.get(applicationMap.keyAt(i))));
			}

			String strAppTypeBuilder = applicationBuilder
					.substring(0, applicationBuilder.length() - 1);

			appTypeValue = strAppTypeBuilder.toString().replace(" ", "");

		}

		// The group values are handed over before the start-guide flag is recorded.
		updateAccount(batteryVoltageValue, batteryTypeValue, appTypeValue);
		updateStartGuideStatus(mDeviceID);
	}

	/**
	 * Puts the three group strings into a map under battery_voltage, battery_types and
	 * applications.
	 */
	private void updateAccount(String paramsValue, String type, String app) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("battery_voltage", paramsValue);
		params.put("battery_types", type);
		params.put("applications", app);

	}

	/**
	 * Application rows also swap their icon, unlike the other groups, so this uses the
	 * two-argument styling methods that look up drawables by view id. On select, the text of child
	 * 0 is stored, replacing any earlier entry for the id. On deselect, the row is restyled and
	 * removed only if the map holds anything at all; with an empty map nothing changes, not even
	 * the background.
	 */
	private void setApplicationType(boolean aSelect, final View v) {
		if (aSelect) {

			String value = applicationMap.get(v.getId(), null);
			if (value != null)
				applicationMap.delete(v.getId());

			setBackgroundSelected(v, v.getId());
			applicationMap
					.put(v.getId(),
							((TextView) ((RelativeLayout) v).getChildAt(0))
									.getText().toString());

		} else {

			if (applicationMap != null && applicationMap.size() != 0) {
				setBackgroundUnSelected(v, v.getId());
				applicationMap.delete(v.getId());
			}

		}
	}

	/**
	 * Same select and deselect pattern for battery-type rows, restyling only the background and
	 * text colour.
	 */
	private void setBatteryType(boolean bState, final View v) {

		if (bState) {
			String value = batteryTypeMap.get(v.getId(), null);
			if (value != null)
				batteryTypeMap.delete(v.getId());
			setBackgroundSelected(v);
			batteryTypeMap.put(v.getId(),
					((TextView) ((RelativeLayout) v).getChildAt(0)).getText()
							.toString());
		} else {
			if (batteryTypeMap != null && batteryTypeMap.size() != 0) {
				setBackgroundUnSelected(v);
				batteryTypeMap.delete(v.getId());
			}
		}
	}

	/**
	 * Same pattern for voltage rows, again restyling only the background and text colour.
	 */
	private void setVolatge(boolean vSate, final View v) {
		if (vSate) {

			String value = voltageMap.get(v.getId(), null);
			if (value != null)
				voltageMap.delete(v.getId());

			setBackgroundSelected(v);
			voltageMap.put(v.getId(), ((TextView) ((RelativeLayout) v)
					.getChildAt(0)).getText().toString());

		} else {

			if (voltageMap != null && voltageMap.size() != 0) {
				voltageMap.delete(v.getId());
				setBackgroundUnSelected(v);
			}
		}

	}

	/**
	 * Flips and returns the stored flag for the view. Traced: the first click finds no entry,
	 * stores true and returns true; the second finds true, stores false and returns false; the
	 * third finds false, falls to the else branch and returns true again. Any call outside the
	 * selection callback also flips the flag.
	 */
	public boolean getState(View v) {

		if (stateMaintain.get(v.getId(), false)) {
			stateMaintain.put(v.getId(), !stateMaintain.get(v.getId()));
			return stateMaintain.get(v.getId());
		} else {
			stateMaintain.put(v.getId(), true);
			return true;
		}

	}

	/**
	 * Marks a row as chosen with the row_selected background and white label text; assumes child 0
	 * of the row is a TextView. Devices newer than JELLY_BEAN use setBackground, the rest,
	 * including JELLY_BEAN itself, use setBackgroundDrawable.
	 */
	public void setBackgroundSelected(View v) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(getResources().getDrawable(R.drawable.row_selected));
			((TextView) ((RelativeLayout) v).getChildAt(0))
					.setTextColor(Color.WHITE);
		} else {
			((TextView) ((RelativeLayout) v).getChildAt(0))
					.setTextColor(Color.WHITE);
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.row_selected));

		}
	}

	/**
	 * Reverse of setBackgroundSelected: row_unselected background and black text, with the same
	 * version split.
	 */
	public void setBackgroundUnSelected(View v) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

			((TextView) ((RelativeLayout) v).getChildAt(0))
					.setTextColor(Color.BLACK);
			v.setBackground(getResources()
					.getDrawable(R.drawable.row_unselected));
		} else {
			((TextView) ((RelativeLayout) v).getChildAt(0))
					.setTextColor(Color.BLACK);
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.row_unselected));

		}

	}

	/**
	 * Application-row variant that also sets the ImageView at child 1 to the highlighted icon for
	 * the given id.
	 */
	public void setBackgroundSelected(View v, int id) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(getResources().getDrawable(R.drawable.row_selected));
			((ImageView) ((RelativeLayout) v).getChildAt(1))
					.setImageDrawable(getSelectedDrawable(id));
			((TextView) ((RelativeLayout) v).getChildAt(0))
					.setTextColor(Color.WHITE);
		} else {
			((TextView) ((RelativeLayout) v).getChildAt(0))
					.setTextColor(Color.WHITE);
			((ImageView) ((RelativeLayout) v).getChildAt(1))
					.setImageDrawable(getSelectedDrawable(id));
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.row_selected));
		}
	}

	/**
	 * Restores the plain icon at child 1 along with the unselected background and black text.
	 */
	public void setBackgroundUnSelected(View v, int id) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

			((TextView) ((RelativeLayout) v).getChildAt(0))
					.setTextColor(Color.BLACK);

			((ImageView) ((RelativeLayout) v).getChildAt(1))
					.setImageDrawable(getUnSelectedDrawable(id));

			v.setBackground(getResources()
					.getDrawable(R.drawable.row_unselected));
		} else {
			((TextView) ((RelativeLayout) v).getChildAt(0))
					.setTextColor(Color.BLACK);

			((ImageView) ((RelativeLayout) v).getChildAt(1))
					.setImageDrawable(getUnSelectedDrawable(id));

			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.row_unselected));

		}

	}

	/**
	 * Maps each application row id to its highlighted icon; any other id yields null, which clears
	 * the ImageView when passed to setImageDrawable.
	 */
	public Drawable getSelectedDrawable(int id) {
		Drawable drawable = null;
		if (id == R.id.carRL) {
			drawable = getResources().getDrawable(R.drawable.car_selected);
		} else if (id == R.id.vintageRL) {
			drawable = getResources().getDrawable(
					R.drawable.vintage_car_selected);
		} else if (id == R.id.high_per_carRL) {
			drawable = getResources().getDrawable(
					R.drawable.high_performance_car_selected);
		} else if (id == R.id.motor_cycleRL) {
			drawable = getResources().getDrawable(R.drawable.motocycle_selected);
		} else if (id == R.id.lawn_tractorRL) {
			drawable = getResources().getDrawable(
					R.drawable.lawn_tractor_selected);
		} else if (id == R.id.boatRL) {
			drawable = getResources().getDrawable(R.drawable.boat_selected);
		} else if (id == R.id.truckRL) {
			drawable = getResources().getDrawable(R.drawable.truck_selected);
		} else if (id == R.id.snow_mobileRL) {
			drawable = getResources().getDrawable(
					R.drawable.snow_mobile_selected);
		} else if (id == R.id.rvRL) {
			drawable = getResources().getDrawable(R.drawable.rv_selected);
		} else if (id == R.id.otherRL) {
			drawable = getResources().getDrawable(R.drawable.other_selected);
		}
		return drawable;

	}

	/**
	 * Plain-icon counterpart of getSelectedDrawable; the lawn tractor row gets the atv drawable,
	 * and other ids yield null.
	 */
	public Drawable getUnSelectedDrawable(int id) {
		Drawable drawable = null;
		if (id == R.id.carRL) {
			drawable = getResources().getDrawable(R.drawable.car);
		} else if (id == R.id.vintageRL) {
			drawable = getResources().getDrawable(R.drawable.vintage_car);
		} else if (id == R.id.high_per_carRL) {
			drawable = getResources().getDrawable(
					R.drawable.high_performance_car);
		} else if (id == R.id.motor_cycleRL) {
			drawable = getResources().getDrawable(R.drawable.motocycle);
		} else if (id == R.id.lawn_tractorRL) {
			drawable = getResources().getDrawable(R.drawable.atv);
		} else if (id == R.id.boatRL) {
			drawable = getResources().getDrawable(R.drawable.boat);
		} else if (id == R.id.truckRL) {
			drawable = getResources().getDrawable(R.drawable.truck);
		} else if (id == R.id.snow_mobileRL) {
			drawable = getResources().getDrawable(R.drawable.snowmobile);
		} else if (id == R.id.rvRL) {
			drawable = getResources().getDrawable(R.drawable.rv);
		} else if (id == R.id.otherRL) {
			drawable = getResources().getDrawable(R.drawable.other);
		}
		return drawable;

	}

	/**
	 * Shows the progress view, sets the quick-start-shown flag in SessionUtils and builds a
	 * start_guide_shown parameter with the value "1".
	 */
	private void updateStartGuideStatus(final int _id) {
		mProgressView.show();

		SessionUtils.getInstance(getApplicationContext()).setQuickStartShown();
		Map<String,String> params = new HashMap<>();
		params.put("start_guide_shown", String.valueOf(1));

	}
}
