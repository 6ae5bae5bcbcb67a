/*
 * Hosts the home screen: a left-side menu drawer whose rows swap fragments in the container, plus
 * the lifecycle wiring to the device manager singleton. Resume registers the activity with the
 * manager, connects to AWS and starts periodic updates, and pause undoes this, keeping the
 * connection only when setGoingToDetailScreen was called first. Fetching the device list runs as a
 * chain of background tasks: an expired access token is refreshed, then a token sign-in is made,
 * then the list request runs. The list's result flows through deviceCase into the registered
 * IDevicesList listener. A failed refresh or sign-in logs the user out and opens the login screen.
 * The active menu row is kept in a bundle field that menu clicks, resume and state saving all use.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaro.smartcharger.BatteryChargerApplication;
import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.adapter.MenuDrawerListviewAdapter;
import com.dorrovo.batterycharger.callback.IDevicesList;
import com.dorrovo.batterycharger.callback.ISwitchFragment;
import com.dorrovo.batterycharger.fragment.AboutFragment;
import com.dorrovo.batterycharger.fragment.AddChargerFragment;
import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.fragment.ProfileFragment;
import com.dorrovo.batterycharger.model.AbstractDevice;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.model.UserDetails;
import com.dorrovo.batterycharger.rest.DeviceListRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.rest.RefreshAuthTokenRequester;
import com.dorrovo.batterycharger.rest.TokenSigninRequester;
import com.dorrovo.batterycharger.view.ProgressView;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class HomeScreenActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ISwitchFragment {
	private final String TAG = HomeScreenActivity.class.getSimpleName();

	/**
	 * Devices last read from the device manager for the BatteryCharger class; starts empty and is
	 * replaced, not merged, by deviceCase(2).
	 */
	private List<AbstractDevice> mFetchedDevices;

	/**
	 * Background tasks in flight; each task nulls its own field when it finishes or is cancelled.
	 */
	private DeviceListRequesterTask mDeviceListRequesterTask;
	private TokenSigninRequesterTask mTokenSigninRequesterTask;
	private RefreshAuthTokenRequesterTask mRefreshAuthTokenRequesterTask;

	private FragmentTransaction mFragmentTransaction;
	private FragmentManager mFragmentManager;
	/**
	 * Fragment last put in the container by createMenuDrawer or a menu selection; null until one
	 * of them sets it.
	 */
	private Fragment mFragment = null;
	private ProgressView mProgressDialog;
	private MenuDrawer mMenuDrawer;
	private String[] mMenuDrawerList;
	/**
	 * Bundle keys for the drawer's own saved state and for the index of the chosen menu row.
	 */
	private static final String STATE_MENUDRAWER = "net.simonvt.menudrawer.samples.WindowSample.menuDrawer";
	private static final String STATE_ACTIVE_VIEW_ID = "net.simonvt.menudrawer.samples.WindowSample.activeViewId";
	/**
	 * Static, so the value is shared by every instance of this activity; deviceCase acts on 0 and
	 * 2 and moves 2 on to 3.
	 */
	public static int mDeviceCase;
	private int mActiveViewId;
	/**
	 * Set by setGoingToDetailScreen and consumed by the next onPause, which then keeps the AWS
	 * connection.
	 */
	private boolean mPausingBecauseGoingToDetailScreen;
	/**
	 * Set by onItemSelect: false for index -1, true for any other index; read by onUserLeaveHint.
	 */
	private boolean isHomePress;

	/**
	 * Receives the device list from deviceCase(2); it must be assigned before a non-null list is
	 * delivered, since it is called without a null check.
	 */
	public IDevicesList iDevicesList;
	private ActionBar mActionBar;
	/**
	 * Activity-held bundle, separate from the one passed to onCreate; it is created in the first
	 * onResume, replaced by each onSaveInstanceState, and menu selections write the active row
	 * into it.
	 */
	private Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		// Reset to -1, a value deviceCase ignores, so no device case is active until one is set.
		mDeviceCase = -1;
		mMenuDrawerList = getResources().getStringArray(
				R.array.menu_array_list);

		mFetchedDevices = new ArrayList<>();

		settingActionBar();
		createMenuDrawer(savedInstanceState);

		RegisterLockScreenDetectListener();

		// Starts cleared, so the first pause disconnects unless a detail screen is being opened.
		mPausingBecauseGoingToDetailScreen = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Once the field holds a bundle, which is from the first resume on, each resume reads the
		// stored row index and redisplays that menu entry, replacing the fragment; getInt gives 0,
		// the home row, when the key was never put.
		if(savedInstanceState != null){
			Log.e(TAG, savedInstanceState + " "+savedInstanceState.getInt(STATE_ACTIVE_VIEW_ID));
			mActiveViewId = savedInstanceState.getInt(STATE_ACTIVE_VIEW_ID);
			displayMenuDrawerView(mActiveViewId);
		}else{
			// First resume: create the bundle so setMenuDrawerState and switchFragment() can write
			// into it.
			savedInstanceState = new Bundle();
		}

		// Registration, the AWS connection and periodic updates are all undone in onPause.
		DeviceManager dm = DeviceManager.getInstance(getApplicationContext());
		if (dm != null) {
			dm.setHomeScreenActivity(this);
			dm.connectToAwsAndSubscribeToTopicsForAllDevices();
			dm.startPeriodicUpdate();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// cancel(true) interrupts the background request; the task then reports through
		// onCancelled rather than onPostExecute, so no device case runs after the pause.
		if (mDeviceListRequesterTask != null) {
			mDeviceListRequesterTask.cancel(true);
			mDeviceListRequesterTask = null;
		}

		DeviceManager dm = DeviceManager.getInstance(getApplicationContext());

		if (dm != null) {
			dm.clearHomeScreenActivity();
			dm.stopPeriodicUpdate();
			// The flag covers a single pause: clearing it here means the following pause
			// disconnects again.
			if (mPausingBecauseGoingToDetailScreen) {
				mPausingBecauseGoingToDetailScreen = false;
			} else {
				dm.disconnectFromAWS();
				dm.stopPeriodicUpdate();
			}
		}
	}

	/**
	 * Keeps the AWS connection open during the next pause, when a detail
	 * screen is being opened.
	 */
	public void setGoingToDetailScreen() {
		mPausingBecauseGoingToDetailScreen = true;
	}

	/**
	 * Reloads devices from the manager's cached list through case 2, without a server request.
	 */
	public void updateWhenMqttMessageArrives() {
		deviceCase(2);
	}

	/**
	 * Case 0 starts updates and shows a new home fragment; case 2 reads the cached chargers,
	 * starts updates and hands them to the listener; any other value does nothing.
	 */
	private void deviceCase(int deviceCase) {
		switch (deviceCase) {
		case 0:
			invokeDevicePeriodicUpdate();
			switchFragment(new HomeFragment());
			break;
		case 2:
			// If the manager returns null here the listener is not called, but the state still
			// becomes 3.
			mFetchedDevices = DeviceManager.getInstance(
					getApplicationContext()).getDevicesListForClass(
					BatteryCharger.class);
			invokeDevicePeriodicUpdate();

			// Pass the devices to the registered listener
			if (null != mFetchedDevices) {
				iDevicesList.onFetchDeviceListener(mFetchedDevices);
			}
			// Case 3 has no branch, so a later deviceCase(getDeviceCase()) after a load does
			// nothing.
			mDeviceCase = 3;
			break;

		default:
			break;
		}
	}

	/**
	 * Expired token: the refresh task runs, its success starts a sign-in task, and that success
	 * calls this method again, which fetches the devices once the token is no longer expired.
	 */
	public void invokeFetchRequest() {
		if (((BatteryChargerApplication) getApplicationContext())
				.getUserDetails().isThingLogixAccessTokenExpired()) {
			mRefreshAuthTokenRequesterTask = new RefreshAuthTokenRequesterTask(
					this);
			mRefreshAuthTokenRequesterTask.execute((Void) null);
		} else {
			// Without a device manager no request is made and no progress dialog is shown.
			if(DeviceManager.getInstance(getApplicationContext()) != null){
				fetchUserDevices();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UnRegisterLockScreenDetectListener();
		if (DeviceManager.getInstance(getApplicationContext()) != null) {
			// Re-enables the device fetching that the ADD CHARGER, ABOUT and ACCOUNT selections
			// disable, then stops the manager's updates.
			EnableFetchingDevices();
			DeviceManager.getInstance(getApplicationContext())
			.stopPeriodicUpdate();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		// Periodic updates stop on leave only when the last onItemSelect index was -1.
		if (!isHomePress()) {
			if (DeviceManager.getInstance(getApplicationContext()) != null) {
				DeviceManager.getInstance(getApplicationContext()).stopPeriodicUpdate();
			}
		}
		super.onUserLeaveHint();
	}

	private void fetchUserDevices() {
		stopPeriodicUpdate();
		// Closes any earlier progress dialog before creating a new one, so a repeated fetch does
		// not leave the earlier one open; the list task dismisses the new one when it finishes.
		if (mProgressDialog != null) {
			mProgressDialog.closeDialog();
		}

		mProgressDialog = new ProgressView(this,
				getString(R.string.home_dialog_message));
		mProgressDialog.show();
		mDeviceListRequesterTask = new DeviceListRequesterTask(this);
		mDeviceListRequesterTask.execute((Void) null);
	}

	/**
	 * The dialog is not cancelable, so its OK button is the only way out; it drops the progress
	 * dialog reference and retries the fetch.
	 */
	private void handleTimeOutError() {
		TextView msgTxt = new TextView(this);
		msgTxt.setText(getString(R.string.request_time_out));
		int padding = (int) getResources().getDimension(
				R.dimen.padding_text);
		msgTxt.setPadding(padding, padding, padding, padding);
		msgTxt.setGravity(Gravity.CENTER);
		// getDimension already returns pixels, so the size is set in PX units to avoid scaling it
		// a second time.
		msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
				R.dimen.dialog_message_text_size));

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		alertDialog.setView(msgTxt);
		alertDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				mProgressDialog = null;
				fetchUserDevices();
			}
		});
		alertDialog.show();
	}

	/**
	 * Sets case 0 and runs it at once, which shows a fresh home fragment and starts updates.
	 */
	private void setWhenNoDevice() {
		setDeviceCase(0);
		deviceCase(getDeviceCase());
	}

	public void invokeDevicePeriodicUpdate() {
		startPeriodicUpdate();
	}

	/**
	 * Periodic Update
	 */
	public void startPeriodicUpdate() {
		if (DeviceManager.getInstance(getApplicationContext()) != null) {
			DeviceManager.getInstance(getApplicationContext())
			.startPeriodicUpdate();
		}
	}

	/**
	 * Leaves the periodic update running; only obtains the device manager.
	 */
	public void stopPeriodicUpdate() {
		DeviceManager.getInstance(getApplicationContext());
	}

	public List<AbstractDevice> getDevices() {
		return mFetchedDevices;
	}

	private void settingActionBar() {
		mActionBar = getActionBar();
		// setDisplayOptions(0, DISPLAY_SHOW_HOME) clears only the show-home bit and leaves the
		// other options as they were.
		mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setHomeButtonEnabled(false);
		Drawable mActionBarBackgroundDrawable = getResources().getDrawable(R.drawable.title_background_modified);
		mActionBar.setBackgroundDrawable(mActionBarBackgroundDrawable);
		// The custom title view carries the menu icon; its clicks reach onClick, which toggles the
		// drawer.
		View customActionbar = View.inflate(this, R.layout.activity_title, null);
		ImageView imgView = (ImageView)customActionbar.findViewById(R.id.imageViewMenu);
		imgView.setOnClickListener(this);
		mActionBar.setCustomView(customActionbar);
	}

	/**
	 * Builds a new Typeface from the asset on each call; displayMenuDrawerView calls it once per
	 * visible row.
	 */
	public Typeface getTypeFace() {
		return Typeface.createFromAsset(getApplicationContext().getAssets(),
				"Eurostile-BolObl.otf");
	}

	private void createMenuDrawer(Bundle savedInstanceState) {
		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, 1);
		mMenuDrawer.setContentView(R.layout.activity_schumacher_app);
		mMenuDrawer.setMenuView(R.layout.menu_drawer_layout);
		// Menu width is 70% of the display width, truncated: a width of 1080 gives 756.
		mMenuDrawer.setMenuSize((int)(getDisplayWidth() * 0.7d));
		mMenuDrawer.setHardwareLayerEnabled(true);
		mMenuDrawer.setDropShadowEnabled(true);
		mMenuDrawer.setDrawOverlay(true);
		mMenuDrawer.setAnimationCacheEnabled(true);

		// The list lives in the menu layout set just above, so this lookup depends on setMenuView
		// having run first.
		ListView mDrawerListVIew = (ListView)findViewById(R.id.menu_drawer_listview);
		mDrawerListVIew.setAdapter(new MenuDrawerListviewAdapter(this, R.layout.menu_drawer_listview_inflater, mMenuDrawerList));
		mDrawerListVIew.setOnItemClickListener(this);

		// A pending profile update takes priority: the profile fragment is shown even when state
		// is being restored.
		if (((BatteryChargerApplication) getApplicationContext())
				.getUserDetails().isInInfoUpdatePendingState()) {
			mFragmentTransaction = mFragmentManager.beginTransaction();
			// mFragment is still null during onCreate, so this removal is skipped on that path.
			if (mFragment != null) {
				mFragmentTransaction.remove(mFragment);
			}
			mFragment = new ProfileFragment();
			mFragmentTransaction.add(R.id.container, mFragment).commit();
		} else if(savedInstanceState == null){
			mFragmentTransaction = mFragmentManager.beginTransaction();
			if (mFragment != null) {
				mFragmentTransaction.remove(mFragment);
			}
			mFragment = new HomeFragment();
			mFragmentTransaction.add(R.id.container, mFragment).commit();
		}else if(savedInstanceState != null){
			mActiveViewId = savedInstanceState.getInt(STATE_ACTIVE_VIEW_ID);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the drawer's open or closed state saved under STATE_MENUDRAWER.
		mMenuDrawer.restoreState(savedInstanceState.getParcelable(STATE_MENUDRAWER));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.saveState());
		outState.putInt(STATE_ACTIVE_VIEW_ID, mActiveViewId);
		// Keeps the saved bundle so the next onResume can redisplay the active row from it.
		savedInstanceState = outState;
	}

	@Override
	public void onBackPressed() {
		// An open or opening drawer consumes the back press; otherwise SystemKill runs before the
		// default back handling.
		final int drawerState = mMenuDrawer.getDrawerState();
		if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
			mMenuDrawer.closeMenu();
			return;
		}else{
			SystemKill();
			super.onBackPressed();
		}

	}

	public MenuDrawer getInstance() {
		return mMenuDrawer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		displayMenuDrawerView(position);
	}

	private void displayMenuDrawerView(final int pos) {
		// Assumes the menu view is a LinearLayout whose first child is the drawer ListView; any
		// other layout fails these casts.
		LinearLayout mMainLayout = (LinearLayout) mMenuDrawer.getMenuView();
		ListView mDrawerList = (ListView) mMainLayout.getChildAt(0);

		// getChildAt indexes visible rows only: the rows on screen are restyled, and the chosen one
		// is styled only while it is on screen, found by its offset from the first visible row.
		for (int i = 0; i < mDrawerList.getChildCount(); i++) {
			mDrawerList.getChildAt(i).setBackgroundResource(
					R.drawable.menu_drawer_normal);
			((TextView) mDrawerList.getChildAt(i).findViewById(R.id.item))
			.setTextColor(Color.BLACK);
			((TextView) mDrawerList.getChildAt(i).findViewById(R.id.item))
			.setTypeface(getTypeFace());
		}

		// For example, with rows 2 to 6 visible and pos 4, child 2 is styled; with pos 0 the index
		// is -2, getChildAt returns null, and no row is highlighted.
		View selectedItem = mDrawerList.getChildAt(pos - mDrawerList.getFirstVisiblePosition());
		if (selectedItem != null) {
			selectedItem.setBackgroundResource(R.drawable.menu_drawer_selected);
			((TextView) selectedItem.findViewById(R.id.item))
			.setTextColor(Color.WHITE);
		}
		// pos must be a valid index into the menu array, and the labels matched below must equal
		// the array entries exactly, including case and spacing.
		final String mSelectedItem = mMenuDrawerList[pos];
		// The current fragment's removal is queued first; the transaction is committed only at the
		// end, after the new fragment is chosen.
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if (mFragment != null) {
			mFragmentTransaction.remove(mFragment);
		}

		// The chosen row goes into both the field and the bundle field, so a later resume
		// redisplays it.
		mActiveViewId = pos;
		setMenuDrawerState(mActiveViewId);
		mMenuDrawer.closeMenu();

		final int HOME = 0;
		final int ADD_CHARGER = 1;
		final int SETUP = 2;
		final int ABOUT = 3;
		final int ACCOUNT = 4;
		// Stays -1 when the label matches none of the five names.
		int intItem = -1;

		switch (mSelectedItem) {
		case "HOME":
			intItem = HOME;
			break;
		case "ADD CHARGER":
			intItem = ADD_CHARGER;
			break;
		case "SETUP":
			intItem = SETUP;
			break;
		case "ABOUT":
			intItem = ABOUT;
			break;
		case "ACCOUNT":
			intItem = ACCOUNT;
			break;
		}
		switch (intItem) {
		case HOME:
			DeviceManager.getInstance(getApplicationContext()).startPeriodicUpdate();
			mFragment = new HomeFragment();
			break;
		case ADD_CHARGER:
			DisableFetchingDevices();
			DeviceManager.getInstance(getApplicationContext()).stopPeriodicUpdate();
			mFragment = new AddChargerFragment();
			break;
		case SETUP:
			// SETUP opens a separate activity and returns before the commit, so the begun
			// transaction, removal included, is never applied and the current fragment stays.
			launchActivity(HomeScreenActivity.this,
					HowToActivity.class, true);
			DeviceManager.getInstance(getApplicationContext()).stopPeriodicUpdate();
			return;
		case ABOUT:
			DisableFetchingDevices();
			DeviceManager.getInstance(getApplicationContext()).stopPeriodicUpdate();
			mFragment = new AboutFragment();
			Bundle bundle = new Bundle();
			bundle.putString("about", AboutFragment.ABOUT_SUB_SELECTION.ABOUT.toString());
			mFragment.setArguments(bundle);
			break;
		case ACCOUNT:
			DisableFetchingDevices();
			DeviceManager.getInstance(getApplicationContext()).stopPeriodicUpdate();
			mFragment = new ProfileFragment();
			break;
		}
		// commitAllowingStateLoss does not throw when state has already been saved; a change made
		// then can be lost if the activity is recreated.
		mFragmentTransaction.replace(R.id.container, mFragment).commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewMenu:
			hideKeyboard();
			mMenuDrawer.toggleMenu();
			break;

		default:
			break;
		}
	}

	/**
	 * Requires the bundle field, which exists only from the first onResume on.
	 */
	private void setMenuDrawerState(int pos) {
		savedInstanceState.putInt(STATE_ACTIVE_VIEW_ID, pos);
	}

	/**
	 * Returns the drawer to the home row, resetting both the stored and the current index before
	 * redisplaying it.
	 */
	@Override
	public void switchFragment() {
		savedInstanceState.putInt(STATE_ACTIVE_VIEW_ID, 0);
		mActiveViewId = 0;
		displayMenuDrawerView(mActiveViewId);
	}

	/**
	 * The parameter shadows the field, so mFragment is left unchanged; the passed fragment is
	 * removed and then put back as the replacement within one transaction.
	 */
	public void switchFragment(Fragment mFragment) {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		if (mFragment != null) {
			mFragmentTransaction.remove(mFragment);
		}
		mFragmentTransaction.replace(R.id.container, mFragment).commit();
		// With the static case at 2, periodic updates are restarted after the swap.
		if (getDeviceCase() == 2) {
			invokeDevicePeriodicUpdate();
		}
	}

	/**
	 * Swaps in the given fragment without removing the old one or recording the new one in
	 * mFragment.
	 */
	public void switchToEditFragment(Fragment mFragment) {
		mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.replace(R.id.container, mFragment).commitAllowingStateLoss();
	}

	public int getDeviceCase() {
		return mDeviceCase;
	}

	public void setDeviceCase(int mDeviceCase) {
		// Writes the static field, so the new value is seen by every instance.
		HomeScreenActivity.mDeviceCase = mDeviceCase;
	}

	@Override
	public void onItemSelect(int index) {
		if(index == -1){
			isHomePress = false;
		}else{
			isHomePress = true;
		}

	}

	private boolean isHomePress(){
		return isHomePress;
	}

	public void alertUserThatHeMayNeedToUpgradeAndroidVersionToSix(){
		// Both branches show the same non-cancelable dialog; only the text differs, chosen by
		// whether the device runs below Android 6.0, API 23.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			TextView msgTxt = new TextView(this);
			msgTxt.setText("Cannot connect to server.\nYou may need to upgrade the version of Android on your device to at least 6.0.");
			int padding = (int) getResources().getDimension(
					R.dimen.padding_text);
			msgTxt.setPadding(padding, padding, padding, padding);
			msgTxt.setGravity(Gravity.CENTER);
			msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.dialog_message_text_size));

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setCancelable(false);
			alertDialog.setView(msgTxt);
			alertDialog
			.setPositiveButton(getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}else{
			TextView msgTxt = new TextView(this);
			msgTxt.setText("Cannot connect to server.\nSomething is preventing connection to the server. If you are attempting to connect through a corporate WiFi network, you may need to turn off WiFi and attempt to connect using a cellular data connection instead.");
			int padding = (int) getResources().getDimension(
					R.dimen.padding_text);
			msgTxt.setPadding(padding, padding, padding, padding);
			msgTxt.setGravity(Gravity.CENTER);
			msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.dialog_message_text_size));

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setCancelable(false);
			alertDialog.setView(msgTxt);
			alertDialog
			.setPositiveButton(getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}
	
	/**
	 * Represents an asynchronous token sign-in task used to authenticate
	 * the user.
	 */
	public class TokenSigninRequesterTask extends
	AsyncTask<Void, Void, Boolean> {

		/**
		 * User details and the remember-me flag that the refresh task reads from the application.
		 */
		private final UserDetails mUserFromFirstRequest;
		private final boolean mRememberMe;

		TokenSigninRequesterTask(UserDetails userFromFirstRequest,
				boolean rememberMe) {
			mUserFromFirstRequest = userFromFirstRequest;
			mRememberMe = rememberMe;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			TokenSigninRequester tokenSigninRequester = new TokenSigninRequester(
					getApplicationContext());

			int requestResult = -1;

			try {
				requestResult = tokenSigninRequester.requestTokenSignIn(
						mUserFromFirstRequest, mRememberMe);
			} catch (InvalidAuthCredentialsException e) {
			}

			// Only a result of 0 counts as success; the -1 default stands when the requester
			// throws InvalidAuthCredentialsException, so that case also yields false.
			switch (requestResult) {
			case 0:
				return true;
			default:
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Clearing the reference first marks the task as finished whichever branch follows.
			mTokenSigninRequesterTask = null;

			if (success) {
				// Success re-enters invokeFetchRequest, which goes on to the device list request.
				invokeFetchRequest();
			} else {
				userLoggedOut();
				HomeScreenActivity.this.launchActivity(HomeScreenActivity.this,
						LoginWebActivity.class, true);
			}
		}

		@Override
		protected void onCancelled() {
			mTokenSigninRequesterTask = null;
		}
	}
	
	/**
	 * Represents an asynchronous task used to refresh the authorization token
	 */
	public class RefreshAuthTokenRequesterTask extends
	AsyncTask<Void, Void, Boolean> {
		private HomeScreenActivity mHomeScreenActivity;

		RefreshAuthTokenRequesterTask(HomeScreenActivity homeScreenActivity) {
			this.mHomeScreenActivity = homeScreenActivity;
		}

		@Override
		protected Boolean doInBackground(Void... parm) {
			RefreshAuthTokenRequester refreshAuthTokenRequester = new RefreshAuthTokenRequester(
					getApplicationContext());

			int requestResult = -1;

			try {
				requestResult = refreshAuthTokenRequester
						.requestAuthTokenRefresh();
			} catch (InvalidAuthCredentialsException e) {
			}

			// As in the sign-in task, an exception leaves -1 and the task reports false.
			switch (requestResult) {
			case 0:
				return true;
			default:
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mRefreshAuthTokenRequesterTask = null;

			if (HomeScreenActivity.this.mProgressDialog != null) {
				HomeScreenActivity.this.mProgressDialog.dismiss();
				HomeScreenActivity.this.mProgressDialog.cancel();
			}

			if (success) {
				// The sign-in reuses the stored user details and remember-me flag rather than
				// asking the user again.
				UserDetails userFromFirstRequest = ((BatteryChargerApplication) getApplicationContext())
						.getUserDetails();
				boolean rememberMe = userFromFirstRequest.getRememberMe();
				mTokenSigninRequesterTask = new TokenSigninRequesterTask(
						userFromFirstRequest, rememberMe);
				mTokenSigninRequesterTask.execute((Void) null);

			} else {
				// A failed refresh logs the user out and opens the login screen instead of
				// fetching devices.
				userLoggedOut();
				HomeScreenActivity.this.launchActivity(HomeScreenActivity.this,
						LoginWebActivity.class, true);
			}
		}

		@Override
		protected void onCancelled() {
			mRefreshAuthTokenRequesterTask = null;
		}
	}
	
	/**
	 * Represents an asynchronous task used to fetch the device list from the server.
	 */ 
	public class DeviceListRequesterTask extends
	AsyncTask<Void, Void, Boolean> {
		private HomeScreenActivity mHomeScreenActivity;

		DeviceListRequesterTask(HomeScreenActivity homeScreenActivity) {
			this.mHomeScreenActivity = homeScreenActivity;
		}

		@Override
		protected Boolean doInBackground(Void... parm) {
			DeviceListRequester deviceListRequester = new DeviceListRequester(
					getApplicationContext());

			int requestResult = -1;

			try {
				requestResult = deviceListRequester.requestDeviceList();

			} catch (InvalidAuthCredentialsException e) {
			}

			switch (requestResult) {
			case 0:
				return true;
			default:
				return false;
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mDeviceListRequesterTask = null;

			if (HomeScreenActivity.this.mProgressDialog != null) {
				HomeScreenActivity.this.mProgressDialog.dismiss();
				HomeScreenActivity.this.mProgressDialog.cancel();
			}

			DeviceManager dm = DeviceManager.getInstance(getApplicationContext());
			// The request is marked as made whether or not it succeeded, then flagged below as
			// received or failed.
			dm.setMadeRequestForDevices();
			if (success) {
				dm.setReceivedSuccessfulDeviceListResponse();
				
				// Success hands the cached chargers to the listener through case 2 and restarts
				// periodic updates.
				deviceCase(2);
				DeviceManager.getInstance(getApplicationContext()).startPeriodicUpdate();
			}else{
				dm.setFailedToReceiveDeviceListResponse();
				// Failure shows the connection dialog, whose text depends on the Android version.
				alertUserThatHeMayNeedToUpgradeAndroidVersionToSix();
			}
		}


		@Override
		protected void onCancelled() {
			// Reached instead of onPostExecute when onPause cancels the task.
			mDeviceListRequesterTask = null;
		}
	}
}
