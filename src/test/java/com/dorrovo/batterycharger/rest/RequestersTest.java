/*
 * Runs each REST requester against the local HTTP service the base class starts, with the accounts
 * each test adds, and checks the status codes and exceptions of every branch. Requesters return 0
 * on success and a small number per refusal; the search result and the device list are read back
 * from the app and DeviceManager after the call. The last test swaps in its own server to see how
 * a reply without the expected keys is handled.
 */
package com.dorrovo.batterycharger.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrovo.batterycharger.AppTestBase;
import com.dorrovo.batterycharger.model.AbstractDevice;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * The requesters' branches and error paths against the stand-in.
 */
public class RequestersTest extends AppTestBase {

    /**
     * The request itself must return 0; the account's state comes back through the code the app
     * stores afterwards.
     */
    private int search(String email) throws Exception {
        assertEquals(0, new UserSearchRequester(app()).sendUserSearchRequest(email));
        return app().getUserSearchResultCode();
    }

    @Test
    public void userSearchTellsUnknownPendingAndActiveAccountsApart() throws Exception {
        standIns.cloud.addAccount("active@example.com", "secret1", true);
        // 1003 is an unknown e-mail, 1002 an account created but not activated, 1000 an active
        // one.
        assertEquals(1003, search("nobody@example.com"));
        assertEquals(0, new CreateAccountRequester(app()).requestAccountCreation("new@example.com", "secret1"));
        assertEquals(1002, search("new@example.com"));
        assertEquals(1000, search("active@example.com"));
    }

    @Test(expected = InvalidAuthCredentialsException.class)
    public void authenticateRefusesAPendingAccount() throws Exception {
        new CreateAccountRequester(app()).requestAccountCreation("new@example.com", "secret1");
        // A created but unactivated account cannot authenticate, so the requester throws
        // InvalidAuthCredentialsException.
        new AuthenticateRequester(app()).sendAuthenticateRequest("new@example.com", "secret1");
    }

    @Test
    public void createAccountRefusesATakenEmailAndAWeakPassword() throws Exception {
        standIns.cloud.addAccount("taken@example.com", "secret1", true);
        // A taken e-mail gives 2; a password of letters only gives 1, since a digit is also
        // required.
        assertEquals(2, new CreateAccountRequester(app()).requestAccountCreation("taken@example.com", "secret1"));
        assertEquals(1, new CreateAccountRequester(app()).requestAccountCreation("weak@example.com", "abcdefgh"));
    }

    @Test
    public void passwordResetOfAnUnknownEmailIsAnotherStatus() throws Exception {
        standIns.cloud.addAccount("known@example.com", "secret1", true);
        assertEquals(0, new PasswordResetRequester(app()).sendPasswordResetRequest("known@example.com"));
        // Reset of an unknown e-mail returns 2 rather than throwing.
        assertEquals(2, new PasswordResetRequester(app()).sendPasswordResetRequest("unknown@example.com"));
    }

    @Test
    public void registerRefusesAWrongPasswordAndATakenSerialAndListsTheRegisteredCharger() throws Exception {
        standIns.cloud.addAccount("a@example.com", "secret1", true);
        signIn("a@example.com", "secret1");
        RegisterChargerRequester register = new RegisterChargerRequester(app());
        // A wrong charger password and a serial already registered both give 3, so the code alone
        // cannot tell the two apart.
        assertEquals(3, register.requestRegisterCharger("SN100002", "wrong", "Boat"));
        assertEquals(0, register.requestRegisterCharger("SN100002", "volt4502", "Boat"));
        assertEquals(3, register.requestRegisterCharger("SN100002", "volt4502", "Boat"));

        // Listing fills DeviceManager, and name, serial and MAC are read from the listed device's
        // attributes.
        assertEquals(0, new DeviceListRequester(app()).requestDeviceList());
        List<AbstractDevice> devices = DeviceManager.getInstance(app()).getDevicesListForClass(BatteryCharger.class);
        assertEquals(1, devices.size());
        BatteryCharger charger = (BatteryCharger) devices.get(0);
        assertEquals("Boat", charger.getmChargerName());
        assertEquals("SN100002", charger.getSerialNumber());
        assertEquals("A1B2C3D4E502", charger.getMacAddress());
    }

    @Test
    public void aDeletedAccountIsGone() throws Exception {
        standIns.cloud.addAccount("gone@example.com", "secret1", true);
        signIn("gone@example.com", "secret1");
        assertEquals(0, new DeleteAccountRequester(app()).requestAccountDeletion(app().getUserDetails()));
        // After deletion the e-mail is unknown again, and the old session's token must now be
        // refused by the device list.
        assertEquals(1003, search("gone@example.com"));
        try {
            new DeviceListRequester(app()).requestDeviceList();
            throw new AssertionError("the device cloud still took the dead token");
        } catch (InvalidAuthCredentialsException expected) {
        }
    }

    @Test
    public void aResponseWithoutItsKeysIsRefused() throws Exception {
        // Port 0 lets the system choose a free port; every path answers 200 with an empty JSON
        // object.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        empty.start();
        try {
            System.setProperty("smartcharger.accounts.url", "http://127.0.0.1:" + empty.getAddress().getPort());
            // A 200 reply lacking the expected keys gives 4.
            assertEquals(4, new AuthenticateRequester(app()).sendAuthenticateRequest("a@example.com", "secret1"));
        } finally {
            empty.stop(0);
        }
    }
}
