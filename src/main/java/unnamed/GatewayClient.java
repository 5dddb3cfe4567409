package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

import calrarel.CalraRel;
import calrarel.io.FakeConnector;

/**
 * Sends one gateway call as an HTTP POST to the gateway that Session holds: the handle, the method
 * hash and the marshalled arguments. The answer is a status byte, then the marshalled result (0)
 * or the message of the failure the gateway reports (1).
 */
public final class GatewayClient {
    static {
        CalraRel.classLoaded("n");
    }

    public static Object invoke(int handle, int methodHash, byte[] args) throws Exception {
        String port = Session.getPort();
        String url = "http://" + Session.getHost() + ":" + port + (port.endsWith("/") ? "" : "/");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream request = new DataOutputStream(bytes);
        request.writeInt(handle);
        request.writeInt(methodHash);
        request.write(args);
        request.close();
        byte[] body = bytes.toByteArray();
        HttpConnection http = (HttpConnection) FakeConnector.open(url);
        DataInputStream in = null;
        try {
            http.setRequestMethod(HttpConnection.POST);
            http.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = http.openOutputStream();
            out.write(body);
            out.close();
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("Gateway answered " + http.getResponseCode());
            }
            in = http.openDataInputStream();
            if (in.readByte() != 0) {
                throw new Exception(in.readUTF());
            }
            return Marshaller.unmarshal(in);
        } finally {
            if (in != null) {
                in.close();
            }
            http.close();
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("n");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
