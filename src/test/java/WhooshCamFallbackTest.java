/*
 * Runs the suite from a JAD whose gatewayHost and gatewayPort name a local port with no listener,
 * and checks that login still reaches the buddy list and that the settings then hold "1" under the
 * fallback key.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

import com.nc.whoosh.cam.midp.WhooshCam;

/** The suite with its main gateway on a closed local port. */
public class WhooshCamFallbackTest extends SuiteHarness {

    @Override
    protected String jad() throws Exception {
        // freePort opens and closes a socket, so nothing listens on this port.
        int closed = freePort();
        Path jad = Paths.get("target", "fallback.jad");
        Files.write(jad, (new String(Files.readAllBytes(Paths.get("suite.jad")), "UTF-8")
                + "gatewayHost: 127.0.0.1\ngatewayPort: " + closed + "\n").getBytes("UTF-8"));
        return jad.toString();
    }

    @Test
    public void whenTheMainGatewayIsDownTheFallbackAnswersAndIsRemembered() {
        WhooshCamTest.start();
        press("Connect");
        WhooshCamTest.logIn("tester", "testpw");
        waitFor(javax.microedition.lcdui.List.class, "online");
        assertEquals("1", WhooshCam.settings.get(WhooshCam.fallbackKey));
    }
}
