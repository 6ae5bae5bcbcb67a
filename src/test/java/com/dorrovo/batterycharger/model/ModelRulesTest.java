/*
 * Checks the plain rules the screens build on: BatteryCharger's parsing of status messages, its
 * state text and online timeout; UserDetails' two token expiry checks; version comparison; and
 * BatteryChargerUtility's e-mail and password checks. Each test builds its own objects, so no
 * state is shared between them.
 */
package com.dorrovo.batterycharger.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrovo.batterycharger.util.BatteryChargerUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * The rules the screens rest on: the charger's status and state text, the token expiry, the
 * version compare and the input checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Sets the private lastMessageReceived time back by millis, so the charger looks silent
     * without the test waiting.
     */
    static void ageLastMessage(BatteryCharger charger, long millis) throws Exception {
        Field field = BatteryCharger.class.getDeclaredField("lastMessageReceived");
        field.setAccessible(true);
        field.set(charger, new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void statusUpdateGivesChargingStoppedAndOfflineText() throws Exception {
        // Built from the same JSON shape the device list uses, with MAC AA and serial SN1 as
        // attributes.
        BatteryCharger charger = new BatteryCharger(new JSONObject("{\"DeviceId\":\"d1\",\"Name\":\"Garage\","
                + "\"Attributes\":[{\"Name\":\"MAC address\",\"Value\":\"AA\"},{\"Name\":\"Serial Number\",\"Value\":\"SN1\"}]}"));
        assertEquals("OFFLINE", charger.getChargerStateString());
        // An attribute absent from the JSON gives null.
        assertNull(charger.getAttributes("sys-version"));

        // Needs both a recent message time and a parsed status; the malformed test below shows the
        // time alone leaves the charger OFFLINE.
        charger.updateLastMessageReceivedTime();
        // With these keys the charger reports CHARGING, 55 percent and a connected battery.
        charger.onStatusMessageReceived("{\"p0\":\"12.6\",\"p5\":55,\"p6\":7,\"p2\":1}");
        assertEquals("CHARGING", charger.getChargerStateString());
        assertEquals(55, charger.getmChargerPercentage());
        assertTrue(charger.isConnectedToBattery());

        // A status without p6 means stopped.
        charger.onStatusMessageReceived("{\"p5\":56}");
        assertEquals("STOPPED", charger.getChargerStateString());

        // A last message 31 s old already counts as offline, even though the status was CHARGING a
        // moment earlier.
        ageLastMessage(charger, 31000);
        assertEquals("OFFLINE", charger.getChargerStateString());
        assertFalse(charger.isOnline());
    }

    @Test
    public void malformedStatusChangesNothing() {
        BatteryCharger charger = new BatteryCharger();
        charger.updateLastMessageReceivedTime();
        charger.onStatusMessageReceived("not json");
        assertFalse(charger.isOnline());
        assertEquals("OFFLINE", charger.getChargerStateString());
    }

    @Test
    public void deviceCloudTokenExpiresAfterItsLifetime() {
        UserDetails user = new UserDetails();
        // A new UserDetails with no lifetime set counts as expired.
        assertTrue(user.isThingLogixAccessTokenExpired());
        // The lifetime is 86400 seconds, counted from the receive time stored on the next line.
        user.setThingLogixAccessTokenExpiresIn("86400");
        user.storeCurrentTimeWhenTLExpirationReceived();
        assertFalse(user.isThingLogixAccessTokenExpired());
        // A receive time years in the past puts the end of the one-day lifetime in the past too.
        user.setTimeWhenThingLogixAccessTokenExpiresInReceived("2020-01-01T00:00:00+0000");
        assertTrue(user.isThingLogixAccessTokenExpired());
    }

    @Test
    public void signInTokenExpiryNeedsANumericOffset() {
        UserDetails user = new UserDetails();
        assertTrue(user.isSearsSSOAuthTokenExpired());
        // A far-future time with a numeric +0000 offset is unexpired; the same time ending in Z
        // counts as expired, so an unparsable time is treated as expired.
        assertFalse(user.isSearsSSOTokenExpired("2099-01-01T00:00:00+0000"));
        assertTrue(user.isSearsSSOTokenExpired("2099-01-01T00:00:00Z"));
        assertTrue(user.isSearsSSOTokenExpired("2020-01-01T00:00:00+0000"));
    }

    @Test
    public void versionsCompareBySegment() {
        // Segments compare as numbers, so 10 beats 9; with an equal prefix the shorter version is
        // lower; equal versions give 0.
        assertEquals(1, BatteryCharger.versionCompare("1.10", "1.9"));
        assertEquals(-1, BatteryCharger.versionCompare("1.2.3", "1.2.3.4"));
        assertEquals(0, BatteryCharger.versionCompare("2.0", "2.0"));
        // Only the text before the space is kept as the version.
        assertEquals("2.1.4", BatteryCharger.SystemVerisonToString("2.1.4 build7"));
    }

    @Test
    public void emailAndPasswordChecks() {
        // isValid needs a name, @ and a domain, so "devserver" and "bob@" fail.
        assertTrue(BatteryChargerUtility.isValid("bob@example.com"));
        assertFalse(BatteryChargerUtility.isValid("devserver"));
        assertFalse(BatteryChargerUtility.isValid("bob@"));
        // isValidPassword takes a length; 6 is the least that passes.
        assertTrue(BatteryChargerUtility.isValidPassword(6));
        assertFalse(BatteryChargerUtility.isValidPassword(5));
    }
}
