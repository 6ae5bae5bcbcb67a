/*
 * Checks two DeviceManager rules: a message reaches only the charger whose MAC address begins its
 * topic, and periodic status requests run once per start, wait after a restart and stop on stop.
 * The second test puts a single CountingCharger into the manager's private device list by
 * reflection. It then advances Robolectric's main looper with idle to count how many requests fall
 * due in each stretch of time.
 */
package com.dorrovo.batterycharger.model;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.dorrovo.batterycharger.AppTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the device manager: routing by topic and the spacing of status requests.
 */
public class DeviceManagerTest extends AppTestBase {

    /**
     * Two chargers, d1 with MAC AA01 and d2 with MAC AA02; the assertions below expect the list to
     * keep this array order.
     */
    private static final String TWO_CHARGERS = "[{\"DeviceId\":\"d1\",\"Name\":\"One\",\"Attributes\":"
            + "[{\"Name\":\"MAC address\",\"Value\":\"AA01\"}]},{\"DeviceId\":\"d2\",\"Name\":\"Two\",\"Attributes\":"
            + "[{\"Name\":\"MAC address\",\"Value\":\"AA02\"}]}]";

    /**
     * Casts the charger at this index of the manager's charger list, the same list
     * parseReceivedDevicesFromJSON fills.
     */
    private BatteryCharger charger(DeviceManager manager, int index) {
        return (BatteryCharger) manager.getDevicesListForClass(BatteryCharger.class).get(index);
    }

    @Test
    public void aMessageGoesToTheChargerWhoseMacStartsTheTopic() throws Exception {
        DeviceManager manager = DeviceManager.getInstance(app());
        manager.parseReceivedDevicesFromJSON(new JSONArray(TWO_CHARGERS));
        // p6 of 7 is the status ModelRulesTest reads as CHARGING; BB09 matches neither MAC, so the
        // next message must reach no charger.
        manager.onMessageArrived("AA02/msg/status", "{\"p6\":7}");
        manager.onMessageArrived("BB09/msg/status", "{\"p6\":7}");
        // Charger 0 got no status at all, so it stays OFFLINE.
        assertEquals("OFFLINE", charger(manager, 0).getChargerStateString());
        assertEquals("CHARGING", charger(manager, 1).getChargerStateString());

        // Any message of the charger keeps it online; an alert changes no state.
        manager.onMessageArrived("AA01/msg/alert", "{\"a\":1}");
        assertEquals("OFFLINE", charger(manager, 0).getChargerStateString());
    }

    /**
     * Static so the nested CountingCharger can bump it; the test resets it to 0 before counting.
     */
    private static int requests;

    /**
     * A charger that counts its status requests.
     */
    static class CountingCharger extends BatteryCharger {
        @Override
        public void requestStatusUpdateNow(DeviceManager deviceManager) {
            requests++;
        }
    }

    /**
     * Moves the main looper's clock on by millis and runs every task that falls due in that time.
     */
    private static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void statusRequestsComeEveryIntervalAndNeverCloserThanTheMinimum() throws Exception {
        DeviceManager manager = DeviceManager.getInstance(app());
        List<AbstractDevice> devices = new ArrayList<>();
        devices.add(new CountingCharger());
        // Swaps the private mDevices list so the counting charger is the only device asked for
        // status; this depends on that field's name.
        Field field = DeviceManager.class.getDeclaredField("mDevices");
        field.setAccessible(true);
        field.set(manager, devices);
        requests = 0;

        manager.startPeriodicUpdate();
        // A second start must not add a second schedule: after 10 ms exactly one request has come.
        manager.startPeriodicUpdate();
        idle(10);
        assertEquals(1, requests);
        manager.stopPeriodicUpdate();
        idle(1000);
        // Restarting 1010 ms after the first request brings no request at once, because requests
        // keep a minimum spacing.
        manager.startPeriodicUpdate();
        idle(10);
        assertEquals(1, requests);
        // At about 7 s and 13 s the second and third requests come, one per interval.
        idle(6000);
        assertEquals(2, requests);
        idle(6000);
        assertEquals(3, requests);
        manager.stopPeriodicUpdate();
        // Once stopped, 12 s bring no further request.
        idle(12000);
        assertEquals(3, requests);
    }
}
