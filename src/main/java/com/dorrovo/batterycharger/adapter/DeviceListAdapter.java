/*
 * Binds a list of devices into the HomeFragment list rows and deletes chargers in the background.
 * Each item is cast to BatteryCharger. A static row index marks the one row in edit mode; getView
 * slides that row left to uncover its edit and delete actions, whose clicks go to a
 * HomeFragment.ClickListener. removeItem starts DeleteChargerRequesterTask and a progress view. On
 * success the task casts the context to HomeScreenActivity, resets the device case to -1 and
 * triggers a new fetch, so the context must be that activity.
 */
package com.dorrovo.batterycharger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.IDataPassKey;
import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.model.AbstractDevice;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.rest.DeleteChargerRequester;
import com.dorrovo.batterycharger.rest.InvalidAuthCredentialsException;
import com.dorrovo.batterycharger.view.ChargerProgressBar;
import com.dorrovo.batterycharger.view.ProgressView;

import java.util.List;

/**
 * <h1>DeviceListAdapter</h1> <p> This is an Custom Adapter which will provide
 * the listview via ItemView to which it comes in contact due to context
 * associated with it </p>
 */
public class DeviceListAdapter extends BaseAdapter implements BatteryChargerAttributes, IDataPassKey {
	private final String TAG = DeviceListAdapter.class.getSimpleName();
	private Context mContext;
	private List<AbstractDevice> mFetchedDevice;
	/**
	 * Static, so every adapter instance shares it. It holds a row position; a value matching no
	 * position leaves every row closed.
	 */
	private static int inEditMode;
	private String mDeviceIdToDelete;
	private DeleteChargerRequesterTask mDeleteChargerRequesterTask;
	private ProgressView mProgressDialog;
	private HomeFragment activity;

	public DeviceListAdapter(Context context, List<AbstractDevice> fetchedDevice, HomeFragment activity) {
		mContext = context;
		mFetchedDevice = fetchedDevice;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mFetchedDevice.size();
	}

	@Override
	public Object getItem(int position) {
		return mFetchedDevice.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	public static void setInEditMode(int position) {
		inEditMode = position;
	}

	public int getInEditMode() {
		return inEditMode;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows inflate the layout once and cache their child views in a ViewHolder stored as
		// the tag. Recycled rows read the holder back instead of searching for the views again.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.home_screen_list_inflater, null);
			holder = new ViewHolder();
			holder.mChargerState = (TextView) convertView.findViewById(R.id.charger_state);
			holder.mChargerName = (TextView) convertView.findViewById(R.id.charger_name);
			holder.mChargerNumber = (TextView) convertView.findViewById(R.id.charger_number);
			holder.mChargerImage = (ImageView) convertView.findViewById(R.id.charger_image);
			holder.mChargerProgress = (ChargerProgressBar) convertView.findViewById(R.id.charger_progress);
			holder.mChargerLayer = (RelativeLayout) convertView.findViewById(R.id.firstLayer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The cleared text stays if the item at this position is null, because the binding
			// step below is then skipped.
			holder.mChargerState.setText("");
			holder.mChargerName.setText("");
			holder.mChargerNumber.setText("");
			// A recycled row slides back, and its actions take no taps until it is opened again.
			holder.mChargerLayer.setTranslationX(0);
			convertView.findViewById(R.id.edit).setClickable(false);
			convertView.findViewById(R.id.delete).setClickable(false);
		}
		// Checked on every bind, so a recycled row bound to the row in edit mode slides open too.
		if (getInEditMode() == position) {
			final View rowView = convertView;
			final ViewHolder rowHolder = holder;
			// Edit and delete have zero width before layout, so the offset is computed in a
			// layout listener, which removes itself once it has run.
			convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					rowView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					// Slide the row left to reveal the edit and delete actions
					LinearLayout edit = (LinearLayout) rowView.findViewById(R.id.edit);
					LinearLayout delete = (LinearLayout) rowView.findViewById(R.id.delete);
					// Both actions share one listener, built with the row position captured from
					// this getView call.
					HomeFragment.ClickListener click = activity.new ClickListener(
							position);
					click.setPosition(position);
					edit.setOnClickListener(click);
					delete.setOnClickListener(click);
					// If edit is 120 px wide and delete is 120 px wide, the front layer moves to
					// -240 px, uncovering exactly both actions.
					int widthofLL = edit.getWidth() + delete.getWidth();
					rowHolder.mChargerLayer.setTranslationX(-widthofLL);
				}
			});
		}
		// Every item must be a BatteryCharger, or the cast throws ClassCastException.
		BatteryCharger device = (BatteryCharger) mFetchedDevice.get(position);
		if (device != null) {
			holder.mChargerImage.setImageResource(R.drawable.motorcycle_charger);
			holder.mChargerState.setText(device.getChargerStateString());
			holder.mChargerName.setText(device.getmChargerName());
			holder.mChargerNumber.setText(device.getSerialNumber());
			holder.mChargerProgress.setOnline(device.isOnline());
			holder.mChargerProgress.setPercenatge(device.getmChargerPercentage());
			// invalidate makes the progress bar redraw with the new online state and percentage.
			holder.mChargerProgress.invalidate();
		}

		return convertView;
	}

	/**
	 * Deletion starts only when the charger's device id is non-empty. The id goes into
	 * mDeviceIdToDelete before execute, because doInBackground reads that field. The return value
	 * is always false; the outcome arrives later in onPostExecute.
	 */
	public boolean removeItem(int position) {
		mDeviceIdToDelete = null;
		String deviceId = ((BatteryCharger) mFetchedDevice.get(position)).getTLDeviceId();
		if (deviceId != null && deviceId.length() != 0) {
			mDeviceIdToDelete = deviceId;
			mDeleteChargerRequesterTask = new DeleteChargerRequesterTask(mContext);
			mDeleteChargerRequesterTask.execute((Void) null);
			// The progress view is shown right after the task starts, and onPostExecute dismisses
			// it.
			mProgressDialog = new ProgressView(mContext, mContext.getString(R.string.delete_message));
			mProgressDialog.show();
		}
		return false;
	}

	public class DeleteChargerRequesterTask extends AsyncTask<Void, Void, Boolean> {

		public String mErrorResponseMessage;
		private Context mTaskContext;

		DeleteChargerRequesterTask(Context context) {
			mTaskContext = context;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			mErrorResponseMessage = null; // No error to start
			// Starting at -1 means a thrown InvalidAuthCredentialsException reports failure, not
			// success.
			int result = -1;

			DeleteChargerRequester deleteChargerRequester = new DeleteChargerRequester(
					mTaskContext.getApplicationContext());

			try {
				result = deleteChargerRequester.requestDeviceDeletion(mDeviceIdToDelete);
			} catch (InvalidAuthCredentialsException e) {
				// Ignore errors
			}

			// 0 means the deletion succeeded
			if (result == 0) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean deleteSuccess) {
			// Runs on the UI thread once the request returns, so it can touch the progress view
			// and the activity.
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
			// On failure the list is left as it was, and no message is shown.
			if (deleteSuccess) {
				((HomeScreenActivity) mContext).setDeviceCase(-1);
				((HomeScreenActivity) mContext).invokeFetchRequest();
			}
			mDeleteChargerRequesterTask = null;

		}

		@Override
		protected void onCancelled() {
			mDeleteChargerRequesterTask = null;
		}
	}

	public void clearAdapter() {
		// Clears the same list object that was handed in, so the caller's list is emptied too. An
		// empty or null list causes no notification.
		if (mFetchedDevice != null && mFetchedDevice.size() > 0) {
			mFetchedDevice.clear();
			notifyDataSetChanged();
		}
	}

	public void notifyDataSet(List<AbstractDevice> list) {
		// Replaces the reference without copying, so later changes to the caller's list show after
		// the next notify.
		mFetchedDevice = list;
		notifyDataSetChanged();
	}

	public AbstractDevice getDeviceById(int id) {
		// The argument is a list position, not a device id.
		return mFetchedDevice.get(id);
	}

	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored rather than passed on, since the observable base throws
		// IllegalArgumentException for null.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	private class ViewHolder {
		private TextView mChargerState;
		private TextView mChargerName;
		private TextView mChargerNumber;
		private ImageView mChargerImage;
		private ChargerProgressBar mChargerProgress;
		private RelativeLayout mChargerLayer;
	}
}
