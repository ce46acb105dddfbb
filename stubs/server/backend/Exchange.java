/*
 * Replacement for the app's backend server: what costs or brings coins. Friendship requests
 * (Friendship.*), pokes, gifts (Gifts.*), the balance (Profile.getCoins), coupons, offers and
 * providers (Billing.*), the web payment pages under /community/billing/ and the gift pictures
 * under /g/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.BackendServer.Failure;

final class Exchange {

    static void register(final BackendServer s) {
        final Store db = s.db;
        s.gr("Cracknel.Profile.getCoins", 0, c -> coins(c.me()));

        s.gr("Cracknel.Friendship.addFriendship", 1, c -> {
            Store.User me = c.me(), o = target(s, c);
            Store.Friendship f = db.friendship(me.id, o.id);
            if (f != null) throw new Failure(f.accepted ? BackendServer.ALREADY_FRIENDS : BackendServer.FRIENDSHIP_PENDING);
            pay(me, db.cfg("friendship_cost"));
            f = new Store.Friendship();
            f.from = me.id;
            f.to = o.id;
            db.friendships.put(Store.pair(me.id, o.id), f);
            Discovery.event(db, me, o, "friendship");
            s.push(me, o, "friendship", null, me.username + " wants to be your friend");
            return coins(me);
        });
        s.gr("Cracknel.Friendship.acceptFriendship", 1, c -> {
            Store.User me = c.me();
            Store.Friendship f = db.friendship(me.id, c.i(0));
            if (f == null || f.accepted || f.to != me.id) throw new Failure(BackendServer.NOT_FOUND);
            f.accepted = true;
            return coins(me);
        });
        s.gr("Cracknel.Friendship.rejectFriendship", 1, c -> {
            Store.User me = c.me();
            Store.Friendship f = db.friendship(me.id, c.i(0));
            if (f == null || f.accepted || f.to != me.id) throw new Failure(BackendServer.NOT_FOUND);
            db.friendships.remove(Store.pair(me.id, c.i(0)));
            return null;
        });
        // Ends a friendship, or withdraws the caller's own request.
        s.gr("Cracknel.Friendship.cancelFriendship", 1, c -> {
            Store.User me = c.me();
            Store.Friendship f = db.friendship(me.id, c.i(0));
            if (f == null || !f.accepted && f.from != me.id) throw new Failure(BackendServer.NOT_FOUND);
            db.friendships.remove(Store.pair(me.id, c.i(0)));
            return null;
        });
        s.bare("Cracknel.Friendship.getAcceptedFriendships", 2, c -> friendships(db, c, true));
        s.bare("Cracknel.Friendship.getPendingFriendships", 2, c -> friendships(db, c, false));

        s.gr("Cracknel.Messaging.sendPoke", 1, c -> {
            Store.User me = c.me(), o = target(s, c);
            if (db.freePokes(me) > 0) {
                me.freePokes--;
            } else {
                pay(me, db.cfg("poke_cost"));
            }
            Discovery.event(db, me, o, "poke");
            s.push(me, o, "poke", null, me.username + " poked you");
            return coins(me);
        });
        s.bare("Cracknel.Messaging.getPokesNEW", 2, c -> Store.page(Discovery.people(db, c.me(), "poke", true), c.i(0), c.i(1)));
        s.bare("Cracknel.Messaging.getPokesByMe", 2, c -> Store.page(Discovery.people(db, c.me(), "poke", false), c.i(0), c.i(1)));

        s.bare("Cracknel.Gifts.getCategories", 0, c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : db.seed.getAsJsonArray("gift_categories")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("category_id", e.getAsJsonObject().get("category_id"));
                m.put("name", e.getAsJsonObject().get("name"));
                m.put("image", "/g/c" + e.getAsJsonObject().get("category_id") + ".png");
                list.add(m);
            }
            return list;
        });
        s.bare("Cracknel.Gifts.getGifts", 1, c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : db.seed.getAsJsonArray("gift_categories")) {
                if (e.getAsJsonObject().get("category_id").getAsInt() != c.i(0)) continue;
                for (JsonElement g : e.getAsJsonObject().getAsJsonArray("gifts")) list.add(gift(g.getAsJsonObject()));
            }
            return list;
        });
        // [userId, giftId, text]
        s.gr("Cracknel.Gifts.sendGift", 3, c -> {
            Store.User me = c.me(), o = target(s, c);
            JsonObject gift = null;
            for (JsonElement e : db.seed.getAsJsonArray("gift_categories")) {
                for (JsonElement g : e.getAsJsonObject().getAsJsonArray("gifts")) {
                    if (g.getAsJsonObject().get("id").getAsInt() == c.i(1)) gift = gift(g.getAsJsonObject());
                }
            }
            if (gift == null) throw new Failure(BackendServer.NOT_FOUND);
            pay(me, gift.get("price").getAsInt());
            Store.Event e = Discovery.event(db, me, o, "gift");
            e.gift = gift;
            e.text = c.s(2) == null ? "" : c.s(2);
            Map<String, String> extra = new LinkedHashMap<>();
            extra.put("id", String.valueOf(e.id));
            extra.put("text", e.text);
            extra.put("name", gift.get("name").getAsString());
            extra.put("gift_id", gift.get("id").getAsString());
            extra.put("gift_image", gift.get("image").getAsString());
            s.push(me, o, "gift", extra, me.username + " sent you a gift");
            return coins(me);
        });
        s.bare("Cracknel.Gifts.getIncommingGifts", 2, c -> gifts(db, c, true));
        s.bare("Cracknel.Gifts.getOutgoingGifts", 2, c -> gifts(db, c, false));

        s.gr("Cracknel.Billing.redeemCoupon", 1, c -> {
            Store.User me = c.me();
            for (JsonElement e : db.seed.getAsJsonArray("coupons")) {
                String code = e.getAsJsonObject().get("code").getAsString();
                if (!code.equalsIgnoreCase(c.s(0))) continue;
                if (!me.coupons.add(code)) throw new Failure(BackendServer.COUPON_USED);
                me.coins += e.getAsJsonObject().get("coins").getAsInt();
                return coins(me);
            }
            throw new Failure(BackendServer.UNKNOWN_COUPON);
        });
        s.bare("Cracknel.Billing.getProviders", 1, c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : db.seed.getAsJsonArray("providers")) {
                JsonObject p = e.getAsJsonObject();
                if (!p.getAsJsonArray("platforms").contains(c.params.get(0))) continue;
                JsonObject o = p.deepCopy();
                o.remove("platforms");
                list.add(o);
            }
            return list;
        });
        // [provider, country]
        s.bare("Cracknel.Billing.getOffers", 2, c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : db.seed.getAsJsonArray("offers")) {
                JsonObject o = e.getAsJsonObject();
                JsonArray countries = o.getAsJsonArray("countries");
                if (!o.get("provider").getAsString().equals(c.s(0))
                        || countries != null && (c.s(1) == null || !countries.contains(new JsonPrimitive(c.s(1).toLowerCase())))) {
                    continue;
                }
                JsonObject offer = o.deepCopy();
                offer.remove("countries");
                list.add(offer);
            }
            return list;
        });
        // [provider, purchaseToken, packageName]: a Play purchase can only be checked with Google's
        // Play Developer API, which is out of reach here, so no receipt is taken and no coins given.
        s.gr("Cracknel.Billing.verificationReceipt", 3, c -> {
            s.record("receipt", c.me(), c.s(0), c.s(1), c.s(2));
            throw new Failure(BackendServer.RECEIPT_NOT_VERIFIED);
        });

        s.page("/community/billing/", (ex, path) -> billingPage(s, ex, path));
        s.page("/g/", (ex, path) -> {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
            g.fillOval(8, 8, 80, 80);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "png", bytes);
            BackendServer.send(ex, 200, "image/png", bytes.toByteArray());
        });
    }

    private static Map<String, Object> coins(Store.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("coins", u.coins);
        return m;
    }

    private static void pay(Store.User u, int price) throws Failure {
        if (u.coins < price) throw new Failure(BackendServer.NOT_ENOUGH_COINS);
        u.coins -= price;
    }

    /** The other user of a paid action: not the caller, and not blocked either way. */
    private static Store.User target(BackendServer s, BackendServer.Call c) throws Failure {
        Store.User me = c.me(), o = c.other(0);
        if (o == me) throw new Failure(BackendServer.INVALID_VALUE);
        if (s.db.hidden(me, o)) throw new Failure(BackendServer.BLOCKED);
        return o;
    }

    private static JsonObject gift(JsonObject seed) {
        JsonObject g = seed.deepCopy();
        g.addProperty("image", "/g/" + seed.get("id").getAsInt() + ".png");
        return g;
    }

    private static List<Map<String, Object>> friendships(Store db, BackendServer.Call c, boolean accepted) throws Failure {
        Store.User me = c.me();
        List<Store.User> list = new ArrayList<>();
        for (Store.Friendship f : db.friendships.values()) {
            if (f.accepted != accepted || (accepted ? f.from != me.id && f.to != me.id : f.to != me.id)) continue;
            Store.User u = db.user(f.from == me.id ? f.to : f.from);
            if (!db.hidden(me, u)) list.add(u);
        }
        Collections.reverse(list);
        return Discovery.smalls(db, me, Store.page(list, c.i(0), c.i(1)));
    }

    /** ReceivedGiftItems, newest first; the user fields are the other side's. */
    private static List<Map<String, Object>> gifts(Store db, BackendServer.Call c, boolean incoming) throws Failure {
        Store.User me = c.me();
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = db.events.size() - 1; i >= 0; i--) {
            Store.Event e = db.events.get(i);
            if (!e.type.equals("gift") || (incoming ? e.to : e.from) != me.id) continue;
            if (incoming) e.seen = true;
            Store.User u = db.user(incoming ? e.from : e.to);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userid", u.id);
            m.put("username", u.username);
            m.put("age", Store.age(u.birthdate));
            m.put("image", db.thumb(u, me));
            m.put("gift_id", e.gift.get("id"));
            m.put("name", e.gift.get("name"));
            m.put("gift_image", e.gift.get("image"));
            m.put("message", e.text);
            m.put("date", Store.ts(e.date));
            list.add(m);
        }
        return Store.page(list, c.i(0), c.i(1));
    }

    /**
     * complete/provider/{p}/offer/{id}: the offer with a form to pay; POST pay/...: credits the
     * coins and goes on to success/..., which the app watches for. The user comes from the session
     * cookie or Basic auth that the app's web view sends.
     */
    private static void billingPage(BackendServer s, HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        String html;
        int status = 200;
        synchronized (s.db) {
            Store.User u = s.webUser(ex);
            JsonObject offer = null;
            if (parts.length == 8 && parts[4].equals("provider") && parts[6].equals("offer") && !parts[5].equals("google")) {
                for (JsonElement e : s.db.seed.getAsJsonArray("offers")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("provider").getAsString().equals(parts[5]) && o.get("offerId").getAsString().equals(parts[7])) offer = o;
                }
            }
            String tail = "/provider/" + parts[parts.length - 3] + "/offer/" + parts[parts.length - 1];
            if (u == null) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"coins\"");
                status = 401;
                html = "<p>Please sign in.</p>";
            } else if (offer == null) {
                status = 404;
                html = "<p>No such offer.</p>";
            } else if (parts[3].equals("complete") && ex.getRequestMethod().equals("GET")) {
                html = "<h1>" + offer.get("coins").getAsInt() + " coins</h1><p>Price: " + offer.get("cost").getAsString() + " "
                        + (offer.get("currency").getAsString().isEmpty() ? "&euro;" : offer.get("currency").getAsString())
                        + "</p><form method=\"post\" action=\"/community/billing/pay" + tail + "\"><button type=\"submit\">Pay now</button></form>";
            } else if (parts[3].equals("pay") && ex.getRequestMethod().equals("POST")) {
                u.coins += offer.get("coins").getAsInt();
                s.record("payment", u, parts[5], parts[7], offer.get("coins").getAsInt(), offer.get("cost").getAsString());
                ex.getResponseHeaders().set("Location", "/community/billing/success" + tail);
                BackendServer.send(ex, 303, "text/html", new byte[0]);
                return;
            } else if (parts[3].equals("success") && ex.getRequestMethod().equals("GET")) {
                html = "<h1>Thank you</h1><p>Your coins were added. Balance: " + u.coins + " coins.</p>";
            } else {
                status = 404;
                html = "<p>Not found.</p>";
            }
        }
        BackendServer.send(ex, status, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                        + "<title>Coins</title></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
