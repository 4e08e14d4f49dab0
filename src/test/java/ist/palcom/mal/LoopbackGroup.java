package ist.palcom.mal;

import java.util.Random;

import org.junit.rules.ExternalResource;

/**
 * Gives a test class a multicast group of its own on loopback (palcom.broadcast), so that the
 * devices of other programs and test runs on this host, which use the shared group, are not heard.
 */
public class LoopbackGroup extends ExternalResource {

    private String shared;

    protected void before() {
        // setProperty returns the previous value for after to restore. The last octet is 1 to 254,
        // which keeps .0 and .255 out.
        shared = System.setProperty("palcom.broadcast", "239.255.81." + (1 + new Random().nextInt(254)));
    }

    protected void after() {
        if (shared == null) {
            System.clearProperty("palcom.broadcast");
        } else {
            System.setProperty("palcom.broadcast", shared);
        }
    }
}
