/*
 * Shows the account's chargers in a list fed by the host activity's fetch. A tap opens the
 * charger's detail screen, and a left swipe slides a row open for edit and delete. onCreateView
 * registers the fragment as the activity's list receiver and starts the fetch;
 * onFetchDeviceListener then hands each result to the adapter. The static listener and MAC address
 * route live updates from DeviceManager to the open detail screen: onItemClick sets the address,
 * onResume clears it, and onDeviceUpdated forwards only while it is set.
 */
package com.dorrovo.batterycharger.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorrovo.batterycharger.DetailActivity;
import com.dorrovo.batterycharger.HomeScreenActivity;
import com.dorrovo.batterycharger.adapter.DeviceListAdapter;
import com.dorrovo.batterycharger.callback.IDevicesList;
import com.dorrovo.batterycharger.listener.SwipeGesture;
import com.dorrovo.batterycharger.model.AbstractDevice;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.valvaro.smartcharger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The charger list of the HOME menu item. A tap opens the charger's detail screen; a swipe to the
 * left slides the row open to show edit and delete.
 */
public class HomeFragment extends BaseFragment implements IDevicesList, AdapterView.OnItemClickListener,
        SwipeGesture.ISwipeGestureListener {

    /**
     * The open detail screen, told of every update of its charger.
     */
    public interface ISelectedDeviceUpdate {
        void onSelectedDeviceUpdated(BatteryCharger charger);
    }

    // Static: the detail screen registers through an instance of its own that is never shown.
    private static ISelectedDeviceUpdate sSelectedDeviceListener;
    /**
     * MAC address of the charger whose detail screen was opened; null while the list is showing,
     * so onDeviceUpdated forwards nothing then.
     */
    private static String sSelectedMacAddress;

    private HomeScreenActivity mHomeScreenActivity;
    private ListView mListView;
    private DeviceListAdapter mAdapter;
    /**
     * Starts empty and is replaced, not copied, by each fetch result. A result that arrives before
     * the view exists is kept here and given to the adapter in onCreateView.
     */
    private List<AbstractDevice> mDevices = new ArrayList<>();

    public void setListener(ISelectedDeviceUpdate listener) {
        // Writes the static field, so the last instance to call this sets the listener for all
        // instances.
        sSelectedDeviceListener = listener;
    }

    /**
     * Passes an update of the charger whose detail screen is open to that screen.
     */
    public static void onDeviceUpdated(BatteryCharger charger) {
        // The MAC comparison ignores case, so "AA:BB" matches "aa:bb". An update for any other
        // charger, or one arriving while no detail screen is open, is dropped.
        if (sSelectedDeviceListener != null && sSelectedMacAddress != null
                && sSelectedMacAddress.equalsIgnoreCase(charger.getMacAddress())) {
            sSelectedDeviceListener.onSelectedDeviceUpdated(charger);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mHomeScreenActivity = (HomeScreenActivity) getActivity();
        mListView = (ListView) view.findViewById(R.id.charger_list);
        // Clears the static open-row position, so a recreated list shows every row closed.
        DeviceListAdapter.setInEditMode(-1);
        mAdapter = new DeviceListAdapter(mHomeScreenActivity, mDevices, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(new SwipeGesture(mHomeScreenActivity, mListView, this));
        // Registered before the fetch is invoked, so the result has a receiver when it comes back.
        mHomeScreenActivity.iDevicesList = this;
        mHomeScreenActivity.invokeFetchRequest();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the detail screen: it no longer listens.
        sSelectedMacAddress = null;
    }

    @Override
    public void onFetchDeviceListener(List<AbstractDevice> devices) {
        mDevices = devices;
        // Null until onCreateView has run; the list is still kept in mDevices.
        if (mAdapter != null) {
            mAdapter.notifyDataSet(devices);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires each listed device to be a BatteryCharger.
        BatteryCharger charger = (BatteryCharger) mDevices.get(position);
        // Set before the detail screen starts, so updates that arrive while it opens are already
        // routed to it.
        sSelectedMacAddress = charger.getMacAddress();
        mHomeScreenActivity.onItemSelect(position);
        mHomeScreenActivity.setGoingToDetailScreen();
        Intent intent = new Intent(mHomeScreenActivity, DetailActivity.class);
        intent.putExtra(SELECTED_OBJECT, charger);
        intent.putExtra(DEVICE_ONLINE, charger.isOnlineAndMessagedRecently());
        // The MAC is also sent under a literal key that is not in IDataPassKey, so the detail
        // screen must read it by this same string.
        intent.putExtra("macAddress", charger.getMacAddress());
        startActivity(intent);
    }

    private void showRowInEditMode(int position) {
        // -1 means that no row is open.
        DeviceListAdapter.setInEditMode(position);
        // A new adapter on the list inflates the rows again, which slides the chosen one open.
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onSwipeLeft(View view, int position) {
        showRowInEditMode(position);
    }

    @Override
    public void onSwipeRight(View view, int position) {
        // A right swipe closes whichever row is open, whatever row it lands on.
        showRowInEditMode(-1);
    }

    @Override
    public void onSwipeTop() {
    }

    @Override
    public void onSwipeBottom() {
    }

    /**
     * The edit and delete actions of a row slid open.
     */
    public class ClickListener implements View.OnClickListener {

        private int mPosition;

        public ClickListener(int position) {
            mPosition = position;
        }

        /**
         * Lets one listener be pointed at another row instead of making a new listener.
         */
        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Closes the slid-open row before either action runs.
            showRowInEditMode(-1);
            if (v.getId() == R.id.edit) {
                BatteryCharger charger = (BatteryCharger) mDevices.get(mPosition);
                Bundle bundle = new Bundle();
                bundle.putBoolean(BUNDLE_KEY, true);
                bundle.putString(DEVICE_NAME, charger.getmChargerName());
                bundle.putString(DEVICE_ID, charger.getTLDeviceId());
                // The edit screen receives the MAC address under the code-name key.
                bundle.putString(DEVICE_CODE_NAME, charger.getMacAddress());
                bundle.putString(DEVICE_SERIAL_NUMBER, charger.getSerialNumber());
                AddChargerFragment fragment = new AddChargerFragment();
                fragment.setArguments(bundle);
                mHomeScreenActivity.switchToEditFragment(fragment);
            } else if (v.getId() == R.id.delete) {
                mAdapter.removeItem(mPosition);
            }
        }
    }
}
