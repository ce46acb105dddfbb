/*
 * Replacement for the app's backend server: the data, kept in memory and seeded from seed.json,
 * and the JSON shapes of the app's models (User, SmallProfile, Label, ...) built from it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    static final int[] PUSH_CODES = {100, 200, 300, 400, 500};

    static final class User {
        int id;
        String username, email;
        String password;            // md5 hex of the plain password (e-mail accounts)
        String hash;                // server-made password of social accounts
        String social;              // "network:token" of social accounts
        String gender, searches, birthdate, country, postcode, city, flirttext = "";
        String marital = "unknown", searching = "unknown";
        List<Integer> interests = new ArrayList<>();
        List<Image> images = new ArrayList<>();
        Set<Integer> settings = new LinkedHashSet<>();
        Set<Integer> favorites = new LinkedHashSet<>();
        Set<Integer> blocked = new LinkedHashSet<>();
        Set<String> coupons = new HashSet<>();
        int coins, freePokes;
        String freePokesDay = "";
        String pushToken;
        long lastSeen;
        Date created = new Date();

        /** What the user logs in to the chat server with (contract 4.1). */
        String xmppPassword() {
            return social != null ? hash : password;
        }
    }

    static final class Image {
        int id;
        String path, thumb;
        boolean isPrivate, main;
    }

    static final class Message {
        int id, from, to;
        String text;
        Date ts = new Date();
        boolean read;
    }

    /** A poke, gift, visit or friend request; the ones a user receives are also his feed. */
    static final class Event {
        int id, from, to;
        String type, text;
        JsonObject gift;
        Date date = new Date();
        boolean seen;
    }

    static final class Friendship {
        int from, to;
        boolean accepted;
    }

    final JsonObject seed;
    final JsonObject config;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final Map<Long, Friendship> friendships = new LinkedHashMap<>();
    /** (owner, partner) to the newest message id the owner deleted from that conversation. */
    final Map<Long, Integer> clearedChats = new HashMap<>();
    /** Reports, feedback, revocations and installs, as received. */
    final List<Map<String, Object>> records = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    private int lastId;
    int supportId;

    Store(JsonObject seed) {
        this.seed = seed;
        this.config = seed.getAsJsonObject("config");
    }

    /** One counter for every kind of id, so message ids grow across all chats. */
    int nextId() {
        return ++lastId;
    }

    User user(int id) {
        return users.get(id);
    }

    User byName(String name) {
        for (User u : users.values()) {
            if (u.username.equalsIgnoreCase(name) || (u.email != null && u.email.equalsIgnoreCase(name))) return u;
        }
        return null;
    }

    static long pair(int a, int b) {
        return ((long) Math.min(a, b) << 32) | Math.max(a, b);
    }

    static long owned(int owner, int other) {
        return ((long) owner << 32) | other;
    }

    Friendship friendship(int a, int b) {
        return friendships.get(pair(a, b));
    }

    boolean friends(User a, User b) {
        Friendship f = friendship(a.id, b.id);
        return f != null && f.accepted;
    }

    /** Either side blocked the other. */
    boolean hidden(User viewer, User u) {
        return viewer.blocked.contains(u.id) || u.blocked.contains(viewer.id);
    }

    String friendshipState(User viewer, User u) {
        Friendship f = friendship(viewer.id, u.id);
        if (f == null) return "";
        if (f.accepted) return "accepted";
        return f.from == viewer.id ? "pending-sent" : "pending-received";
    }

    static int age(String birthdate) {
        try {
            Calendar b = Calendar.getInstance();
            b.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthdate));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                    < b.get(Calendar.MONTH) * 100 + b.get(Calendar.DAY_OF_MONTH)) age--;
            return age;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    static String ts(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    int cfg(String key) {
        return config.get(key).getAsInt();
    }

    /** Free pokes start again each day. */
    int freePokes(User u) {
        if (!u.freePokesDay.equals(today())) {
            u.freePokesDay = today();
            u.freePokes = cfg("poke_free_per_day");
        }
        return u.freePokes;
    }

    JsonObject country(String code) {
        for (JsonElement c : seed.getAsJsonArray("countries")) {
            if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) return c.getAsJsonObject();
        }
        return null;
    }

    JsonObject label(String kind, String label) {
        for (JsonElement l : seed.getAsJsonArray(kind)) {
            if (l.getAsJsonObject().get("label").getAsString().equals(label)) return l.getAsJsonObject();
        }
        return null;
    }

    JsonObject interest(int id) {
        for (JsonElement c : seed.getAsJsonArray("interest_categories")) {
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("interests")) {
                if (i.getAsJsonObject().get("id").getAsInt() == id) return i.getAsJsonObject();
            }
        }
        return null;
    }

    /** Private images are shown only to the owner and his friends. */
    List<Image> images(User u, User viewer) {
        List<Image> list = new ArrayList<>();
        for (Image i : u.images) {
            if (!i.isPrivate || viewer == u || friends(u, viewer)) list.add(i);
        }
        return list;
    }

    String thumb(User u, User viewer) {
        for (Image i : images(u, viewer)) {
            if (i.main) return i.thumb;
        }
        return null;
    }

    int unreadMessages(User me, int from) {
        int n = 0;
        for (Message m : messages) {
            if (m.to == me.id && !m.read && (from == 0 || m.from == from) && users.containsKey(m.from)) n++;
        }
        return n;
    }

    int unseen(User me, String type) {
        int n = 0;
        for (Event e : events) {
            if (e.to == me.id && !e.seen && e.type.equals(type) && users.containsKey(e.from)) n++;
        }
        return n;
    }

    Map<String, Object> user(User u, User viewer) {
        boolean own = u == viewer;
        Map<String, Object> m = small(u, viewer);
        m.remove("image");
        m.put("gender", u.gender);
        List<Image> images = images(u, viewer);
        m.put("images_count", images.size());
        m.put("postcode", u.postcode);
        List<Map<String, Object>> imageList = new ArrayList<>();
        for (Image i : images) imageList.add(image(i));
        m.put("images", imageList);
        m.put("birthdate", u.birthdate);
        m.put("country", u.country);
        JsonObject country = country(u.country);
        m.put("countryName", country == null ? "" : country.get("name").getAsString());
        m.put("flirttext", u.flirttext);
        m.put("searches", u.searches);
        m.put("maritalStatus", label("marital", u.marital));
        m.put("searching", label("searching", u.searching));
        List<JsonObject> interests = new ArrayList<>();
        for (int id : u.interests) interests.add(interest(id));
        m.put("interests", interests);
        m.put("userType", u.social != null ? 1 : 0);
        m.put("verified", false);
        m.put("is_friend", friends(u, viewer));
        m.put("config", config);
        m.put("supportUserId", supportId);
        m.put("settings", own ? u.settings : new HashSet<Integer>());
        if (own) {
            m.put("coins", u.coins);
            m.put("freePokes", freePokes(u));
            m.put("hash", u.hash);
            List<Map<String, Object>> friends = new ArrayList<>();
            List<Map<String, Object>> favorites = new ArrayList<>();
            for (User o : users.values()) {
                if (o == u || hidden(u, o)) continue;
                if (friends(u, o)) friends.add(small(o, u));
                if (u.favorites.contains(o.id)) favorites.add(small(o, u));
            }
            m.put("friends", friends);
            m.put("favorites", favorites);
            Map<String, Object> unread = new LinkedHashMap<>();
            unread.put("messages", unreadMessages(u, 0));
            int requests = 0;
            for (Friendship f : friendships.values()) {
                if (!f.accepted && f.to == u.id) requests++;
            }
            unread.put("requests", requests);
            unread.put("pokes", unseen(u, "poke"));
            unread.put("gifts", unseen(u, "gift"));
            unread.put("visits", unseen(u, "visit"));
            m.put("unreadCounts", unread);
        }
        return m;
    }

    static Map<String, Object> image(Image i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", i.id);
        m.put("thumb", i.thumb);
        m.put("path", i.path);
        m.put("private", i.isPrivate ? 1 : 0);
        m.put("main", i.main ? 1 : 0);
        return m;
    }

    Map<String, Object> small(User u, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", u.id);
        m.put("username", u.username);
        m.put("age", age(u.birthdate));
        m.put("image", thumb(u, viewer));
        m.put("is_favorite", viewer.favorites.contains(u.id));
        m.put("friendship_state", friendshipState(viewer, u));
        return m;
    }

    /** The sender's fields every push and chat stanza carries (contract 4.2), as seen by the recipient. */
    Map<String, String> pushFields(User from, User to) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("userid", String.valueOf(from.id));
        m.put("username", from.username);
        m.put("age", String.valueOf(age(from.birthdate)));
        m.put("gender", from.gender);
        m.put("images_count", String.valueOf(images(from, to).size()));
        m.put("postcode", from.postcode);
        String thumb = thumb(from, to);
        if (thumb != null) m.put("image", thumb);
        m.put("is_favorite", String.valueOf(to.favorites.contains(from.id)));
        m.put("is_friend", String.valueOf(friends(from, to)));
        return m;
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, page) * Math.max(0, size);
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    static JsonArray strings(Iterable<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }
}
