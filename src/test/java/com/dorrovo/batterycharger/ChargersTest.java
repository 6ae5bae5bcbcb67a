package com.dorrovo.batterycharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.view.DetailChargerProgressBar;
import com.dorrovo.batterycharger.view.ProgressView;
import com.dorrovo.stubs.CloudServer;
import com.dorrovo.stubs.SimulatedCharger;
import com.valvaro.smartcharger.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * The charger jobs: the list, one charger's live status, charging on and off, on a phone's screen
 * with text drawn at its real size.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargersTest extends AppTestBase {

    /**
     * Set by openHome and read by openDetail to follow the item click to the next activity.
     */
    private ActivityController<HomeScreenActivity> home;

    /**
     * Adds one account, registers each serial under the name "Charger " plus the serial, signs in,
     * and sets up the home screen. With no serials the account has no chargers. Returns the
     * charger list.
     */
    private ListView openHome(String... serials) throws Exception {
        CloudServer.Account account = standIns.cloud.addAccount("owner@example.com", "secret1", true);
        for (String serial : serials) {
            standIns.cloud.registerCharger(account, serial, "Charger " + serial);
        }
        signIn("owner@example.com", "secret1");
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        return home.get().findViewById(R.id.charger_list);
    }

    /**
     * Builds a fresh row view for the position with no view to reuse, and flattens its texts. The
     * assertions below expect those texts joined by '|'.
     */
    private static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void homeListsEachChargerWithItsLiveState() throws Exception {
        // The simulated states are set before the list opens, so the first status fetch already
        // sees one charger charging and one not answering.
        standIns.chargers.state("A1B2C3D4E502").charging = true;
        standIns.chargers.state("A1B2C3D4E503").answering = false;
        ListView list = openHome("SN100001", "SN100002", "SN100003");
        // Waits for all three rows and for the first two statuses. The offline third row is
        // checked only after that.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3
                && row(list, 0).contains("STOPPED") && row(list, 1).contains("CHARGING")));
        assertTrue(row(list, 0).contains("Charger SN100001|SN100001|"));
        assertTrue(row(list, 2).contains("OFFLINE"));
    }

    @Test
    public void homeWithoutChargersIsEmpty() throws Exception {
        ListView list = openHome();
        // Waits for the loading dialog to close. The latest dialog still being the ProgressView
        // shows that no error dialog came after it.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressView);
    }

    @Test
    public void anUnreachableDeviceCloudShowsCannotConnect() throws Exception {
        // Points the device cloud at a loopback port that the test expects to refuse connections,
        // so loading fails.
        System.setProperty("smartcharger.devicecloud.url", "http://127.0.0.1:9/production");
        openHome();
        // The latest dialog stops being the ProgressView only once another dialog, the connection
        // error, has been shown.
        assertTrue(waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressView)));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Cannot connect to server."));
    }

    /**
     * Expects exactly one row. It clicks that row and returns the DetailActivity that the click
     * starts from the home screen.
     */
    private ActivityController<DetailActivity> openDetail(ListView list) throws Exception {
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return startNext(home, DetailActivity.class);
    }

    private static String volts(DetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.battery_volt_value)).getText().toString();
    }

    @Test
    public void detailFollowsTheChargerAndTurnsOfflineWhenItFallsSilent() throws Exception {
        ListView list = openHome("SN100001");
        DetailActivity detail = openDetail(list).get();
        DetailChargerProgressBar ring = detail.findViewById(R.id.custom);
        // The first status must arrive, 12.6 V and STOPPED, before the drawn ring and the starting
        // percentage are checked.
        assertTrue(waitFor(() -> "12.6 V".equals(volts(detail)) && "STOPPED".equals(ring.getStatus())));
        // The ring shows from its first layout on: its white disc is drawn.
        assertEquals(Color.WHITE, drawn(ring).getPixel(ring.getWidth() / 8, ring.getHeight() / 2));
        // The percentage before charging starts is the baseline that the next wait must see
        // exceeded.
        int before = ring.getPercentage();

        // Turning charging on at the simulator should reach the ring as CHARGING with a higher
        // percentage and a 2.0 A current.
        standIns.chargers.state("A1B2C3D4E501").charging = true;
        assertTrue(waitFor(() -> "CHARGING".equals(ring.getStatus()) && ring.getPercentage() > before));
        assertEquals("2.0 A", ((TextView) detail.findViewById(R.id.charger_amp_value)).getText().toString());

        assertTrue(fallSilent(ring).getChargerStateString().equals("OFFLINE"));
    }

    /**
     * The only charger stops answering and its last message is 31 s old; waits for the ring to
     * show it offline.
     */
    private BatteryCharger fallSilent(DetailChargerProgressBar ring) throws Exception {
        // Once the charger stops answering, no new message can refresh the backdated time set
        // below.
        standIns.chargers.state("A1B2C3D4E501").answering = false;
        // openHome registered only one charger here, so it is the first device of its class.
        BatteryCharger charger = (BatteryCharger) DeviceManager.getInstance(app()).getDevicesListForClass(BatteryCharger.class).get(0);
        // The private last-message time is set to 31 000 ms ago. The test expects that age to make
        // the charger count as offline.
        Field last = BatteryCharger.class.getDeclaredField("lastMessageReceived");
        last.setAccessible(true);
        last.set(charger, new Date(System.currentTimeMillis() - 31000));
        assertTrue(waitFor(() -> "OFFLINE".equals(ring.getStatus())));
        return charger;
    }

    /**
     * A swipe to the right across the detail screen's switch where it shows on the screen, as a
     * finger makes it.
     */
    private static void swipeSwitch(DetailActivity detail) throws Exception {
        DetailChargerProgressBar ring = detail.findViewById(R.id.custom);
        // Draws the ring once before its private layout fields are read, so they hold the values
        // used in drawing.
        drawn(ring);
        RectF bounds = (RectF) field(ring, "switchBounds");
        int[] at = new int[2];
        ring.getLocationInWindow(at);
        // The touch's y in window coordinates is the ring's top in the window plus the switch's
        // centre, the status and percentage spacings, and half of bmpHeight.
        float y = at[1] + bounds.centerY() + (float) field(ring, "statusSpacing") + (float) field(ring, "percentageSpacing")
                + ((Number) field(ring, "bmpHeight")).floatValue() / 2;
        View window = detail.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Both events go to the decor view, so they are dispatched down the view tree as a real
        // touch would be. Down at 100 px and up at 300 px after 50 ms gives a 200 px swipe to the
        // right along one row.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 100, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 300, y, 0));
    }

    /**
     * The ring drawn at its size, as the screen draws it.
     */
    private static Bitmap drawn(DetailChargerProgressBar ring) {
        // The bitmap takes the ring's laid-out size. Before layout the width or height is 0, and
        // Bitmap.createBitmap rejects a zero size.
        Bitmap shot = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        ring.draw(new Canvas(shot));
        return shot;
    }

    /**
     * getDeclaredField looks only in the object's own class, not its superclasses, so the name
     * must be declared there.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theSwitchStartsChargingAndClosesItsProgress() throws Exception {
        DetailActivity detail = openDetail(openHome("SN100001")).get();
        DetailChargerProgressBar ring = detail.findViewById(R.id.custom);
        SimulatedCharger.State charger = standIns.chargers.state("A1B2C3D4E501");
        // The swipe must start from STOPPED for it to turn charging on.
        assertTrue(waitFor(() -> "STOPPED".equals(ring.getStatus())));

        swipeSwitch(detail);
        // The simulator must be charging and the ring must show it, and then the switch's progress
        // dialog must have closed.
        assertTrue(waitFor(() -> charger.charging && "CHARGING".equals(ring.getStatus())));
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The switch has done its work, so the screen follows the charger again.
        fallSilent(ring);
    }

    @Test
    public void theSwitchAsksToConnectTheClamps() throws Exception {
        // With the clamps off, the charger reports 0.0 V, and the swipe is expected to be refused.
        standIns.chargers.state("A1B2C3D4E501").clampsConnected = false;
        DetailActivity detail = openDetail(openHome("SN100001")).get();
        DetailChargerProgressBar ring = detail.findViewById(R.id.custom);
        assertTrue(waitFor(() -> "STOPPED".equals(ring.getStatus()) && "0.0 V".equals(volts(detail))));

        swipeSwitch(detail);
        // The toast is checked straight after the swipe, without waiting. The simulator must still
        // not be charging.
        assertEquals("Please connect the clamps to the battery.", ShadowToast.getTextOfLatestToast());
        assertFalse(standIns.chargers.state("A1B2C3D4E501").charging);
    }
}
