package com.dorrovo.stubs;

/**
 * STAND-INS, all together: the account and device-cloud server, the MQTT broker and the
 * simulated chargers, with the app's settings pointed at them.
 */
public class StandIns {

    public final CloudServer cloud;
    public final MqttBroker broker;
    public final SimulatedCharger chargers;

    public StandIns() throws Exception {
        cloud = new CloudServer(0).start();
        cloud.applySettings();
        broker = new MqttBroker();
        broker.applySettings();
        chargers = new SimulatedCharger(broker.url());
        // The charger's own set-up page, which it serves on its Wi-Fi: on this machine instead.
        System.setProperty("smartcharger.charger.setup.url", "http://127.0.0.1/");
    }

    public void stop() throws Exception {
        chargers.stop();
        broker.stop();
        cloud.stop();
    }
}
