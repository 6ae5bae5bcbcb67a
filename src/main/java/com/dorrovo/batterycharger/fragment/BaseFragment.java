package com.dorrovo.batterycharger.fragment;

import android.support.v4.app.Fragment;

import com.dorrovo.batterycharger.IDataPassKey;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;

/**
 * Common base for the app's fragments. The hooks below do nothing by default; subclasses override
 * the ones they need.
 */
public class BaseFragment extends Fragment implements
        BatteryChargerAttributes, IDataPassKey {

    /**
     * Inheriting fragments should override this method if they
     * do not want to start the fetching operation.
     */
    protected boolean CanFetchDevices() {
        // By default a fragment does not start fetching devices.
        return (false);
    }

    /**
     * Inheriting fragments should override this method if they
     * want to disable the Fetching Operations.
     * */
    protected void DisableFetchingDevices() {

    }

    /**
     * Inheriting fragments should override this method if they
     * want to enable the Fetching Operations.
     * */
    protected void EnableFetchingDevices() {

    }

    /**
     * Inheriting fragments should override this method if they
     * want to start the Periodic Update Operation.
     */
    protected void StartPeriodicUpdate() {

    }

    /**
     * Inheriting fragments should override this method if they
     * want to stop the Periodic Update Operation.
     */
    protected void StopPeriodicUpdate() {

    }
}
