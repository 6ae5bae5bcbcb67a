package com.dorrovo.stubs;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the chargers themselves: for each charger of chargers.txt it answers a JSON status
 * request on its updates/newstatusnow topic with a status message, and a write of pid 7 on
 * updates/pids with an ackpids message (charging on "1", stopped on "0"). Its charge level rises
 * while it charges.
 */
public class SimulatedCharger {

    private static final int STATE_CONNECT_CLAMPS = 1;
    private static final int STATE_BULK = 7;
    private static final int STATE_STOPPED = 13;

    /**
     * The live state of one charger.
     */
    public static class State {
        public volatile boolean charging;
        public volatile boolean clampsConnected = true;
        public volatile boolean answering = true;
        public volatile int percentage = 40;
    }

    private final MqttClient client;
    private final Map<String, State> states = new HashMap<>();

    public SimulatedCharger(String brokerUrl) throws IOException, MqttException {
        for (CloudServer.ChargerRecord record : CloudServer.ChargerRecord.load(CloudServer.CHARGERS_FILE).values()) {
            states.put(record.mac, new State());
        }
        client = new MqttClient(brokerUrl, "simulated-chargers", new MemoryPersistence());
        client.connect();
        for (String mac : states.keySet()) {
            client.subscribe("+/" + mac + "/updates/newstatusnow", (topic, message) -> onStatusRequest(mac, message));
            client.subscribe("+/" + mac + "/updates/pids", (topic, message) -> onPidsWrite(mac, message));
        }
    }

    public State state(String mac) {
        return states.get(mac);
    }

    private void onStatusRequest(String mac, MqttMessage message) throws JSONException, MqttException {
        State state = states.get(mac);
        if (!state.answering) {
            return;
        }
        try {
            new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            // A request that is not JSON is not understood, so it gets no answer.
            return;
        }
        if (state.charging && state.percentage < 100) {
            state.percentage++;
        }
        boolean charging = state.charging && state.clampsConnected;
        JSONObject status = new JSONObject()
                .put("p0", state.clampsConnected ? "12.6" : "0.0")
                .put("p1", charging ? "2.0" : "0.0")
                .put("p2", state.clampsConnected ? 1 : 0)
                .put("p5", state.percentage)
                .put("p6", !state.clampsConnected ? STATE_CONNECT_CLAMPS : charging ? STATE_BULK : STATE_STOPPED)
                .put("p8", charging ? (100 - state.percentage) * 3 : 0)
                .put("p9", 0)
                .put("p11", 0)
                .put("p14", "2")
                .put("rssi", -55);
        publish(mac + "/msg/status", status.toString());
    }

    private void onPidsWrite(String mac, MqttMessage message) throws JSONException, MqttException {
        State state = states.get(mac);
        if (!state.answering) {
            return;
        }
        JSONObject pids = new JSONObject(new String(message.getPayload(), StandardCharsets.UTF_8));
        if (pids.has("7")) {
            state.charging = "1".equals(pids.getString("7")) && state.clampsConnected;
        }
        publish(mac + "/msg/updates/ackpids", pids.toString());
    }

    private void publish(String topic, String payload) throws MqttException {
        // Published from another thread: Paho does not allow a publish inside its own callback to
        // wait for completion.
        new Thread(() -> {
            try {
                client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 0, false);
            } catch (MqttException e) {
                System.out.println("[simulated charger] publish failed: " + e);
            }
        }).start();
    }

    public void stop() throws MqttException {
        client.disconnect();
        client.close();
    }
}
