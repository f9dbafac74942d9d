/*
 * Keeps the latest set of GateKeeper flags for each app id in concurrent maps, so threads can read
 * and write it at the same time. setGateKeepers replaces an app's whole set in one put, keyed by
 * flag name. getGateKeepers copies the current values into a new list.
 */
package app.gatekeeper;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GateKeeperStore {

    private final ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>> gateKeepers = new ConcurrentHashMap<>();

    public final List<GateKeeper> getGateKeepers(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");

        Map<String, GateKeeper> map = gateKeepers.get(appId);
        List<GateKeeper> list;
        if (map == null) {
            // An app id that was never set gives null; an app set with an empty list gives an
            // empty list.
            list = null;
        } else {
            list = new ArrayList<>(map.size());
            for (Map.Entry<String, GateKeeper> entry : map.entrySet()) {
                list.add(entry.getValue());
            }
        }
        return list;
    }

    public final void setGateKeepers(String appId, List<GateKeeper> gateKeeperList) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(gateKeeperList, "gateKeeperList");

        ConcurrentHashMap<String, GateKeeper> map = new ConcurrentHashMap<>();
        for (GateKeeper gk : gateKeeperList) {
            // If two entries share a name, the later one in the list replaces the earlier one.
            map.put(gk.getName(), gk);
        }

        // The map is built in full before this put, so readers see either the old set or the new
        // one.
        gateKeepers.put(appId, map);
    }
}
