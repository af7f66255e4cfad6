/*
 * Events Client raises from its connection threads: handshake bytes, connection changes, incoming
 * frames and errors.
 */
package belderio.clipc;

import java.io.DataInputStream;

public interface ClientCallback {
    byte[] onVerification();

    void onConnected();

    void onConnectFail();

    void onDisconnected();

    void onRequest(DataPackage dataPackage, DataInputStream dis);

    void onError(String error);
}
