// PanelStub: a STAND-IN for the family panel server of com.telvenix (the app's remote/Api.kt base
// https://panel.example/api/v1), for runs and tests only; it is not the real panel.
// Plain JDK com.sun.net.httpserver, one file, the families kept in memory (lost on exit).
// Start: java stubs/panel/PanelStub.java [port [update.apk versionCode]]   (no port or 0: a free one)
// With an update given it is published: /app/version answers its versionCode and /download (beside
// /api/v1, where the app's Updater looks) serves the file; with none, versionCode 0 and no download.
// Binds 127.0.0.1 and prints "PanelStub listening on http://127.0.0.1:<port>/api/v1"; the app reaches it
// through filesDir/api_base (debug builds). Every answer carries a Date header.
// Billing answers unpaid: no purchase is confirmed, no debug grant, no promo code exists, premiumUntil
// stays 0; Google sign-in is refused (the stand-in can't verify an id token).
// Paths: the parent's /family, /children/..., /billing/..., /push/register, /app/version, /download and the
// child's /device/... (tasks, and the ChildSync exchange: pair, report, settings, events, diag,
// photo, profile, disconnect).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

@SuppressWarnings({"unchecked", "rawtypes"})
public class PanelStub {
    static final String API = "/api/v1";
    static final Map<String, Map> parents = new HashMap<>();   // parent token -> family
    static final Map<String, Object[]> devices = new HashMap<>(); // device token -> {family, child, device}
    static final Map<String, Object[]> codes = new HashMap<>();   // pairing code -> {family, childId, expiresAt}
    static long nextId = 1000;
    static final Random rnd = new Random();
    static byte[] update;          // the published update (null: none)
    static int updateCode;         // its versionCode (0: nothing published)

    public static void main(String[] a) throws Exception {
        if (a.length > 2) { update = java.nio.file.Files.readAllBytes(java.nio.file.Path.of(a[1])); updateCode = Integer.parseInt(a[2]); }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", a.length > 0 ? Integer.parseInt(a[0]) : 0), 0);
        s.createContext("/", PanelStub::handle);
        s.start();
        System.out.println("PanelStub listening on http://127.0.0.1:" + s.getAddress().getPort() + API);
    }

    static class Err extends RuntimeException {
        final int code;
        Err(int code, String detail) { super(detail); this.code = code; }
    }

    static synchronized void handle(HttpExchange x) {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] in = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getPath();
            if (path.equals("/download")) {
                if (update == null) throw new Err(404, "nothing published");
                out = update; type = "application/vnd.android.package-archive";
            } else {
                if (!path.startsWith(API)) throw new Err(404, "not found");
                Object r = route(x.getRequestMethod(), path.substring(API.length()), x.getRequestHeaders().getFirst("Authorization"), in,
                    String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).startsWith("application/json"));
                if (r instanceof byte[]) { out = (byte[]) r; type = "image/jpeg"; }
                else out = json(r == null ? new LinkedHashMap<>() : r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Err e) {
            code = e.code;
            out = json(Map.of("detail", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 400;
            out = json(Map.of("detail", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        try {
            x.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) x.getResponseBody().write(out);
        } catch (Exception ignored) {
        } finally { x.close(); }
    }

    // ---- routing -------------------------------------------------------------------------------

    static String[] w = {};   // the '*' parts of the last matched pattern
    static String query = "";

    static boolean is(String method, String path, String pattern) {
        String[] mp = pattern.split(" ", 2);
        if (!Arrays.asList(mp[0].split("\\|")).contains(method)) return false;
        String[] p = path.split("/"), q = mp[1].split("/");
        if (p.length != q.length) return false;
        List<String> ws = new ArrayList<>();
        for (int i = 0; i < p.length; i++)
            if (q[i].equals("*")) ws.add(p[i]); else if (!q[i].equals(p[i])) return false;
        w = ws.toArray(new String[0]);
        return true;
    }

    static Object route(String m, String path, String auth, byte[] in, boolean isJson) {
        Map<String, Object> b = in.length > 0 && isJson ? (Map) parse(new String(in, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        long now = System.currentTimeMillis();
        // -- no token
        if (is(m, path, "POST /family")) {
            Map f = new LinkedHashMap();
            f.put("children", new LinkedHashMap()); f.put("events", new ArrayList()); f.put("accounts", new ArrayList());
            String t = "p-" + UUID.randomUUID();
            parents.put(t, f);
            return Map.of("token", t);
        }
        if (is(m, path, "POST /oauth/google") || is(m, path, "POST /restore") || is(m, path, "POST /auth/google"))
            throw new Err(403, "id token not verified");
        if (is(m, path, "GET /app/version")) return Map.of("versionCode", updateCode, "versionName", update == null ? "" : "stand-in");
        if (is(m, path, "POST /device/pair")) return pair(b, now);
        if (path.startsWith("/device")) return device(m, path, token, b, in, now);
        // -- parent token
        Map f = token == null ? null : parents.get(token);
        if (f == null) throw new Err(401, "unknown token");
        Map<String, Map> kids = (Map) f.get("children");
        if (is(m, path, "GET /family")) {
            List cs = new ArrayList();
            for (Map c : kids.values()) cs.add(childJson(c));
            List ev = new ArrayList((List) f.get("events"));
            Collections.reverse(ev);
            return map("children", cs, "events", ev, "premiumUntil", 0, "debugPremium", false, "accounts", f.get("accounts"));
        }
        if (is(m, path, "DELETE /family")) { forget(f, null); parents.values().removeIf(v -> v == f); return null; }
        if (is(m, path, "POST /family/signout") || is(m, path, "DELETE /auth/session")) { parents.remove(token); return null; }
        if (is(m, path, "POST /billing/promo")) throw new Err(404, "no such code");
        if (is(m, path, "POST /billing/redeem") || is(m, path, "POST /billing/google")) throw new Err(402, "purchase not confirmed");
        if (is(m, path, "POST /billing/debug")) throw new Err(403, "debug grant refused");
        if (is(m, path, "POST /push/register")) { ((List) f.computeIfAbsent("push", k -> new ArrayList())).add(b.get("token")); return null; }
        if (is(m, path, "POST /children")) {
            String id = "c" + (nextId++);
            Map c = map("id", id, "colorIdx", kids.size(), "character", "", "tamperLock", false, "tamperLog", new ArrayList(),
                "usedTodayMs", 0, "bonusTodayMin", 0, "usageToday", new ArrayList(), "week", new ArrayList(Collections.nCopies(7, 0)),
                "history", new ArrayList(), "days", new ArrayList(), "installedApps", new ArrayList(), "devices", new ArrayList(),
                "avatarVersion", 0, "battery", -1, "charging", false, "reportAt", 0, "settings", new LinkedHashMap());
            profile(c, b);
            kids.put(id, c);
            return newCode(f, id, now);
        }
        if (!path.startsWith("/children/")) throw new Err(404, "not found");
        Map c = kids.get(path.split("/")[2]);
        if (c == null) throw new Err(404, "no such child");
        String cid = (String) c.get("id");
        if (is(m, path, "PATCH|PUT /children/*/settings")) {
            c.put("settings", b); c.put("_settingsVersion", num(c.get("_settingsVersion")) + 1); return null;
        }
        if (is(m, path, "PATCH|PUT /children/*/profile")) { profile(c, b); return null; }
        if (is(m, path, "POST /children/*/pairing-code") || is(m, path, "POST /children/*/code")) return newCode(f, cid, now);
        if (is(m, path, "DELETE /children/*")) { kids.remove(cid); forget(f, cid); return null; }
        if (is(m, path, "DELETE /children/*/devices/*")) {
            ((List<Map>) c.get("devices")).removeIf(d -> d.get("id").equals(w[1]));
            devices.values().removeIf(v -> v[1] == c && ((Map) v[2]).get("id").equals(w[1]));
            return null;
        }
        if (is(m, path, "PUT|DELETE /children/*/avatar")) { setPhoto(c, in.length > 0 && m.equals("PUT") ? in : null); return null; }
        if (is(m, path, "GET /children/*/avatar")) {
            if (c.get("_photo") == null) throw new Err(404, "no avatar");
            return c.get("_photo");
        }
        if (is(m, path, "GET /children/*/runs/*/photo")) {
            Object p = ((Map) c.computeIfAbsent("_runPhotos", k -> new HashMap())).get(Long.parseLong(w[1]));
            if (p == null) throw new Err(404, "no photo");
            return p;
        }
        if (is(m, path, "GET /children/*/shop")) return shop(tasks(c), now);
        return Tasks.parent(m, path, c, b, now);
    }

    static Map newCode(Map f, String childId, long now) {
        String code;
        do code = String.valueOf(100000 + rnd.nextInt(900000)); while (codes.containsKey(code));
        long exp = now + 10 * 60_000;
        codes.put(code, new Object[]{f, childId, exp});
        return map("code", code, "childId", childId, "expiresAt", exp);
    }

    /** Drops the tokens and codes of a family (or of one of its children). */
    static void forget(Map f, String childId) {
        devices.values().removeIf(v -> v[0] == f && (childId == null || ((Map) v[1]).get("id").equals(childId)));
        codes.values().removeIf(v -> v[0] == f && (childId == null || v[1].equals(childId)));
    }

    static void profile(Map c, Map b) {
        for (String k : List.of("name", "gender", "avatar", "birthYear", "birthDate")) if (b.containsKey(k)) c.put(k, b.get(k));
    }

    static void setPhoto(Map c, byte[] jpeg) {
        c.put("_photo", jpeg);
        c.put("avatarVersion", num(c.get("avatarVersion")) + 1);
    }

    static Map childJson(Map c) {
        Map o = new LinkedHashMap();
        c.forEach((k, v) -> { if (!((String) k).startsWith("_")) o.put(k, v); });
        Map t = tasks(c);
        long pending = 0;
        for (Map r : (List<Map>) t.get("runs")) if ("submitted".equals(r.get("status"))) pending++;
        for (Map r : (List<Map>) t.get("bids")) if ("pending".equals(r.get("status"))) pending++;
        for (Map r : (List<Map>) t.get("redemptions")) if ("pending".equals(r.get("status"))) pending++;
        o.put("tasksPending", pending);
        return o;
    }

    // ---- the child's phone ----------------------------------------------------------------------

    static Map pair(Map b, long now) {
        Object[] k = codes.get(String.valueOf(b.get("code")));
        if (k == null) throw new Err(404, "no such code");
        if ((long) k[2] < now) { codes.remove(String.valueOf(b.get("code"))); throw new Err(410, "code expired"); }
        codes.remove(String.valueOf(b.get("code")));
        Map f = (Map) k[0];
        Map c = (Map) ((Map) f.get("children")).get(k[1]);
        if (c == null) throw new Err(404, "no such child");
        String model = String.valueOf(b.getOrDefault("model", "phone"));
        List<Map> ds = (List) c.get("devices");
        Map d = map("id", "d" + (nextId++), "model", model, "lastSeen", now);
        ((List) f.get("events")).add(map("childId", c.get("id"), "text", c.get("name") + ": new device — " + model, "at", now, "alarm", !ds.isEmpty()));
        ds.add(d);
        String t = "dev-" + UUID.randomUUID();
        devices.put(t, new Object[]{f, c, d});
        Map r = familyData(c);
        r.put("token", t);
        r.put("childId", c.get("id"));
        return r;
    }

    /** What the child's phone keeps of its family (pair and report answers). */
    static Map familyData(Map c) {
        return map("name", c.get("name"), "gender", c.get("gender"), "avatar", c.get("avatar"), "character", c.get("character"),
            "colorIdx", c.get("colorIdx"), "premiumUntil", 0, "avatarVersion", c.get("avatarVersion"));
    }

    static Object device(String m, String path, String token, Map b, byte[] in, long now) {
        Object[] dv = token == null ? null : devices.get(token);
        if (dv == null) throw new Err(401, "unknown device");
        Map f = (Map) dv[0], c = (Map) dv[1], d = (Map) dv[2];
        d.put("lastSeen", now);
        if (is(m, path, "DELETE /device") || is(m, path, "POST /device/disconnect")) {
            ((List) c.get("devices")).remove(d); devices.remove(token); return null;
        }
        if (is(m, path, "POST /device/report")) {
            for (String k : List.of("usedTodayMs", "bonusTodayMin", "usageToday", "week", "days", "installedApps", "tamperLock", "tamperLog", "battery", "charging"))
                if (b.containsKey(k)) c.put(k, b.get(k));
            c.put("reportAt", now);
            Map r = familyData(c);
            r.put("settingsVersion", num(c.get("_settingsVersion")));
            r.put("settings", c.get("settings"));
            r.put("tasksRev", num(tasks(c).get("rev")));
            return r;
        }
        if (is(m, path, "PUT /device/settings")) {
            c.put("settings", b); c.put("_settingsVersion", num(c.get("_settingsVersion")) + 1);
            return map("version", c.get("_settingsVersion"));
        }
        if (is(m, path, "POST /device/events")) {
            ((List) f.get("events")).add(map("childId", c.get("id"), "text", c.get("name") + ": " + b.get("text"),
                "at", b.getOrDefault("at", now), "alarm", Boolean.TRUE.equals(b.get("alarm"))));
            return null;
        }
        if (is(m, path, "POST /device/diag")) { ((List) c.computeIfAbsent("_diag", k -> new ArrayList())).add(b); return null; }
        if (is(m, path, "PUT /device/photo")) { setPhoto(c, in.length > 0 ? in : null); return map("avatarVersion", c.get("avatarVersion")); }
        if (is(m, path, "GET /device/photo")) {
            if (c.get("_photo") == null) throw new Err(404, "no photo");
            return c.get("_photo");
        }
        if (is(m, path, "PUT /device/profile")) { if (b.containsKey("avatar")) c.put("avatar", b.get("avatar")); return null; }
        return Tasks.child(m, path, c, b, in, now);
    }

    // ---- tasks and shop of one child ----------------------------------------------------------

    static Map tasks(Map c) {
        return (Map) c.computeIfAbsent("_tasks", k -> map("balance", 0, "earned", 0, "spent", 0, "goalRewardId", 0, "rev", 0,
            "config", map("timeCapMin", 60, "maxTaken", 2, "streakDays", 7, "streakBonus", false, "dealPct", 0, "weeklyReset", false),
            "tasks", new ArrayList(), "runs", new ArrayList(), "bids", new ArrayList(), "rewards", new ArrayList(),
            "redemptions", new ArrayList(), "ledger", new ArrayList()));
    }

    static String today() { return LocalDate.now().toString(); }

    static Map shop(Map t, long now) {
        LocalDate d = LocalDate.now();
        String monday = d.minusDays(d.getDayOfWeek().getValue() - 1).toString(), lastMonday = d.minusDays(d.getDayOfWeek().getValue() + 6).toString();
        long week = 0, last = 0, count = 0, minutes = 0;
        Map<String, Long> byDay = new LinkedHashMap<>();
        for (int i = 6; i >= 0; i--) byDay.put(d.minusDays(i).toString(), 0L);
        Map<String, Map> top = new LinkedHashMap<>();
        for (Map r : (List<Map>) t.get("redemptions")) {
            if (!"pending".equals(r.get("status")) && !"done".equals(r.get("status"))) continue;
            String date = (String) r.get("date");
            long price = num(r.get("price"));
            if (date.compareTo(monday) >= 0) {
                week += price;
                if (num(r.get("rewardId")) != 0) count++;
                if ("done".equals(r.get("status")) && !"custom".equals(r.get("kind"))) minutes += num(r.get("minutes"));
            } else if (date.compareTo(lastMonday) >= 0) last += price;
            byDay.computeIfPresent(date, (k, v) -> v + price);
            if (num(r.get("rewardId")) == 0) continue;
            Map e = top.computeIfAbsent(r.get("title") + "|" + r.get("kind") + "|" + r.get("minutes"),
                k -> map("title", r.get("title"), "kind", r.get("kind"), "minutes", r.get("minutes"), "count", 0L, "points", 0L));
            e.put("count", num(e.get("count")) + 1); e.put("points", num(e.get("points")) + price);
        }
        List bd = new ArrayList();
        byDay.forEach((k, v) -> bd.add(map("date", k, "points", v)));
        List tl = new ArrayList(top.values());
        tl.sort((p, q) -> Long.compare(num(((Map) q).get("count")), num(((Map) p).get("count"))));
        return map("weekSpent", week, "lastWeekSpent", last, "weekCount", count, "weekMinutes", minutes, "byDay", bd,
            "top", tl.subList(0, Math.min(5, tl.size())), "items", t.get("redemptions"));
    }

    static class Tasks {
        static Map state(Map c, long now) {
            Map t = tasks(c);
            String today = today();
            int dow = LocalDate.now().getDayOfWeek().getValue();
            List<Map> runs = (List) t.get("runs");
            // Today's run of every duty that falls on today (a one-off duty gets a single run).
            for (Map d : (List<Map>) t.get("tasks")) {
                if (!"duty".equals(d.get("kind"))) continue;
                String rep = String.valueOf(d.get("repeat"));
                boolean once = !rep.equals("daily") && !rep.equals("days");
                if (rep.equals("days") && !((List) d.getOrDefault("days", List.of())).contains((long) dow)) continue;
                if (runs.stream().anyMatch(r -> r.get("taskId").equals(d.get("id")) && (once || today.equals(r.get("date"))))) continue;
                long end = LocalDate.now().atTime(23, 59).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                Object due = d.get("dueMin");
                runs.add(run(d, "todo", num(d.get("points")),
                    due == null ? end : LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + num(due) * 60_000, end));
            }
            List rewards = new ArrayList();
            long timeBought = 0;
            for (Map r : (List<Map>) t.get("redemptions"))
                if (today.equals(r.get("date")) && "minutes".equals(r.get("kind")) && num(r.get("rewardId")) != 0
                    && ("pending".equals(r.get("status")) || "done".equals(r.get("status")))) timeBought += num(r.get("minutes"));
            for (Map r : (List<Map>) t.get("rewards")) rewards.add(priced(t, r, now));
            List ledger = new ArrayList((List) t.get("ledger"));
            Collections.reverse(ledger);
            return map("today", today, "balance", t.get("balance"), "earned", t.get("earned"), "spent", t.get("spent"), "streak", 0,
                "multiplier", 1.0, "config", t.get("config"), "timeBoughtToday", timeBought, "goalRewardId", t.get("goalRewardId"),
                "tasks", t.get("tasks"), "runs", runs, "bids", t.get("bids"), "rewards", rewards,
                "redemptions", t.get("redemptions"), "ledger", ledger);
        }

        static Map run(Map task, String status, long points, long deadline, long hard) {
            return map("id", nextId++, "taskId", task.get("id"), "kind", task.get("kind"), "title", task.get("title"), "date", today(),
                "status", status, "points", points, "awarded", 0, "deadline", deadline, "hardDeadline", hard, "late", false,
                "submittedAt", 0, "decidedAt", 0, "note", "", "hasPhoto", false);
        }

        /** The reward as the child sees it now: its price after a sale, what was bought today, why not now. */
        static Map priced(Map t, Map r, long now) {
            Map o = new LinkedHashMap(r);
            long pct = num(r.get("salePct")), until = num(r.get("saleUntil")), price = num(r.get("price"));
            boolean sale = pct > 0 && (until == 0 || until > now);
            o.put("priceNow", sale ? Math.max(1, (price * (100 - pct) + 50) / 100) : price);
            o.put("deal", sale);
            long todayCount = 0;
            for (Map x : (List<Map>) t.get("redemptions"))
                if (r.get("id").equals(x.get("rewardId")) && today().equals(x.get("date")) && !"cancelled".equals(x.get("status"))
                    && !"declined".equals(x.get("status")) && !"withdrawn".equals(x.get("status"))) todayCount++;
            o.put("boughtToday", todayCount);
            List days = (List) r.getOrDefault("days", List.of());
            String limit = num(r.get("stock")) == 0 ? "out of stock" : Boolean.TRUE.equals(r.get("paused")) ? "paused"
                : !days.isEmpty() && !days.contains((long) LocalDate.now().getDayOfWeek().getValue()) ? "not today"
                : num(r.get("perDay")) > 0 && todayCount >= num(r.get("perDay")) ? "day limit" : "";
            o.put("limit", limit);
            return o;
        }

        static Map find(Map t, String list, Object id) {
            for (Map o : (List<Map>) t.get(list)) if (String.valueOf(o.get("id")).equals(String.valueOf(id))) return o;
            throw new Err(404, "not found");
        }

        static void points(Map t, long delta, String reason, String kind, long now) {
            t.put("balance", num(t.get("balance")) + delta);
            if (kind.equals("spend") || kind.equals("refund")) t.put("spent", num(t.get("spent")) - delta);
            else if (delta > 0) t.put("earned", num(t.get("earned")) + delta);
            ((List) t.get("ledger")).add(map("delta", delta, "reason", reason, "kind", kind, "at", now));
        }

        static void refund(Map t, Map r, String status, long now) {
            String was = (String) r.get("status");
            r.put("status", status); r.put("decidedAt", now);
            if (num(r.get("price")) > 0 && ("pending".equals(was) || "done".equals(was)))
                points(t, num(r.get("price")), "Refund: " + r.get("title"), "refund", now);
        }

        static Map redemption(long rewardId, Object title, Object kind, Object minutes, long price, Object pkg, long now) {
            return map("id", nextId++, "rewardId", rewardId, "title", title, "kind", kind, "minutes", minutes, "price", price,
                "pkg", pkg == null ? "" : pkg, "status", "pending", "date", today(), "at", now, "decidedAt", 0);
        }

        static Map parent(String m, String path, Map c, Map b, long now) {
            Map t = tasks(c);
            if (is(m, path, "GET /children/*/tasks")) return state(c, now);
            if (is(m, path, "POST /children/*/tasks")) {
                Map d = new LinkedHashMap(b);
                d.put("id", nextId++);
                String rep = String.valueOf(b.get("repeat"));
                d.put("onceDate", rep.equals("daily") || rep.equals("days") ? null : today());
                d.put("onBoard", "offer".equals(b.get("kind")));
                ((List) t.get("tasks")).add(d);
            } else if (is(m, path, "PUT /children/*/tasks/*")) {
                Map d = find(t, "tasks", w[1]);
                b.forEach((k, v) -> { if (!k.equals("id")) d.put(k, v); });
                for (Map r : (List<Map>) t.get("runs"))
                    if (r.get("taskId").equals(d.get("id")) && List.of("todo", "taken", "returned").contains(r.get("status"))) {
                        r.put("title", d.get("title")); r.put("points", d.get("points"));
                    }
            } else if (is(m, path, "DELETE /children/*/tasks/*")) {
                Map d = find(t, "tasks", w[1]);
                ((List) t.get("tasks")).remove(d);
                ((List<Map>) t.get("runs")).removeIf(r -> r.get("taskId").equals(d.get("id")) && List.of("todo", "taken", "returned").contains(r.get("status")));
            } else if (is(m, path, "POST /children/*/runs/*/approve")) {
                Map r = find(t, "runs", w[1]);
                if (!"submitted".equals(r.get("status"))) throw new Err(409, "not active");
                r.put("status", "approved"); r.put("awarded", r.get("points")); r.put("decidedAt", now);
                if (num(r.get("points")) > 0) points(t, num(r.get("points")), String.valueOf(r.get("title")), "earn", now);
            } else if (is(m, path, "POST /children/*/runs/*/return")) {
                Map r = find(t, "runs", w[1]);
                r.put("status", "returned"); r.put("note", b.getOrDefault("note", "")); r.put("submittedAt", 0);
            } else if (is(m, path, "POST /children/*/bids/*/accept") || is(m, path, "POST /children/*/bids/*/decline")) {
                Map bid = find(t, "bids", w[1]);
                boolean yes = path.endsWith("accept");
                bid.put("status", yes ? "accepted" : "declined");
                if (yes) {
                    Map d = find(t, "tasks", bid.get("taskId"));
                    d.put("points", bid.get("points")); d.put("onBoard", false);
                    long due = now + num(d.get("takeHours")) * 3_600_000L;
                    ((List) t.get("runs")).add(run(d, "taken", num(bid.get("points")), due, due));
                }
            } else if (is(m, path, "POST /children/*/redemptions/*/approve")) {
                Map r = find(t, "redemptions", w[1]);
                r.put("status", "done"); r.put("decidedAt", now);
            } else if (is(m, path, "POST /children/*/redemptions/*/decline")) {
                refund(t, find(t, "redemptions", w[1]), "declined", now);
            } else if (is(m, path, "POST /children/*/redemptions/*/cancel")) {
                refund(t, find(t, "redemptions", w[1]), "cancelled", now);
            } else if (is(m, path, "POST /children/*/rewards")) {
                Map r = new LinkedHashMap(b);
                r.put("id", nextId++);
                ((List) t.get("rewards")).add(r);
            } else if (is(m, path, "PUT /children/*/rewards/*")) {
                Map r = find(t, "rewards", w[1]);
                b.forEach((k, v) -> { if (!k.equals("id")) r.put(k, v); });
            } else if (is(m, path, "DELETE /children/*/rewards/*")) {
                ((List) t.get("rewards")).remove(find(t, "rewards", w[1]));
            } else if (is(m, path, "PUT /children/*/goal")) {
                t.put("goalRewardId", num(b.get("rewardId")));
            } else if (is(m, path, "POST /children/*/points")) {
                points(t, num(b.get("delta")), String.valueOf(b.getOrDefault("reason", "")), "adjust", now);
            } else if (is(m, path, "PUT /children/*/tasks-config")) {
                ((Map) t.get("config")).putAll(b);
            } else throw new Err(404, "not found");
            t.put("rev", num(t.get("rev")) + 1);
            return state(c, now);
        }

        static Object child(String m, String path, Map c, Map b, byte[] in, long now) {
            Map t = tasks(c);
            if (is(m, path, "GET /device/tasks")) return state(c, now);
            if (is(m, path, "PUT /device/runs/*/photo")) {
                Map r = find(t, "runs", w[0]);
                ((Map) c.computeIfAbsent("_runPhotos", k -> new HashMap())).put(num(r.get("id")), in);
                r.put("hasPhoto", true);
                return null;
            }
            if (is(m, path, "POST /device/runs/*/submit")) {
                Map r = find(t, "runs", w[0]);
                if (!List.of("todo", "taken", "returned").contains(r.get("status"))) throw new Err(409, "not active");
                Map d = find(t, "tasks", r.get("taskId"));
                if (Boolean.TRUE.equals(d.get("photo")) && !Boolean.TRUE.equals(r.get("hasPhoto"))) throw new Err(409, "photo required");
                r.put("status", "submitted"); r.put("submittedAt", b.containsKey("at") ? num(b.get("at")) : now);
            } else if (is(m, path, "POST /device/offers/*/take")) {
                Map d = find(t, "tasks", w[0]);
                if (!Boolean.TRUE.equals(d.get("onBoard"))) throw new Err(409, "already taken");
                if (!Boolean.TRUE.equals(d.get("reusable"))) d.put("onBoard", false);
                long due = now + num(d.getOrDefault("takeHours", 24)) * 3_600_000L;
                ((List) t.get("runs")).add(run(d, "taken", num(d.get("points")), due, due));
            } else if (is(m, path, "POST /device/runs/*/abandon")) {
                Map r = find(t, "runs", w[0]);
                r.put("status", "cancelled");
                if ("offer".equals(r.get("kind"))) find(t, "tasks", r.get("taskId")).put("onBoard", true);
            } else if (is(m, path, "POST /device/offers/*/bid")) {
                Map d = find(t, "tasks", w[0]);
                ((List) t.get("bids")).add(map("id", nextId++, "taskId", d.get("id"), "points", num(b.get("points")), "status", "pending", "at", now));
            } else if (is(m, path, "POST /device/rewards/*/buy")) {
                Map r = priced(t, find(t, "rewards", w[0]), now);
                if (!"".equals(r.get("limit"))) throw new Err(409, (String) r.get("limit"));
                long price = num(r.get("priceNow"));
                if (num(t.get("balance")) < price) throw new Err(402, "not enough points");
                if (num(r.get("stock")) > 0) find(t, "rewards", w[0]).put("stock", num(r.get("stock")) - 1);
                ((List) t.get("redemptions")).add(redemption(num(r.get("id")), r.get("title"), r.get("kind"), r.get("minutes"), price, b.get("pkg"), now));
                points(t, -price, String.valueOf(r.get("title")), "spend", now);
            } else if (is(m, path, "POST /device/time-request")) {
                ((List) t.get("redemptions")).add(redemption(0, b.getOrDefault("note", ""), "minutes", b.get("minutes"), 0, "", now));
            } else if (is(m, path, "POST /device/app-request")) {
                ((List) t.get("redemptions")).add(redemption(0, b.get("label"), "unlock", b.get("minutes"), 0, b.get("pkg"), now));
            } else if (is(m, path, "PUT /device/goal")) {
                t.put("goalRewardId", num(b.get("rewardId")));
            } else if (is(m, path, "POST /device/redemptions/*/cancel")) {
                Map r = find(t, "redemptions", w[0]);
                if (!"pending".equals(r.get("status"))) throw new Err(409, "not active");
                refund(t, r, "withdrawn", now);
            } else throw new Err(404, "not found");
            t.put("rev", num(t.get("rev")) + 1);
            return state(c, now);
        }
    }

    // ---- tiny JSON -----------------------------------------------------------------------------

    static Map map(Object... kv) {
        Map m = new LinkedHashMap();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static long num(Object o) { return o instanceof Number ? ((Number) o).longValue() : 0; }

    static Object parse(String s) { return new Parser(s).value(); }

    static class Parser {
        final String s;
        int i;
        Parser(String s) { this.s = s; }
        char next() { while (Character.isWhitespace(s.charAt(i))) i++; return s.charAt(i); }
        Object value() {
            char c = next();
            if (c == '{') {
                Map m = new LinkedHashMap();
                i++;
                if (next() == '}') { i++; return m; }
                while (true) {
                    String k = (String) value();
                    next(); i++;   // ':'
                    m.put(k, value());
                    if (next() == '}') { i++; return m; }
                    i++;           // ','
                }
            }
            if (c == '[') {
                List l = new ArrayList();
                i++;
                if (next() == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    if (next() == ']') { i++; return l; }
                    i++;
                }
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                while (true) {
                    char d = s.charAt(i++);
                    if (d == '"') return b.toString();
                    if (d != '\\') { b.append(d); continue; }
                    char e = s.charAt(i++);
                    if (e == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    else b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            }
            for (String lit : new String[]{"true", "false", "null"})
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : lit.equals("true"); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(json(String.valueOf(k)) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object v : (List) o) j.add(json(v));
            return j.toString();
        }
        if (o instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char ch : ((String) o).toCharArray()) {
                if (ch == '"' || ch == '\\') b.append('\\').append(ch);
                else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
                else b.append(ch);
            }
            return b.append('"').toString();
        }
        return String.valueOf(o);
    }
}
