// Stand-in for the gomobile runtime's go.Seq: with no Go library behind it, it only keeps the Java
// proxies by refnum and counts the references handed to the Go side.
package go;

import java.util.HashMap;
import java.util.Map;

public class Seq {

    public interface Proxy {
    }

    private static final Map<Integer, Proxy> proxies = new HashMap<>();
    private static final Map<Integer, Integer> goRefs = new HashMap<>();

    public static synchronized void trackGoRef(int refnum, Proxy proxy) {
        proxies.put(refnum, proxy);
    }

    public static synchronized void incGoRef(int refnum, Proxy proxy) {
        goRefs.merge(refnum, 1, Integer::sum);
    }
}
