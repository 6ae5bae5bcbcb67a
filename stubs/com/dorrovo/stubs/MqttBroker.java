/*
 * Runs an in-process Moquette broker on a free loopback port, anonymous, without persistence, and
 * points the app's broker URL setting at it.
 */
package com.dorrovo.stubs;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

/**
 * STAND-IN for the device cloud's MQTT broker: the served Moquette broker, in-process, on
 * 127.0.0.1, without persistence.
 */
public class MqttBroker {

    private final Server server = new Server();
    private final int port;

    public MqttBroker() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        properties.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(port));
        properties.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        properties.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        properties.setProperty(IConfig.WEB_SOCKET_PORT_PROPERTY_NAME, "disabled");
        server.startServer(new MemoryConfig(properties));
    }

    public String url() {
        return "tcp://127.0.0.1:" + port;
    }

    /**
     * Points the app's broker setting at this broker.
     */
    public void applySettings() {
        System.setProperty("smartcharger.mqtt.url", url());
    }

    public void stop() {
        server.stopServer();
    }
}
