/*
 * Replacement for the app's backend server: finding people (Profile.searchProfiles,
 * searchProfilesByUsername, getOffers), favorites, visits, blocking and the activity feed
 * (Stream.getFeedsV2). Lists are paged by page index and size (contract 1.5).
 */
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.Failure;

final class Discovery {

    /** Event types that make up a user's feed. */
    static final List<String> FEED_TYPES = Arrays.asList("visit", "gift", "friendship", "poke");

    static void register(final BackendServer s) {
        final Store db = s.db;
        // [gender m/w/b, ageFrom, ageTo, postcode, country or "", onlineOnly, page, size, online accounts]
        s.bare("Cracknel.Profile.searchProfiles", 9, c -> {
            Store.User me = c.me();
            String gender = c.s(0), country = c.s(4);
            final long near = number(c.s(3));
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : candidates(db, me)) {
                int age = Store.age(u.birthdate);
                if (("m".equals(gender) || "w".equals(gender)) && !gender.equals(u.gender)) continue;
                if (age < c.i(1) || age > c.i(2)) continue;
                if (country != null && !country.isEmpty() && !country.equalsIgnoreCase(u.country)) continue;
                if (c.b(5) && !s.online(u)) continue;
                found.add(u);
            }
            // Nearest postcodes first, newest accounts first among equals.
            Collections.reverse(found);
            if (near >= 0) {
                found.sort((a, b) -> Long.compare(distance(near, a), distance(near, b)));
            }
            return smalls(db, me, Store.page(found, c.i(6), c.i(7)));
        });
        // [name, page, size, online]
        s.bare("Cracknel.Profile.searchProfilesByUsername", 4, c -> {
            Store.User me = c.me();
            String name = c.s(0) == null ? "" : c.s(0).toLowerCase();
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : candidates(db, me)) {
                if (u.username.toLowerCase().contains(name) && (!c.b(3) || s.online(u))) found.add(u);
            }
            return smalls(db, me, Store.page(found, c.i(1), c.i(2)));
        });
        // Suggestions for the start screen: the newest accounts of the gender the user searches.
        s.bare("Cracknel.Profile.getOffers", 1, c -> {
            Store.User me = c.me();
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : candidates(db, me)) {
                if ("b".equals(me.searches) || u.gender.equals(me.searches)) found.add(u);
            }
            Collections.reverse(found);
            return smalls(db, me, Store.page(found, 0, c.i(0)));
        });

        s.gr("Cracknel.Favorite.addFavorite", 1, c -> {
            Store.User o = c.other(0);
            if (o == c.me()) throw new Failure(BackendServer.INVALID_VALUE);
            c.me().favorites.add(o.id);
            return null;
        });
        s.gr("Cracknel.Favorite.removeFavorite", 1, c -> {
            c.me().favorites.remove(c.i(0));
            return null;
        });
        s.bare("Cracknel.Favorite.getFavoriteProfiles", 2, c -> {
            Store.User me = c.me();
            List<Store.User> list = new ArrayList<>();
            for (int id : me.favorites) {
                Store.User u = db.user(id);
                if (u != null && !db.hidden(me, u)) list.add(0, u);
            }
            return smalls(db, me, Store.page(list, c.i(0), c.i(1)));
        });

        s.gr("Cracknel.Visits.addVisit", 1, c -> {
            Store.User me = c.me(), o = c.other(0);
            if (o != me && !db.hidden(me, o)) {
                event(db, me, o, "visit");
                s.push(me, o, "visit", null, me.username + " visited your profile");
            }
            return null;
        });
        s.bare("Cracknel.Visits.getVisitsProfiles", 1, c -> people(db, c.me(), "visit", true));
        s.bare("Cracknel.Visits.getMyVisitsProfiles", 1, c -> people(db, c.me(), "visit", false));

        s.gr("Cracknel.Block.blockProfile", 1, c -> {
            Store.User o = c.other(0);
            if (o == c.me() || o.id == db.supportId) throw new Failure(BackendServer.INVALID_VALUE);
            c.me().blocked.add(o.id);
            return null;
        });
        s.gr("Cracknel.Block.removeBlockedProfile", 1, c -> {
            if (!c.me().blocked.remove(c.i(0))) throw new Failure(BackendServer.NOT_FOUND);
            return null;
        });
        s.bare("Cracknel.Block.getBlockedProfiles", 2, c -> {
            Store.User me = c.me();
            List<Store.User> list = new ArrayList<>();
            for (int id : me.blocked) {
                if (db.user(id) != null) list.add(0, db.user(id));
            }
            return smalls(db, me, Store.page(list, c.i(0), c.i(1)));
        });

        s.bare("Cracknel.Stream.getFeedsV2", 2, c -> {
            Store.User me = c.me();
            List<Map<String, Object>> feed = new ArrayList<>();
            for (int i = db.events.size() - 1; i >= 0; i--) {
                Store.Event e = db.events.get(i);
                Store.User u = db.user(e.from);
                if (e.to != me.id || !FEED_TYPES.contains(e.type) || db.hidden(me, u)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", e.id);
                m.put("userid", u.id);
                m.put("username", u.username);
                m.put("age", Store.age(u.birthdate));
                m.put("image", db.thumb(u, me));
                m.put("type", e.type);
                m.put("text", e.type.equals("gift") ? e.gift.get("name").getAsString() : "");
                m.put("date", Store.ts(e.date));
                feed.add(m);
            }
            return Store.page(feed, c.i(0), c.i(1));
        });
    }

    /** Everyone the user may find: not himself, not the support account, not blocked either way. */
    private static List<Store.User> candidates(Store db, Store.User me) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : db.users.values()) {
            if (u != me && u.id != db.supportId && !db.hidden(me, u)) list.add(u);
        }
        return list;
    }

    private static long number(String postcode) {
        try {
            return Long.parseLong(postcode.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long distance(long near, Store.User u) {
        long p = number(u.postcode);
        return p < 0 ? Long.MAX_VALUE : Math.abs(p - near);
    }

    static List<Map<String, Object>> smalls(Store db, Store.User me, List<Store.User> users) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User u : users) list.add(db.small(u, me));
        return list;
    }

    static Store.Event event(Store db, Store.User from, Store.User to, String type) {
        Store.Event e = new Store.Event();
        e.id = db.nextId();
        e.from = from.id;
        e.to = to.id;
        e.type = type;
        db.events.add(e);
        return e;
    }

    /**
     * The people behind the user's events of one type, newest first, each once: received (who
     * did it to him; those are then seen) or sent (to whom he did it).
     */
    static List<Map<String, Object>> people(Store db, Store.User me, String type, boolean received) {
        Set<Store.User> people = new LinkedHashSet<>();
        for (int i = db.events.size() - 1; i >= 0; i--) {
            Store.Event e = db.events.get(i);
            if (!e.type.equals(type) || (received ? e.to : e.from) != me.id) continue;
            if (received) e.seen = true;
            Store.User u = db.user(received ? e.from : e.to);
            if (!db.hidden(me, u)) people.add(u);
        }
        return smalls(db, me, new ArrayList<>(people));
    }
}
