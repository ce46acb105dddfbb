/*
 * Replacement for the app's backend server: own and other profiles, push settings, password and
 * account deletion (Profile.*), and the photo gallery (Gallery.*) with its stored image files.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.BackendServer.Failure;

final class Profiles {

    static void register(final BackendServer s) {
        final Store db = s.db;
        s.bare("Cracknel.Profile.getFullProfile", 2, c -> db.user(c.other(0), c.me()));
        // [flirtText, searches, interest ids "3,7", birth yyyy-MM-dd, marital label, searching label]
        s.gr("Cracknel.Profile.updateProfileInfo", 6, c -> {
            Store.User me = c.me();
            String marital = c.s(4) == null || c.s(4).isEmpty() ? "unknown" : c.s(4);
            String searching = c.s(5) == null || c.s(5).isEmpty() ? "unknown" : c.s(5);
            if (!Arrays.asList("m", "w", "b").contains(c.s(1)) || db.label("marital", marital) == null
                    || db.label("searching", searching) == null) {
                throw new Failure(BackendServer.INVALID_VALUE);
            }
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                f.setLenient(false);
                f.parse(c.s(3));
            } catch (Exception e) {
                throw new Failure(BackendServer.INVALID_VALUE);
            }
            if (Store.age(c.s(3)) < 18) throw new Failure(BackendServer.INVALID_VALUE);
            List<Integer> interests = new ArrayList<>();
            for (String id : c.s(2) == null ? new String[0] : c.s(2).split(",")) {
                if (id.trim().isEmpty()) continue;
                int i = Integer.parseInt(id.trim());
                if (db.interest(i) == null) throw new Failure(BackendServer.INVALID_VALUE);
                if (!interests.contains(i)) interests.add(i);
            }
            me.flirttext = c.s(0) == null ? "" : c.s(0);
            me.searches = c.s(1);
            me.interests = interests;
            me.birthdate = c.s(3);
            me.marital = marital;
            me.searching = searching;
            return db.user(me, me);
        });
        // Plain texts; the stored password (and the chat password) is their md5.
        s.gr("Cracknel.Profile.changePassword", 2, c -> {
            Store.User me = c.me();
            if (me.password == null || c.s(0) == null || !me.password.equalsIgnoreCase(BackendServer.md5(c.s(0)))) {
                throw new Failure(BackendServer.WRONG_PASSWORD);
            }
            if (c.s(1) == null) throw new Failure(BackendServer.INVALID_VALUE);
            String old = me.xmppPassword();
            me.password = BackendServer.md5(c.s(1));
            if (me.social == null) s.xmpp.account(me.username, me.password, old);
            return null;
        });
        s.gr("Cracknel.Profile.deleteAccount", 0, c -> {
            final Store.User me = c.me();
            db.users.remove(me.id);
            db.messages.removeIf(m -> m.from == me.id || m.to == me.id);
            db.events.removeIf(e -> e.from == me.id || e.to == me.id);
            db.friendships.values().removeIf(f -> f.from == me.id || f.to == me.id);
            for (Store.User o : db.users.values()) {
                o.favorites.remove(me.id);
                o.blocked.remove(me.id);
            }
            for (Store.Image i : me.images) {
                db.files.remove(i.path);
                db.files.remove(i.thumb);
            }
            s.xmpp.delete(me.username, me.xmppPassword());
            return null;
        });
        s.bare("Cracknel.Profile.getAllInterestsCategories", 0, c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : db.seed.getAsJsonArray("interest_categories")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("label", e.getAsJsonObject().get("label"));
                m.put("text", e.getAsJsonObject().get("text"));
                list.add(m);
            }
            return list;
        });
        s.bare("Cracknel.Profile.getInterestsForCategory", 1, c -> {
            for (JsonElement e : db.seed.getAsJsonArray("interest_categories")) {
                if (e.getAsJsonObject().get("label").getAsString().equals(c.s(0))) return e.getAsJsonObject().get("interests");
            }
            return new JsonArray();
        });
        s.gr("Cracknel.Profile.enableOption", 1, c -> setOptions(c, new int[]{c.i(0)}, true));
        s.gr("Cracknel.Profile.disableOption", 1, c -> setOptions(c, new int[]{c.i(0)}, false));
        s.gr("Cracknel.Profile.enableAllPushOptions", 0, c -> setOptions(c, Store.PUSH_CODES, true));
        s.gr("Cracknel.Profile.disableAllPushOptions", 0, c -> setOptions(c, Store.PUSH_CODES, false));
        s.bare("Cracknel.Profile.getSupport", 1, c -> db.small(db.user(db.supportId), c.me()));

        s.gr("Cracknel.Gallery.uploadImage", 1, c -> {
            if (!addImage(s, c.me(), c.s(0))) throw new Failure(BackendServer.INVALID_VALUE);
            return db.user(c.me(), c.me());
        });
        s.gr("Cracknel.Gallery.deleteImage", 1, c -> {
            Store.User me = c.me();
            Store.Image image = image(me, c.i(0));
            me.images.remove(image);
            db.files.remove(image.path);
            db.files.remove(image.thumb);
            if (image.main && !me.images.isEmpty()) me.images.get(0).main = true;
            return db.user(me, me);
        });
        s.gr("Cracknel.Gallery.setMainImage", 1, c -> {
            Store.User me = c.me();
            Store.Image image = image(me, c.i(0));
            for (Store.Image i : me.images) i.main = i == image;
            return db.user(me, me);
        });
        s.gr("Cracknel.Gallery.togglePrivateImage", 1, c -> {
            Store.User me = c.me();
            Store.Image image = image(me, c.i(0));
            image.isPrivate = !image.isPrivate;
            return db.user(me, me);
        });
    }

    /** Answers {settings} even on failure: the app reads it without checking success. */
    private static Map<String, Object> setOptions(BackendServer.Call c, int[] codes, boolean on) throws Failure {
        Store.User me = c.me();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("settings", me.settings);
        for (int code : codes) {
            boolean known = false;
            for (int k : Store.PUSH_CODES) known |= k == code;
            if (!known) throw new Failure(BackendServer.INVALID_VALUE, data);
            if (on) me.settings.add(code);
            else me.settings.remove(code);
        }
        return data;
    }

    private static Store.Image image(Store.User me, int id) throws Failure {
        for (Store.Image i : me.images) {
            if (i.id == id) return i;
        }
        throw new Failure(BackendServer.NOT_FOUND);
    }

    /**
     * Adds a photo given as base64 (line breaks allowed) or as a picture URL (social accounts):
     * stored as a JPEG and a thumbnail; the first one becomes the main photo. False if it is no image.
     */
    static boolean addImage(BackendServer s, Store.User u, String data) {
        if (data == null || data.trim().isEmpty()) return false;
        try {
            byte[] bytes;
            if (data.startsWith("http://") || data.startsWith("https://")) {
                URLConnection connection = new URL(data).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    bytes = BackendServer.readAll(in);
                }
            } else {
                int comma = data.indexOf("base64,");
                bytes = Base64.getMimeDecoder().decode(comma < 0 ? data : data.substring(comma + 7));
            }
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(bytes));
            if (picture == null) return false;
            Store.Image image = new Store.Image();
            image.id = s.db.nextId();
            image.path = "/u/" + u.id + "/" + image.id + ".jpg";
            image.thumb = "/u/" + u.id + "/" + image.id + "_t.jpg";
            image.main = u.images.isEmpty();
            s.db.files.put(image.path, jpeg(picture, 1280));
            s.db.files.put(image.thumb, jpeg(picture, 200));
            u.images.add(image);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("backend: image of " + u.username + " not taken: " + e);
            return false;
        }
    }

    private static byte[] jpeg(BufferedImage picture, int max) throws IOException {
        double f = Math.min(1.0, (double) max / Math.max(picture.getWidth(), picture.getHeight()));
        int w = Math.max(1, (int) Math.round(picture.getWidth() * f));
        int h = Math.max(1, (int) Math.round(picture.getHeight() * f));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(picture, 0, 0, w, h, Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }
}
