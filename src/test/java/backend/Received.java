package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test access to what the backend replacement recorded (reports, feedback, ...). */
public final class Received {
    private Received() {
    }

    /** The values of each record of the given kind, oldest first. */
    public static List<List<?>> of(BackendServer server, String kind) {
        List<List<?>> found = new ArrayList<>();
        for (Map<String, Object> r : server.db.records) {
            if (kind.equals(r.get("kind"))) found.add((List<?>) r.get("values"));
        }
        return found;
    }
}
