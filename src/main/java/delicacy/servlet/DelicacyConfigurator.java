package delicacy.servlet;

import javax.websocket.server.ServerEndpointConfig;

/**
 * Configurator of the WebSocket endpoint.
 */
public class DelicacyConfigurator extends ServerEndpointConfig.Configurator {
}
