// Stand-in for the device at the start (the host's part): points the JVM at the stand-in servers (hosts
// file, trust store), then runs StartScreen under Robolectric, which starts the servers, launches
// MainActivity and prints what the screen shows.
package tv.usa.megatv.stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) {
        // first thing: InetAddress reads the hosts file once, when it initializes
        System.setProperty("jdk.net.hosts.file", System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12"));
        System.setProperty("javax.net.ssl.trustStorePassword", System.getProperty("javax.net.ssl.trustStorePassword", "changeit"));
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
