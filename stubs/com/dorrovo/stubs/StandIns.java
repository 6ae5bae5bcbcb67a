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
    }

    public void stop() throws Exception {
        chargers.stop();
        broker.stop();
        cloud.stop();
    }
}
