package com.d.tyrantdb;

import static org.junit.Assert.fail;

import collector.Collector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The collector of this test JVM, which TyrantDbTracker is pointed at, and its records read back.
 */
public class Records {
    /**
     * The port is kept across stop, so a restart takes the same port and tyrantdb.url stays right.
     */
    private static Collector collector;
    private static int port;

    static synchronized void start() throws Exception {
        if (collector == null) {
            collector = new Collector(port);
            port = collector.port();
            System.setProperty("tyrantdb.url", "http://127.0.0.1:" + port + "/");
        }
    }

    static synchronized void stop() {
        // A new collector starts with its own records. find between stop and start would fail on
        // the null collector.
        collector.stop();
        collector = null;
    }

    /** The records kept for this page ("identify" or "event") whose text holds each of the parts. */
    static synchronized List<JSONObject> find(String page, String... parts) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String record : collector.records()) {
            // Each record is the page name, a space, and then the JSON text.
            boolean matches = record.startsWith(page + " ");
            for (String part : parts) {
                // Parts match as plain substrings anywhere in the record. Include quotes or a
                // trailing comma in a part to avoid partial matches.
                matches = matches && record.contains(part);
            }
            if (matches) {
                found.add(new JSONObject(record.substring(page.length() + 1)));
            }
        }
        return found;
    }

    /** Waits up to 10 s until at least count such records are kept, and gives them. */
    static List<JSONObject> await(int count, String page, String... parts) throws Exception {
        return await(10000, count, page, parts);
    }

    static List<JSONObject> await(long millis, int count, String page, String... parts) throws Exception {
        // Waits at most millis plus one 100 ms poll before failing.
        long end = System.currentTimeMillis() + millis;
        List<JSONObject> found = find(page, parts);
        while (found.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            found = find(page, parts);
        }
        if (found.size() < count) {
            fail("expected " + count + " " + page + " records with " + String.join(", ", parts)
                    + ", got " + found + " of " + collector.records());
        }
        return found;
    }
}
