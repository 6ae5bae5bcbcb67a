/*
 * Shows the live state of one battery charger: voltage, current, temperature, the clamp, AC and
 * signal indicators, a bar of charging stages, and a switch that starts or stops charging.
 * onCreate reads the charger and its online flag from the launching intent, binds the views and
 * draws everything through updateStatusFragment, which later refreshes reuse. Refreshes come from
 * onSelectedDeviceUpdated, registered on a HomeFragment, and from updateWhenMqttMessageArrives,
 * which redraws from whatever isForThisCharger last stored. onResume registers the activity with
 * DeviceManager and starts its periodic updates, and onPause undoes both. Flipping the switch sets
 * isUserInteracts and sends the command, and incoming updates are ignored until
 * updateWhenMqttMessageArrives clears that flag.
 */
package com.dorrovo.batterycharger;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvaro.smartcharger.R;
import com.dorrovo.batterycharger.callback.BatteryChargerErrorCallback;
import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.listener.DisplayRectTouchListener;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.BatteryChargerAttributes;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.parser.DeviceTypes;
import com.dorrovo.batterycharger.view.DetailChargerProgressBar;
import com.dorrovo.batterycharger.view.GraphProgress;
import com.dorrovo.batterycharger.view.ProgressView;
import com.dorrovo.batterycharger.view.TempratureStat;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click handler for every icon, as the HomeFragment update listener, and through
 * the constants of the implemented attribute and type interfaces.
 */
public class DetailActivity extends BaseFragmentActivity implements View.OnClickListener,
        HomeFragment.ISelectedDeviceUpdate, BatteryChargerAttributes, DeviceTypes {

    /**
     * Signal levels in dBm, checked from weakest upward in getSignalStrengthIndicatorDrawable: a
     * reading at or below a threshold gets that level's icon.
     */
    private static int RSSI_THRESHOLD_LEVEL_0 = -85;
    private static int RSSI_THRESHOLD_LEVEL_1 = -65;
    private static int RSSI_THRESHOLD_LEVEL_2 = -50;
    private static int RSSI_THRESHOLD_LEVEL_3 = -50;

    ImageView ivCharging_i_icon;
    ImageView ivBattery_i_icon;
    ImageView ivTemp_i_icon;
    ImageView ivClamp, ivConnection, ivOnline;
    ImageView mFirmwareUpgrade;

    TextView tvBattery_volt;
    TextView tvBattery_volt_value;
    TextView tvCharger_mode;
    TextView tvCharging_amps;
    TextView tvCharger_amp_value;
    TextView tvBattery_temp;
    TextView tvBattery_temp_value;
    /**
     * Log tag shared by every log call in this class except the one inside
     * updateWhenMqttMessageArrives.
     */
    private final String TAG = DetailActivity.class.getSimpleName();
    RelativeLayout mContainer;
    RelativeLayout mDialogContainer;
    RelativeLayout mLegendPopup;
    DisplayRectTouchListener mContainerTouchListener;
    Context mContext;
    private boolean synchronizedControl;
    /**
     * Raw charger-state values that setBatterySwitchError treats as clamp faults; they are checked
     * before the battery-connected flag.
     */
    private final int CONNECT_CLAMP_VALUE = 1;
    private final int REVERSED_CLAMP_VALUE = 2;
    /**
     * Inclusive limit: a reading of exactly 80 already counts as over temperature and turns red.
     */
    private final int TEMPERATURE_THRESHOLD = 80;
    DetailChargerProgressBar mDetailChargerProgressBar;
    private ImageView iv_charger_bolt;
    private String macAddress;
    private RelativeLayout mGraphContainer;
    private ImageView ivGraph_divider_auto_voltage;
    private ImageView ivGraph_divider_bulk_mode;
    private ImageView ivGraph_divider_monitoring;
    private ImageView ivGraph_divider_desulfation;
    private ImageView ivGraph_divider_soft_start;
    private ImageView ivGraph_divider_absorption;
    private ImageView ivGraph_divider_float_mode;
    private ImageView ivGraph_divider_maintain;
    private GraphProgress graphProgress;

    private TextView tvAuto_voltage_textview;
    private TextView tvSoft_start_textview;
    private TextView tvDesulfation_textview;
    private TextView tvBulk_mode_textview;
    private TextView tvAbsorption_textview;
    private TextView tvMonitoring_textview;
    private TextView tvFloat_mode_textview;
    private TextView tvMainitain_textview;
    private AlertDialog.Builder mShowDialog;

    private boolean isOnline;

    /**
     * Passed to setGraphView(int) in place of a real state while offline; if it equals none of the
     * entries in status, every stage label is hidden and the progress is set to 0.
     */
    private int GRAY_OUT_GRAPH = 13;

    private ProgressView mProgressDialog;
    /**
     * Recomputed by setBatterySwitchError on every redraw and handed to the progress bar, which
     * reports it back through onErrorCheck.
     */
    private BATTERY_SWITCH_ERROR mBatterySwitchError;
    TempratureStat mTempStat, mVoltageStat;
    private Handler mDownloadProgressHandler = new Handler();

    private TextView mTextViewDialogHeading, mTextViewDialogContent;
    private TempratureStat mDialogStat;

    // Current Status
    private int mPercentage;
    private int mStatus;
    private String mChargerTime;
    /**
     * Exists so this activity can register itself as its update listener in onCreate; it is not
     * used for anything else here.
     */
    HomeFragment fragment = new HomeFragment();
    long previousTime = System.currentTimeMillis();
    // Data BatteryCharger
    private BatteryCharger mBatteryCharger;
    private int mDialogType;
    private boolean isRequestMade;
    /**
     * True from the moment the user flips the switch until updateWhenMqttMessageArrives runs;
     * while set, onSelectedDeviceUpdated drops every update so the switch is not redrawn before
     * the command takes effect.
     */
    private boolean isUserInteracts;
    private boolean stopUIUpdate;
    /**
     * Created lazily by getFWUpdateStatusPeriodically and set back to null by stopFWUpdateStatus,
     * because a cancelled Timer cannot schedule new tasks.
     */
    private Timer mFirmwareUpdateTimer;
    private ProgressView mFWProgressDialog;

    /**
     * DisplayRectTouchListener needs the container and icon after they have been laid out, so it
     * is built here and not in onCreate.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // runs once after layout, then attaches the dialog touch listener
            mContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // Until this runs, mContainerTouchListener is null; setDialogText checks for that
            // because a refresh can arrive before the first layout pass.
            mContainerTouchListener = new DisplayRectTouchListener(mContext, mDialogContainer,
                    ivBattery_i_icon);
            mContainer.setOnTouchListener(mContainerTouchListener);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before customDilaog and initComponent, which look up views in
        // this layout.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.fragment_status_change_request);
        customDilaog();
        initComponent();
        mBatteryCharger = (BatteryCharger) getIntent().getSerializableExtra(
                HomeFragment.SELECTED_OBJECT);
        // isOnline has to be read before settingActionBar, whose firmware icon choice depends on
        // it, and before updateStatusFragment, whose helpers all branch on it.
        isOnline = getIntent().getBooleanExtra(HomeFragment.DEVICE_ONLINE, false);
        macAddress = getIntent().getStringExtra("macAddress");
        settingActionBar();
        fragment.setListener(this);
        // The first redraw uses the charger from the intent; it is dereferenced straight away, so
        // the extra must be present.
        updateStatusFragment(mBatteryCharger);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBatteryCharger.isUpgradeGoingOn()) {
        }
        // A null DeviceManager skips registration, and this screen then receives no periodic
        // updates.
        DeviceManager dm = DeviceManager.getInstance(getApplicationContext());
        if (dm != null) {
            dm.setDetailActivity(this);
            dm.connectToAwsAndSubscribeToTopicsForAllDevices();
            dm.startPeriodicUpdate();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the activity is unregistered first so no callback reaches it while
        // polling stops and the connection closes.
        DeviceManager dm = DeviceManager.getInstance(getApplicationContext());
        if (dm != null) {
            dm.clearDetailActivity();
            dm.stopPeriodicUpdate();
            dm.disconnectFromAWS();
        }
    }

    /**
     * Matches chargers by MAC address, ignoring case, so "AA:BB" and "aa:bb" count as the same
     * device. On a match it also replaces mBatteryCharger, which is what a later
     * updateWhenMqttMessageArrives redraws from. Returns false if either charger or either address
     * is null.
     */
    public boolean isForThisCharger(BatteryCharger charger) {
        if (this.mBatteryCharger != null && charger != null) {
            final String chargerMac = charger.getMacAddress();
            final String shownMac = this.mBatteryCharger.getMacAddress();
            if (chargerMac != null && shownMac != null) {
                if (chargerMac.equalsIgnoreCase(shownMac)) {
                    this.mBatteryCharger = charger;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only looks up the two containers and defers creation of the touch listener until after
     * layout.
     */
    private void customDilaog() {
        mContainer = (RelativeLayout) findViewById(R.id.mcontainer);
        mDialogContainer = (RelativeLayout) findViewById(R.id.dialog_container);
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Binds every view field and routes the icons' clicks to onClick. setDialog and setGraphView
     * must run here, because updateStatusFragment and setDialogStatus write to the views they
     * bind.
     */
    private void initComponent() {
        ivBattery_i_icon = (ImageView) findViewById(R.id.battery_i_icon);
        ivCharging_i_icon = (ImageView) findViewById(R.id.charging_i_icon);
        ivTemp_i_icon = (ImageView) findViewById(R.id.temp_i_icon);

        ivClamp = (ImageView) findViewById(R.id.clamp_status);
        ivConnection = (ImageView) findViewById(R.id.connection_status);
        ivOnline = (ImageView) findViewById(R.id.online_status);

        tvBattery_volt_value = (TextView) findViewById(R.id.battery_volt_value);
        tvCharger_amp_value = (TextView) findViewById(R.id.charger_amp_value);
        tvBattery_temp_value = (TextView) findViewById(R.id.battery_temp_value);

        mVoltageStat = (TempratureStat) findViewById(R.id.battery_status);
        mTempStat = (TempratureStat) findViewById(R.id.battery_temp_stat);

        iv_charger_bolt = (ImageView) findViewById(R.id.charger_bolt);
        mGraphContainer = (RelativeLayout) findViewById(R.id.graph_container);
        mDetailChargerProgressBar = (DetailChargerProgressBar) findViewById(R.id.custom);
        // Taps on the circular switch go to checkChangeListener, which sends the start or stop
        // command.
        mDetailChargerProgressBar.setCheckChangeListener(checkChangeListener);
        graphProgress = (GraphProgress) findViewById(R.id.graph_progress_bar);

        mGraphContainer.setOnClickListener(this);
        ivBattery_i_icon.setOnClickListener(this);
        ivCharging_i_icon.setOnClickListener(this);
        ivTemp_i_icon.setOnClickListener(this);

        ivClamp.setOnClickListener(this);
        ivConnection.setOnClickListener(this);
        ivOnline.setOnClickListener(this);
        mLegendPopup = (RelativeLayout) findViewById(R.id.popup_legend_container);

        setDialog();

        setGraphView();

        tvCharger_mode = (TextView) findViewById(R.id.charger_mode);
        tvCharger_mode.setTypeface(getTypeFace());
    }

    /**
     * Builds a new Typeface from the bundled font file on each call; a missing asset makes
     * createFromAsset throw.
     */
    public Typeface getTypeFace() {
        return Typeface.createFromAsset(getApplicationContext().getAssets(),
                "Eurostile-BolObl.otf");
    }

    private void setDialog() {
        mTextViewDialogHeading = (TextView) findViewById(R.id.dialog_heading);
        mTextViewDialogContent = (TextView) findViewById(R.id.dialog_content);
        mDialogStat = (TempratureStat) findViewById(R.id.dialog_status);
    }

    private void setGraphView() {

        // Each stage row is its own LinearLayout holding a label and a divider image, so the
        // children are looked up inside their row.
        LinearLayout avdDivider = (LinearLayout) findViewById(R.id.avd_divider);
        LinearLayout desulfationDivider = (LinearLayout) findViewById(R.id.desulfation_divider);
        LinearLayout softStartDivider = (LinearLayout) findViewById(R.id.soft_start_divider);
        LinearLayout bulkDivider = (LinearLayout) findViewById(R.id.bulk_divider);
        LinearLayout absorbtionDivider = (LinearLayout) findViewById(R.id.absorption_divider);
        LinearLayout monitoringDivider = (LinearLayout) findViewById(R.id.monitoring_divider);
        LinearLayout floatDivider = (LinearLayout) findViewById(R.id.float_divider);
        LinearLayout maintainDivider = (LinearLayout) findViewById(R.id.maintaining_divider);

        tvAuto_voltage_textview = (TextView) avdDivider
                .findViewById(R.id.auto_voltage_textview);
        tvDesulfation_textview = (TextView) desulfationDivider
                .findViewById(R.id.desulfation_textview);
        tvSoft_start_textview = (TextView) softStartDivider
                .findViewById(R.id.soft_start_textview);
        tvBulk_mode_textview = (TextView) bulkDivider.findViewById(R.id.bulk_mode_textview);
        tvAbsorption_textview = (TextView) absorbtionDivider
                .findViewById(R.id.absorption_textview);
        tvMonitoring_textview = (TextView) monitoringDivider
                .findViewById(R.id.monitoring_textview);
        tvFloat_mode_textview = (TextView) floatDivider.findViewById(R.id.float_mode_textview);
        tvMainitain_textview = (TextView) maintainDivider
                .findViewById(R.id.mainitain_textview);

        ivGraph_divider_desulfation = (ImageView) desulfationDivider
                .findViewById(R.id.graph_divider_desulfation);
        ivGraph_divider_auto_voltage = (ImageView) avdDivider
                .findViewById(R.id.graph_divider_auto_voltage);
        ivGraph_divider_soft_start = (ImageView) softStartDivider
                .findViewById(R.id.graph_divider_soft_start);
        ivGraph_divider_bulk_mode = (ImageView) bulkDivider
                .findViewById(R.id.graph_divider_bulk_mode);
        ivGraph_divider_absorption = (ImageView) absorbtionDivider
                .findViewById(R.id.graph_divider_absorption);
        ivGraph_divider_monitoring = (ImageView) monitoringDivider
                .findViewById(R.id.graph_divider_monitoring);
        ivGraph_divider_float_mode = (ImageView) floatDivider
                .findViewById(R.id.graph_divider_float_mode);
        ivGraph_divider_maintain = (ImageView) maintainDivider
                .findViewById(R.id.graph_divider_maintain);

    }

    /**
     * This may be called from a non-UI thread, so work is posted to the UI thread. It closes any
     * pending start/stop progress, ends the user's toggle and redraws from the current
     * mBatteryCharger.
     */
    public void updateWhenMqttMessageArrives() {
        runOnUiThread(new Runnable() {
            public void run() {
                Log.d("UI thread", "I am the UI thread");
                if (mProgressDialog != null)
                    mProgressDialog.closeDialog();
                // Clearing the flag lets onSelectedDeviceUpdated accept updates again.
                isUserInteracts = false;
                updateStatusFragment(mBatteryCharger);
            }
        });
    }

    /**
     * Single redraw path for all the widgets. It reads the charger's values but also the isOnline
     * field, so callers set isOnline before calling. Widget setters run first, then the switch,
     * the error state, the popup refresh and the stage graph.
     */
    private void updateStatusFragment(BatteryCharger charger) {
        mPercentage = charger.getmChargerPercentage();
        mChargerTime = String.valueOf(charger.getmChargerTime());
        mStatus = charger.getChargerState();
        setCurrentStatus(charger.getmChargerCurrent());
        setVoltageStatus(charger.getmBatteryVoltageType(), charger.getmBatteryVoltage());
        setTemperatureStatus(charger.getmChargeTemperature());
        setIsOnline(isOnline);
        setBatteryConnected(charger.isConnectedToBattery());
        setACConnected(charger.isConnectdToACPower());
        setFirmwareUpgrade(charger.isUpgradeAvailable());
        // With no charging state the countdown reads 00:00, whatever time the charger reported.
        if (mChargerTime == null || mStatus == BatteryCharger.CHRG_STATE_NONE) {
            mChargerTime = "0";
        }

        // The switch shows as on only when the device is online and its state is one of the eight
        // stages in status; any other state, such as a clamp fault, shows as stopped.
        if (isOnline) {
            if (isChargingMode(charger.getChargerState())) {
                mDetailChargerProgressBar.setSwitchStatus(true);
                mDetailChargerProgressBar
                        .setStatus(getString(R.string.charging_progress_circle));
            } else {
                mDetailChargerProgressBar.setSwitchStatus(false);
                mDetailChargerProgressBar
                        .setStatus(getString(R.string.stopped_charging_progress_circle));
            }
        } else {
            mDetailChargerProgressBar.setSwitchStatus(false);
            mDetailChargerProgressBar.setStatus(getString(R.string.offline));
        }

        mDetailChargerProgressBar.setPercentage(mPercentage);
        // The time is in minutes; see getTimeRemaining for the HH:MM conversion.
        mDetailChargerProgressBar.setTime(getTimeRemaining(mChargerTime));
        mDetailChargerProgressBar.setOnline(isOnline);
        // The error must be computed before setError and redraw so the progress bar draws the
        // current state.
        setBatterySwitchError(isOnline, charger.getChargerState(), charger.isConnectedToBattery());
        mDetailChargerProgressBar.setError(mBatterySwitchError);
        mDetailChargerProgressBar.redraw();
        setDialogText(charger);
        if (isOnline) {
            // Online, the stage matching the state is highlighted; offline, the greyed-out value
            // is used instead.
            setGraphView(charger.getChargerState());
        } else {
            setGraphView(GRAY_OUT_GRAPH);
        }
    }

    /**
     * Checks run in priority order: offline first, then the two clamp-fault states, then the
     * battery link. For example, online with state 2 gives REVERSE_CLAMP even when
     * connectedToBattery is false.
     */
    private void setBatterySwitchError(boolean isOnline, int chargerState, boolean connectedToBattery) {
        if (!isOnline) {
            mBatterySwitchError = BATTERY_SWITCH_ERROR.OFFLINE;
        } else if (chargerState == CONNECT_CLAMP_VALUE) {
            mBatterySwitchError = BATTERY_SWITCH_ERROR.CONNECT_CLAMPS;
        } else if (chargerState == REVERSED_CLAMP_VALUE) {
            mBatterySwitchError = BATTERY_SWITCH_ERROR.REVERSE_CLAMP;
        } else if (!connectedToBattery) {
            mBatterySwitchError = BATTERY_SWITCH_ERROR.BATTERY_NOT_CONNECTED;
        } else {
            mBatterySwitchError = BATTERY_SWITCH_ERROR.ONLINE;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        DeviceManager.getInstance(getApplicationContext());
    }

    /**
     * The charger argument is not read. If the info popup is open, showDialog is called again so
     * it shows the refreshed values.
     */
    private void setDialogText(BatteryCharger charger) {

        if (mContainerTouchListener != null) {
            if (mContainerTouchListener.isShowing()) {
                mContainerTouchListener.showDialog();
            }
        }
    }

    /**
     * A null voltage counts as 0, so the colour check treats it as below any minimum. A
     * non-numeric string makes Float.parseFloat throw.
     */
    private void setVoltageStatus(String batteryVoltageType, String batteryVoltage) {

        float voltage = batteryVoltage != null ? Float.parseFloat(batteryVoltage) : 0;
        if (isOnline) {
            VisibleView(tvBattery_volt_value);
            VisibleView(mVoltageStat);
            tvBattery_volt_value.setText(getString(R.string.battery_volt_value, batteryVoltage));
            // The voltage type string acts as the minimum voltage; see getVoltageStatusColor.
            mVoltageStat.setColor(getVoltageStatusColor(batteryVoltageType, voltage));
            mVoltageStat.invalidate();
        } else {
            inVisibleView(tvBattery_volt_value);
            inVisibleView(mVoltageStat);
        }
    }

    /**
     * The current string is shown as received, formatted only by the string resource; offline
     * hides both the value and the bolt icon.
     */
    private void setCurrentStatus(String current) {
        if (isOnline) {
            VisibleView(tvCharger_amp_value);
            VisibleView(iv_charger_bolt);
            tvCharger_amp_value.setText(getString(R.string.battery_current_value, current));
        } else {
            inVisibleView(tvCharger_amp_value);
            inVisibleView(iv_charger_bolt);
        }
    }

    /**
     * Offline hides the temperature views instead of colouring them; see getTemperatureStatus for
     * the grey variant used by the popup.
     */
    private void setTemperatureStatus(int temperature) {
        if (isOnline) {
            VisibleView(mTempStat);
            VisibleView(tvBattery_temp_value);
            if (temperature >= TEMPERATURE_THRESHOLD) {
                mTempStat.setColor(getResources().getColor(R.color.red));
                mTempStat.invalidate();
                tvBattery_temp_value.setText(getString(R.string.over_temperature));
            } else {
                mTempStat.setColor(getResources().getColor(R.color.green));
                mTempStat.invalidate();
                tvBattery_temp_value.setText(getString(R.string.normal_temperature));
            }
        } else {
            inVisibleView(mTempStat);
            inVisibleView(tvBattery_temp_value);
        }
    }

    /**
     * Text only, with no online check; used by the temperature popup.
     */
    private String getTemperatureString(int temperature) {
        if (temperature >= TEMPERATURE_THRESHOLD) {

            return getString(R.string.over_temperature);
        } else {

            return getString(R.string.normal_temperature);
        }
    }

    /**
     * Same threshold as setTemperatureStatus, but offline returns grey so the popup indicator
     * still shows a colour.
     */
    private int getTemperatureStatus(int temperature) {
        if (isOnline) {
            if (temperature >= TEMPERATURE_THRESHOLD) {
                return getResources().getColor(R.color.red);
            } else {
                return getResources().getColor(R.color.green);
            }
        } else {
            return getResources().getColor(R.color.grey);
        }
    }

    /**
     * Stage order matches the left-to-right layout: index i pairs with the i-th divider, label and
     * entry of the graph_progress_value resource array.
     */
    int status[] = {BatteryCharger.CHRG_STATE_AUOT_VOLTAGE_DETECTION,
            BatteryCharger.CHRG_STATE_DESULPHATION, BatteryCharger.CHRG_STATE_SOFT_START,
            BatteryCharger.CHRG_STATE_BULK_MODE, BatteryCharger.CHRG_STATE_ABSORPTION,
            BatteryCharger.CHRG_STATE_MONITORING, BatteryCharger.CHRG_STATE_FLOAT_TIME,
            BatteryCharger.CHRG_STATE_MAINTAIN};

    /**
     * Linear scan of the eight stage states; any other value means not charging.
     */
    private boolean isChargingMode(int chargerState) {
        for (int stat : status) {
            if (chargerState == stat) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets every divider to the plain image, then highlights only the matching stage. For
     * example, the bulk-mode state sits at index 3, so label 3 becomes visible with a glow,
     * divider 3 switches to the selector image and the bar gets graphProgressValue[3]. The
     * resource array needs at least eight entries.
     */
    private void setGraphView(int chargerState) {

        ImageView mGraphDividerArray[] = new ImageView[]{ivGraph_divider_auto_voltage,
                ivGraph_divider_desulfation, ivGraph_divider_soft_start, ivGraph_divider_bulk_mode, ivGraph_divider_absorption,
                ivGraph_divider_monitoring, ivGraph_divider_float_mode, ivGraph_divider_maintain};

        TextView mTextViewArray[] = new TextView[]{tvAuto_voltage_textview,
                tvDesulfation_textview, tvSoft_start_textview, tvBulk_mode_textview, tvAbsorption_textview,
                tvMonitoring_textview, tvFloat_mode_textview, tvMainitain_textview};

        for (int i = 0; i < status.length; i++) {
            mGraphDividerArray[i].setImageDrawable(getResources().getDrawable(
                    R.drawable.graph_divider));
        }

        int graphProgressValue[] = getResources().getIntArray(R.array.graph_progress_value);

        int pos = -1;
        for (int i = 0; i < status.length; i++) {
            if (status[i] == chargerState) {
                // The active label gets a white glow with a radius of 10.
                mTextViewArray[i].setShadowLayer(10, 0, 0, Color.WHITE);
                graphProgress.setProgress(graphProgressValue[i]);
                mTextViewArray[i].setVisibility(View.VISIBLE);
                mGraphDividerArray[i].setImageDrawable(getResources().getDrawable(
                        R.drawable.graph_selector_black));
                pos = i;
            } else {
                mTextViewArray[i].setVisibility(View.INVISIBLE);
            }
        }
        // No stage matched, for example while offline, so the bar is emptied and every label is
        // left hidden.
        if (pos == -1) {
            graphProgress.setProgress(0);
        }

    }

    /**
     * Minutes become HH:MM: 135 gives 135 / 60 = 2 and 135 % 60 = 15, so "02:15". Hours are not
     * capped, so 6000 gives "100:00". A non-numeric string makes Integer.parseInt throw.
     */
    private String getTimeRemaining(String chargerTime) {
        int time = Integer.parseInt(chargerTime);
        int hour = time / 60;
        int minute = time % 60;

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return (String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
    }

    /**
     * The parameter shadows the field. The same icon is also copied into the legend popup, whose
     * views findViewById may not find, hence the null checks.
     */
    public void setIsOnline(boolean isOnline) {

        if (isOnline) {
            ivOnline.setImageDrawable(getSignalStrengthIndicatorDrawable());
            ImageView liveImage = (ImageView) findViewById(R.id.signal_strength_live_image);
            if (liveImage != null) {
                liveImage.setImageDrawable(getSignalStrengthIndicatorDrawable());
            }
            TextView textView = (TextView) findViewById(R.id.signal_strength_textView);
            if (textView != null) {
                final int rssi = mBatteryCharger.getmRssi();

                // The sign is dropped for display: -72 dBm shows as "72 dBm".
                textView.setText("Signal Strength - " + Math.abs(rssi) + " dBm");
            }

        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.device_online_off);
            ivOnline.setImageDrawable(drawable);
            ImageView liveImage = (ImageView) findViewById(R.id.signal_strength_live_image);
            if (liveImage != null) {
                liveImage.setImageDrawable(drawable);
            }
            TextView textView = (TextView) findViewById(R.id.signal_strength_textView);
            if (textView != null) {
                textView.setText("Signal Strength");
            }
        }

    }

    /**
     * Every branch replaces the initial drawable. For example, -90 gives level 0, -70 gives level
     * 1, -50 gives level 2 and -49 falls to level 3.
     */
    private Drawable getSignalStrengthIndicatorDrawable() {
        Drawable drawable = getResources().getDrawable(R.drawable.device_online_off);
        final int rssi = mBatteryCharger.getmRssi();

        if (rssi <= RSSI_THRESHOLD_LEVEL_0) {
            drawable = getResources().getDrawable(R.drawable.rssi_level_0);
        } else if (rssi <= RSSI_THRESHOLD_LEVEL_1) {
            drawable = getResources().getDrawable(R.drawable.rssi_level_1);
        } else if (rssi <= RSSI_THRESHOLD_LEVEL_2) {
            drawable = getResources().getDrawable(R.drawable.rssi_level_2);
        } else if (rssi <= RSSI_THRESHOLD_LEVEL_3) {
            drawable = getResources().getDrawable(R.drawable.rssi_level_3);
        } else {
            drawable = getResources().getDrawable(R.drawable.rssi_level_3);
        }

        return drawable;
    }

    /**
     * Offline always shows the off image, whatever the battery flag says. The same drawable is
     * mirrored into the legend popup if that view exists.
     */
    private void setBatteryConnected(boolean isConnected) {
        Drawable drawable;
        if (isOnline) {
            if (isConnected) {
                drawable = getResources().getDrawable(R.drawable.clamp_reverse_on);
            } else {
                drawable = getResources().getDrawable(R.drawable.clamp_reverse_off);
            }
        } else {
            drawable = getResources().getDrawable(R.drawable.clamp_reverse_off);
        }
        ivClamp.setImageDrawable(drawable);
        ImageView liveImage = (ImageView) findViewById(R.id.clamps_live_image);
        if (liveImage != null) {
            liveImage.setImageDrawable(drawable);
        }
    }

    /**
     * Same pattern as setBatteryConnected: offline forces the off image, and the legend copy is
     * updated when present.
     */
    private void setACConnected(boolean isConnected) {
        Drawable drawable;
        if (isOnline) {
            if (isConnected) {
                drawable = getResources().getDrawable(R.drawable.connected_ac_on);
            } else {
                drawable = getResources().getDrawable(R.drawable.connected_ac_off);
            }
        } else {
            drawable = getResources().getDrawable(R.drawable.connected_ac_off);
        }
        ivConnection.setImageDrawable(drawable);
        ImageView liveImage = (ImageView) findViewById(R.id.plug_live_image);
        if (liveImage != null) {
            liveImage.setImageDrawable(drawable);
        }
    }

    /**
     * Despite the parameter names, the first argument is the battery's voltage type, read as a
     * minimum, and the second is the measured voltage. Null or "UNKNOWN" gives grey before any
     * parsing. Otherwise, online with type "12.0" and a reading of 11.8 gives red, and 12.0 or
     * more gives green.
     */
    private int getVoltageStatusColor(String minVoltage, float maxVoltage) {
        if (minVoltage == null || minVoltage.contains("UNKNOWN")) {
            return getResources().getColor(R.color.grey);
        } else {
            float minVolt = Float.parseFloat(minVoltage);
            if (isOnline) {
                if (maxVoltage >= minVolt) {
                    return getResources().getColor(R.color.green);
                } else {
                    return getResources().getColor(R.color.red);
                }
            } else {
                return getResources().getColor(R.color.grey);
            }
        }
    }

    /**
     * Synchronized on the activity; a true check starts charging and false stops it.
     */
    private synchronized void controlDevice(boolean isChecked) {
        if (isChecked) {
            startDevice();
        } else {
            stopDevice();
        }
    }

    /**
     * The progress dialog stays up until a later update closes it through
     * updateWhenMqttMessageArrives or closeDownloadProgressBar.
     */
    private void stopDevice() {
        mProgressDialog = new ProgressView(this, getString(R.string.stop_charging_text));
        mProgressDialog.show();
        mBatteryCharger.turnChargingOnOff(DeviceManager.getInstance(mContext), false);
    }

    /**
     * Each call replaces mProgressDialog, so only the latest dialog can be closed by those update
     * paths.
     */
    private void startDevice() {
        mProgressDialog = new ProgressView(this, getString(R.string.start_charging_text));
        mProgressDialog.show();
        mBatteryCharger.turnChargingOnOff(DeviceManager.getInstance(mContext), true);
    }

    /**
     * Replaces the action bar with a custom view holding a home button and the firmware icon; both
     * click through to onClick. The firmware icon starts hidden and only enableUpgradeOption shows
     * it.
     */
    private void settingActionBar() {
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setHomeButtonEnabled(false);
        Drawable title_background_image = getResources().getDrawable(R.drawable.title_background_modified);
        getActionBar().setBackgroundDrawable(title_background_image);
        View view = View.inflate(mContext, R.layout.activity_detail_title, null);
        ImageView imageViewHome = (ImageView) view.findViewById(R.id.imageViewHome);
        mFirmwareUpgrade = (ImageView) view.findViewById(R.id.imageViewSetting);
        mFirmwareUpgrade.setImageDrawable(getResources().getDrawable(setFWUpgradeIcon()));
        imageViewHome.setOnClickListener(this);
        mFirmwareUpgrade.setOnClickListener(this);
        getActionBar().setCustomView(view);
        mFirmwareUpgrade.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns a drawable resource id and changes no state: the active icon when online, the normal
     * one otherwise.
     */
    private int setFWUpgradeIcon() {
        if (isOnline) {
            return R.drawable.ic_fw_upgrade;
        } else {
            return R.drawable.ic_fw_upgrade_normal;
        }
    }

    private void setFirmwareUpgrade(boolean isUpgradeAvailable) {
    }

    /**
     * Re-picks the icon for the current online state before showing it.
     */
    private void enableUpgradeOption() {
        if (mFirmwareUpgrade != null) {
            mFirmwareUpgrade.setImageDrawable(getResources().getDrawable(setFWUpgradeIcon()));
        }
        mFirmwareUpgrade.setVisibility(View.VISIBLE);
    }

    private void disableUpgradeOption() {
        mFirmwareUpgrade.setVisibility(View.INVISIBLE);
    }

    /**
     * One handler for every registered view. While the info popup or the legend is open, any tap
     * only closes it, so opening another item takes a second tap. mDialogType is recorded even
     * then.
     */
    @Override
    public void onClick(View view) {
        mDialogType = view.getId();
        if (mContainerTouchListener.isShowing()) {
            mContainerTouchListener.dismissDialog();
            mLegendPopup.setVisibility(View.INVISIBLE);
        } else {
            if (mLegendPopup.getVisibility() == View.VISIBLE) {
                mLegendPopup.setVisibility(View.INVISIBLE);
                mContainer.setOnClickListener(null);
            } else {
                setDialogStatus(mDialogType);
            }
        }
    }

    /**
     * Dispatches on the tapped view's id: home closes the screen, the setting icon starts the
     * firmware flow, the three info icons open the shared popup next to themselves, and the status
     * icons toggle the legend.
     */
    private void setDialogStatus(int type) {
        if (type == R.id.imageViewHome) {
            finish();

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } else if (type == R.id.imageViewSetting) {
            if (isOnline) {
                // The error callback's dialog is turned off before the confirmation dialog
                // appears.
                BatteryChargerErrorCallback.createErrorCallback(this).setDialogVisible(false);
                // Show Confirmation Dialog
                confirmationForDownload();
            } else {
                showToast(getString(R.string.devcie_offline));
            }
        } else if (type == R.id.battery_i_icon) {
            int location[] = new int[2];
            ivBattery_i_icon.getLocationOnScreen(location);
            // Screen coordinates are converted to dp before they are passed to positionDialog.
            float x = convertPixelsToDp(location[0]);
            float y = convertPixelsToDp(location[1]);
            String voltage = "";
            if (isOnline) {
                voltage = mBatteryCharger.getmBatteryVoltage();
                mDialogStat.setVisibility(View.VISIBLE);
            }
            mTextViewDialogHeading.setText(getString(R.string.dialog_heading_voltage, voltage));
            mTextViewDialogContent.setText(getString(R.string.dialog_content_voltage));
            // Any exception from parsing the voltage or picking the colour is ignored, and the
            // indicator keeps its previous colour.
            try {
                mDialogStat.setColor(getVoltageStatusColor(
                        mBatteryCharger.getmBatteryVoltageType(),
                        Float.parseFloat(mBatteryCharger.getmBatteryVoltage())));
            } catch (Exception e) {
            }
            mDialogStat.invalidate();
            // The voltage popup is shifted right by half its x: an icon at x = 100 places it at
            // 150. The other popups use x unchanged.
            mContainerTouchListener.positionDialog(x + (x / 2),
                    y - (y / GetValuefromResources(R.dimen.dialog_y_posisition)));
        } else if (type == R.id.charging_i_icon) {
            int location[] = new int[2];
            ivCharging_i_icon.getLocationOnScreen(location);
            float x = convertPixelsToDp(location[0]);
            float y = convertPixelsToDp(location[1]);
            String current = "";
            if (isOnline) {
                current = mBatteryCharger.getmChargerCurrent();
            }
            mTextViewDialogHeading.setText(getString(R.string.dialog_heading_current, current));
            mTextViewDialogContent.setText(getString(R.string.dialog_content_current));
            // The current popup has no colour indicator, so the shared status view is removed from
            // its layout.
            mDialogStat.setVisibility(View.GONE);
            mContainerTouchListener.positionDialog(x,
                    y - (y / GetValuefromResources(R.dimen.dialog_y_posisition)));
        } else if (type == R.id.temp_i_icon) {
            int location[] = new int[2];
            ivTemp_i_icon.getLocationOnScreen(location);
            float x = convertPixelsToDp(location[0]);
            float y = convertPixelsToDp(location[1]);
            String temp = "";
            if (isOnline) {
                temp = getTemperatureString(mBatteryCharger.getmChargeTemperature());
                mDialogStat.setVisibility(View.VISIBLE);
            }
            mTextViewDialogHeading.setText(getString(R.string.dialog_heading_temp, temp));
            mTextViewDialogContent.setText(getString(R.string.dialog_content_temp));
            // Unlike the text, the colour is set even offline, where getTemperatureStatus returns
            // grey.
            mDialogStat.setColor(getTemperatureStatus(mBatteryCharger.getmChargeTemperature()));
            mDialogStat.invalidate();
            mContainerTouchListener.positionDialog(x,
                    y - (y / GetValuefromResources(R.dimen.dialog_y_posisition)));

        } else if (type == R.id.online_status || type == R.id.clamp_status
                || type == R.id.connection_status) {
            // Before the legend is shown, its live images are refreshed through the same setters
            // the main icons use.
            if (mLegendPopup.getVisibility() == View.INVISIBLE) {
                mDialogStat.setVisibility(View.INVISIBLE);
                mLegendPopup.setVisibility(View.VISIBLE);
                if (mBatteryCharger != null) {
                    setBatteryConnected(mBatteryCharger.isConnectedToBattery());
                    setACConnected(mBatteryCharger.isConnectdToACPower());
                }
                setIsOnline(isOnline);
                mLegendPopup.bringToFront();
            } else {
                mLegendPopup.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * A null charger closes the screen. From the user's toggle of charging until the next update
     * ends it (isUserInteracts), incoming updates are ignored. An update for a different MAC
     * closes the screen instead of showing another charger.
     */
    @Override
    public void onSelectedDeviceUpdated(BatteryCharger charger) {
        if (charger == null) {
            finish();
            return;
        }

        Log.i(TAG, "Battery Temp : " + charger.getmChargerStop() + " " + macAddress + " " + charger.getMacAddress());
        closeDownloadProgressBar();
        Log.d(TAG, charger.isUpgradeAvailable() + " " + charger.isUpgradeGoingOn());
        // Marks the switch as receiving periodic data before the checks below, so it is set even
        // for updates that are then ignored.
        mDetailChargerProgressBar.setCheckPeriodicUpdate(true);
        if (!isUserInteracts) {
            // macAddress comes from the intent extra "macAddress", not from the serialized
            // charger.
            if (macAddress.equalsIgnoreCase(charger.getMacAddress())) {
                this.mBatteryCharger = charger;
                // isOnline is taken from the update before the redraw, because
                // updateStatusFragment's helpers read the field.
                this.isOnline = charger.isOnline();
                updateStatusFragment(charger);
                // once no upgrade is running, close any open progress dialogs
                if (!mBatteryCharger.isUpgradeGoingOn()) {
                    closeDownloadProgressBar();
                    if (mFWProgressDialog != null) {
                        mFWProgressDialog.cancel();
                        mFWProgressDialog = null;
                        charger.isUpgradeAvailable();
                    }
                }
            } else {
                finish();
            }
        }

    }

    /**
     * Closes the start/stop or firmware-init progress; safe to call when none is open.
     */
    private void closeDownloadProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.closeDialog();
        }
    }

    // //////////FIRMWARE UPGRADE/////////////

    /**
     * Confirmation dialog before download
     */
    private void confirmationForDownload() {
        // Not cancelable, so the user must choose. Confirming only opens a progress dialog stored
        // in mProgressDialog, which the next update closes.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.confrimation_download_meassage));
        alertDialog.setPositiveButton(getString(R.string.download_positive_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Show Progress for firmware upgrade
                        mProgressDialog = new ProgressView(mContext,
                                getString(R.string.init_firmware_upgrade));
                        mProgressDialog.show();
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.download_neagtive_button),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    // Methods for performing firmware Update
    private void showFWUpgradeProgressDialog() {
        // One firmware progress dialog is reused across calls and created only the first time.
        if (mFWProgressDialog == null) {
            mFWProgressDialog = new ProgressView(mContext, getString(R.string.download));
        }
        mFWProgressDialog.show();

    }

    /**
     * Closes the dialog but keeps the reference; onSelectedDeviceUpdated clears it once no upgrade
     * is running.
     */
    private void stopFWUpgradeProgressDialog() {
        if (mFWProgressDialog != null) {
            mFWProgressDialog.dismiss();
            mFWProgressDialog.closeDialog();
        }
    }

    /**
     * Polls once a second with no initial delay on the Timer's own thread, not the UI thread. Each
     * call adds another task to the shared timer.
     */
    private void getFWUpdateStatusPeriodically(final int updateID) {
        if (mFirmwareUpdateTimer == null) {
            mFirmwareUpdateTimer = new Timer();
        }
        mFirmwareUpdateTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Log.d(TAG, updateID + " " + isRequestMade());
                isRequestMade();
            }
        }, 0, 1 * 1000);
    }

    /**
     * Cancelling and purging stops all scheduled polls; setting the timer to null makes the next
     * poll request build a new Timer.
     */
    public void stopFWUpdateStatus() {
        if (mFirmwareUpdateTimer != null) {
            mFirmwareUpdateTimer.cancel();
            mFirmwareUpdateTimer.purge();
            mFirmwareUpdateTimer = null;
        }
    }

    private void showFirmwareUpdateFailureDialog() {
    }

    /**
     * A fresh TextView is built on each call, but the builder is made once and reused, with
     * setView swapping the message. Text size is given in pixels from the dimension resource. OK
     * also stops the firmware status polling.
     */
    private void showDialog(String message) {
        TextView tv = new TextView(this);
        tv.setText(message);
        int padding = (int) getResources().getDimension(R.dimen.padding_text);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialog_message_text_size));
        if (mShowDialog == null) {
            mShowDialog = new AlertDialog.Builder(this);
            mShowDialog.setCancelable(false);
            mShowDialog.setView(tv);
            mShowDialog.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            stopFWUpdateStatus();
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    });
            mShowDialog.show();
        } else {
            mShowDialog.setView(tv);
            mShowDialog.show();
        }
    }

    /**
     * Read by the firmware polling task on the timer thread.
     */
    public boolean isRequestMade() {
        return isRequestMade;
    }

    public boolean isStopUIUpdate() {
        return stopUIUpdate;
    }

    /**
     * Switch error states shared with DetailChargerProgressBar; each constant carries a numeric
     * id.
     */
    public enum BATTERY_SWITCH_ERROR {
        OFFLINE(0),
        CONNECT_CLAMPS(1),
        REVERSE_CLAMP(2),
        ONLINE(3),
        BATTERY_NOT_CONNECTED(4);
        int id;

        BATTERY_SWITCH_ERROR(int i) {
            id = i;
        }

        /**
         * Linear lookup by id: fromId(2) returns REVERSE_CLAMP, and an id outside 0 to 4 throws
         * IllegalArgumentException.
         */
        public static BATTERY_SWITCH_ERROR fromId(int id) {
            for (BATTERY_SWITCH_ERROR type : values()) {
                if (type.id == id) return type;
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Receives switch events from the progress bar. Error reports become toasts, and real toggles
     * send the charging command.
     */
    private DetailChargerProgressBar.ICheckChangeListener checkChangeListener = new DetailChargerProgressBar.ICheckChangeListener() {

        @Override
        public void onErrorCheck(BATTERY_SWITCH_ERROR error) {

            // A missing battery and a missing clamp share one message; ONLINE has no case, so it
            // shows nothing.
            switch (error) {
                case CONNECT_CLAMPS:
                case BATTERY_NOT_CONNECTED:
                    showToast(getString(R.string.connect_clamps));
                    break;
                case REVERSE_CLAMP:
                    showToast(getString(R.string.reversed_clamps));
                    break;
                case OFFLINE:
                    showToast(getString(R.string.devcie_offline));
                    break;
            }

        }

        @Override
        public void onCheckChange(boolean isChecked, boolean isAnimStop) {
            synchronizedControl = true;
            // Set before the command goes out, so updates that arrive meanwhile are dropped until
            // updateWhenMqttMessageArrives clears the flag.
            isUserInteracts = true;
            controlDevice(isChecked);
        }
    };
}
