/*
 * Replacement for the app's backend server: chat messages and conversations (Messaging.*), each
 * sent message also going to the recipient as a chat stanza, and the reports of messages,
 * photos and users.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.Failure;

final class Messaging {

    static void register(final BackendServer s) {
        final Store db = s.db;
        // [userId, text]; priced ceil(length / message_length) * message_cost, free to and from support.
        s.gr("Cracknel.Messaging.sendMessageNEW", 2, c -> {
            Store.User me = c.me(), o = c.other(0);
            String text = c.s(1);
            if (o == me || text == null || text.trim().isEmpty()) throw new Failure(BackendServer.INVALID_VALUE);
            if (db.hidden(me, o)) throw new Failure(BackendServer.BLOCKED);
            int length = db.cfg("message_length");
            int cost = me.id == db.supportId || o.id == db.supportId ? 0
                    : (text.length() + length - 1) / length * db.cfg("message_cost");
            if (me.coins < cost) throw new Failure(BackendServer.NOT_ENOUGH_COINS);
            me.coins -= cost;
            Store.Message m = new Store.Message();
            m.id = db.nextId();
            m.from = me.id;
            m.to = o.id;
            m.text = text;
            db.messages.add(m);
            Map<String, String> extra = new LinkedHashMap<>();
            extra.put("id", String.valueOf(m.id));
            extra.put("ts", Store.ts(m.ts));
            s.push(me, o, "chat", extra, text);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("id", m.id);
            answer.put("text", text);
            answer.put("ts", Store.ts(m.ts));
            answer.put("type", "text");
            answer.put("coins", me.coins);
            return answer;
        });
        // [userId, afterId or -1, count]: the newest messages after afterId, newest first.
        s.bare("Cracknel.Messaging.getNewMessages", 3, c -> chat(db, c.me(), c.other(0), c.i(1), Integer.MAX_VALUE, c.i(2)));
        // [userId, beforeId, -1, count]
        s.bare("Cracknel.Messaging.getOldMessages", 4, c -> chat(db, c.me(), c.other(0), -1, c.i(1), c.i(3)));
        // [count, withPhoto]
        s.bare("Cracknel.Messaging.getConversations", 2, c -> conversations(db, c.me(), Integer.MAX_VALUE, c.i(0)));
        // [lastMessageId or -1, -1, count, boldMode]; -1 (no page received yet) has nothing older,
        // as rows that came since arrive by push.
        s.bare("Cracknel.Messaging.getOldConversations", 4, c -> conversations(db, c.me(), c.i(0), c.i(2)));
        s.bare("Cracknel.Messaging.getLastUserConversationsMembersNEW", 0, c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> conversation : conversations(db, c.me(), Integer.MAX_VALUE, Integer.MAX_VALUE)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("userid", conversation.get("userid"));
                list.add(m);
            }
            return list;
        });
        // Hides the conversation up to its newest message for the caller only.
        s.gr("Cracknel.Messaging.deleteConversation", 1, c -> {
            Store.User me = c.me();
            Store.Message last = null;
            for (Store.Message m : db.messages) {
                if (between(m, me.id, c.i(0))) last = m;
            }
            if (last == null) throw new Failure(BackendServer.NOT_FOUND);
            db.clearedChats.put(Store.owned(me.id, c.i(0)), last.id);
            return null;
        });

        s.gr("Cracknel.Messaging.reportMessage", 1, c -> {
            for (Store.Message m : db.messages) {
                if (m.id == c.i(0) && m.to == c.me().id) {
                    s.record("message report", c.me(), m.id, m.from, m.text);
                    return null;
                }
            }
            throw new Failure(BackendServer.NOT_FOUND);
        });
        // [myUserId, targetUserId, full image url]
        s.gr("Cracknel.Messaging.reportPhoto", 3, c -> {
            s.record("photo report", c.me(), c.other(1).id, c.s(2));
            return null;
        });
        s.gr("Cracknel.Messaging.reportUser", 2, c -> {
            s.record("user report", c.me(), c.other(0).id, c.s(1));
            return null;
        });
    }

    private static boolean between(Store.Message m, int a, int b) {
        return m.from == a && m.to == b || m.from == b && m.to == a;
    }

    /** Messages with after < id < before not deleted by me, newest first, at most count; mine become read. */
    private static List<Map<String, Object>> chat(Store db, Store.User me, Store.User o, int after, int before, int count) {
        Integer cleared = db.clearedChats.get(Store.owned(me.id, o.id));
        after = Math.max(after, cleared == null ? -1 : cleared);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = db.messages.size() - 1; i >= 0 && list.size() < count; i--) {
            Store.Message m = db.messages.get(i);
            if (!between(m, me.id, o.id) || m.id <= after || m.id >= before) continue;
            if (m.to == me.id) m.read = true;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", m.id);
            json.put("ismy", m.from == me.id ? 1 : 0);
            json.put("text", m.text);
            json.put("ts", Store.ts(m.ts));
            list.add(json);
        }
        return list;
    }

    /** One row per chat partner, by newest message, newest first, older than before, at most count. */
    private static List<Map<String, Object>> conversations(Store db, Store.User me, int before, int count) {
        Map<Integer, Store.Message> last = new LinkedHashMap<>();
        for (int i = db.messages.size() - 1; i >= 0; i--) {
            Store.Message m = db.messages.get(i);
            int partner = m.from == me.id ? m.to : m.from;
            if (m.from != me.id && m.to != me.id || last.containsKey(partner)) continue;
            Integer cleared = db.clearedChats.get(Store.owned(me.id, partner));
            if (cleared == null || m.id > cleared) last.put(partner, m);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Message m : last.values()) {
            Store.User u = db.user(m.from == me.id ? m.to : m.from);
            if (m.id >= before || db.hidden(me, u)) continue;
            if (list.size() == count) break;
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("userid", u.id);
            json.put("username", u.username);
            json.put("age", Store.age(u.birthdate));
            json.put("image", db.thumb(u, me));
            json.put("gender", u.gender);
            json.put("text", m.text);
            json.put("message_id", m.id);
            json.put("timestamp", Store.ts(m.ts));
            json.put("unread", db.unreadMessages(me, u.id));
            list.add(json);
        }
        return list;
    }
}
