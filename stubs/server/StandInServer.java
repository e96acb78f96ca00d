/*
 * StandInServer: a plain, small stand-in for the game's server, NOT the real server.
 *
 * It listens on loopback only (127.0.0.1, default port 38889) and answers the client's
 * "tSixServer" requests (ioCent, iodtMap, iodtImage and the bare ping) from a small in-memory
 * state that is lost when it stops: accounts and their characters (password, gold, level,
 * experience, stats and free points, position and map, bag, equipment, warehouse, bank, skills,
 * vocation), teams, friends and messages, guilds with members and ranks, tasks, player shops,
 * PK rooms, the city war and the guild match. Its two maps are tiny generated test maps whose
 * images are blank single-colour PNGs. It exists so the client can run; it is not a rebuild.
 *
 * Run:  java -cp <classes> server.StandInServer [port]
 * Wire: request body = 7 x writeUTF (user id, flag, payload "ok|NN|f1|...", game, action,
 *       token, key); reply = writeUTF(text) [+ int count, count x int size, record bytes].
 * Plain JDK 17, no dependencies. Two accounts are seeded: demo/1234 and demo2/1234.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class StandInServer {
    static final char S = '\u00a7';
    static final String SS = String.valueOf(S);
    static final Random RND = new Random();

    // --- catalogue
    static final String[] VOC = {"None", "Swordsman", "Sorcerer", "Mage"};
    static final String[] RANK = {"", "Leader", "Vice-leader", "Elder", "Warden", "Steward", "Envoy", "Member"};
    static final int[] RANK_MAX = {0, 1, 1, 2, 2, 3, 4, 99};
    /** cat: 1 medicine, 2 weapon, 3 armour, 4 special. cls: vocation 1..3 (0 any). sex 2 = any. */
    record It(int id, int cat, String name, int price, int cls, int lvl, String amounts, int atk, int def, int hp, String desc) {}
    static final Map<Integer, It> ITEMS = new LinkedHashMap<>();
    static void it(int id, int cat, String n, int p, int cls, int lvl, String am, int atk, int def, int hp, String d) {
        ITEMS.put(id, new It(id, cat, n, p, cls, lvl, am, atk, def, hp, d));
    }
    static {
        it(1001, 1, "Herb pill", 20, 0, 1, "40:0", 0, 0, 0, "Restores 40 HP");
        it(1002, 1, "Spirit tea", 30, 0, 1, "0:30", 0, 0, 0, "Restores 30 MP");
        it(1003, 1, "Elixir", 90, 0, 1, "100:60", 0, 0, 0, "Restores 100 HP and 60 MP");
        String[] w = {"Short sword", "Talisman", "Oak staff", "Iron blade", "Bronze talisman", "Jade staff"},
                 r = {"Padded vest", "Silk robe", "Mage robe", "Chain mail", "Ward robe", "Star robe"},
                 m = {"Pine log", "River fish", "Wild herb", "Iron ore"};
        for (int i = 0; i < 6; i++) {      // 200x/300x bought, 201x/301x crafted; one per vocation
            int c = i % 3 + 1, hi = i / 3;
            it(2001 + i % 3 + 10 * hi, 2, w[i], hi > 0 ? 900 : 300, c, hi > 0 ? 5 : 1, "0:0", hi > 0 ? 18 : 8, 0, 0, VOC[c] + " weapon, attack +" + (hi > 0 ? 18 : 8));
            it(3001 + i % 3 + 10 * hi, 3, r[i], hi > 0 ? 800 : 250, c, hi > 0 ? 5 : 1, "0:0", 0, hi > 0 ? 14 : 6, hi > 0 ? 30 : 10, VOC[c] + " armour, defence +" + (hi > 0 ? 14 : 6));
        }
        for (int i = 0; i < 4; i++) it(4001 + i, 4, m[i], 10, 0, 1, "0:0", 0, 0, 0, "Crafting material");
        it(4005, 4, "Guild token", 50, 0, 1, "0:0", 0, 0, 0, "Donate it to your guild");
    }
    static final int[][] SHOPS = {{1001, 1002, 1003}, {2001, 2002, 2003}, {3001, 3002, 3003}, {4001, 4002, 4003, 4004, 4005}};
    static final int[] RECIPE_W = {2011, 2012, 2013}, RECIPE_A = {3011, 3012, 3013};

    /** id, vocation, name, level, heal(0/1), mp cost, heal amount, power, area(0/1), fx 1..3, text. */
    record Sk(int id, int voc, String name, int lvl, int heal, int mp, int healAmt, int power, int area, int fx, String desc) {}
    static final List<Sk> SKILLS = List.of(
        new Sk(101, 1, "Slash", 1, 0, 10, 0, 25, 0, 1, "A quick cut"),
        new Sk(102, 1, "Whirlwind", 5, 0, 20, 0, 35, 1, 2, "Hits every enemy"),
        new Sk(103, 1, "Bandage", 3, 1, 15, 60, 0, 0, 3, "Heals 60 HP"),
        new Sk(201, 2, "Hex", 1, 0, 10, 0, 25, 0, 1, "A curse bolt"),
        new Sk(202, 2, "Mend", 3, 1, 15, 80, 0, 0, 2, "Heals 80 HP"),
        new Sk(203, 2, "Plague", 5, 0, 25, 0, 35, 1, 3, "Hits every enemy"),
        new Sk(301, 3, "Fire bolt", 1, 0, 10, 0, 30, 0, 1, "Burns one enemy"),
        new Sk(302, 3, "Thunder", 5, 0, 25, 0, 40, 1, 2, "Hits every enemy"),
        new Sk(303, 3, "Frost", 3, 0, 15, 0, 30, 0, 3, "Chills one enemy"));

    /** id, type (0 common, 1 team, 2 guild), min level, title, text, kills needed, gold, exp. */
    record Tk(int id, int type, int lvl, String title, String text, int need, int gold, int exp) {}
    static final List<Tk> TASKS = List.of(
        new Tk(11, 0, 1, "Field pests", "Defeat 3 monsters in the fields", 3, 100, 60),
        new Tk(12, 0, 5, "Fields patrol", "Defeat 6 monsters", 6, 300, 150),
        new Tk(21, 1, 1, "Team drill", "Defeat 5 monsters", 5, 200, 120),
        new Tk(31, 2, 1, "Guild duty", "Defeat 4 monsters for your guild", 4, 150, 80));

    // --- state
    static final class Acct {
        int id, sex, level = 1, exp, gold = 1000, bank, points, voc, mapX = 1, mapY = 1, tile = 1109, hp, rep;
        int str = 5, intl = 5, sta = 5, agi = 5, guild, team, job, lastPub, curShop, cell = 1109;
        String name, pwd, nick;
        long seen, jobStart;
        final Map<Integer, Integer> bag = new LinkedHashMap<>(), store = new LinkedHashMap<>();
        final int[] equip = new int[2];                 // [0] armour, [1] weapon
        final List<Integer> skills = new ArrayList<>(), friends = new ArrayList<>(), done = new ArrayList<>();
        final Map<Integer, Integer> tasks = new LinkedHashMap<>();   // task id -> kills so far
        final Deque<String[]> mail = new ArrayDeque<>();             // {code, from, text}
    }
    static final class Team { int id; final int[] m = new int[3]; }
    static final class Guild {
        int id, leader, funds; String name, desc;
        final Map<Integer, Integer> rank = new LinkedHashMap<>();     // member -> rank 1..7
        final Map<Integer, String> title = new HashMap<>();
        final List<Integer> applicants = new ArrayList<>();
        final Map<Integer, Integer> box = new LinkedHashMap<>();
        final Deque<String[]> chat = new ArrayDeque<>();
    }
    static final class Shop { int id, owner; String name; final Map<Integer, int[]> goods = new LinkedHashMap<>(); } // id -> {qty, price}
    static final class Fight { int id, room, a, b, hpA, hpB, moveA, moveB, winner, decision; boolean city; }
    static final class Match { int id, g1, g2, type, s1, s2; boolean seen; }   // seen: the challenged guild has read the challenge
    static final class City {
        String name = "Maple Town", notice = "Welcome to Maple Town."; int lord, tax = 5, rent = 1000, result;
        final List<Integer> besiegers = new ArrayList<>(); final Set<Integer> fighters = new HashSet<>();
    }

    static final Map<Integer, Acct> ACCTS = new LinkedHashMap<>();
    static final Map<Integer, Team> TEAMS = new HashMap<>();
    static final Map<Integer, Guild> GUILDS = new LinkedHashMap<>();
    static final Map<Integer, Shop> PSHOPS = new LinkedHashMap<>();
    static final Map<Integer, Fight> FIGHTS = new LinkedHashMap<>();
    static final Map<Integer, Match> MATCHES = new LinkedHashMap<>();
    static final List<String[]> PUB = new ArrayList<>();   // {name, id, text}
    static final City CITY = new City();
    static int nextAcct = 20001, nextTeam = 5, nextGuild = 42, nextShop = 501, nextFight = 9001, nextMatch = 1;

    // --- wire helpers
    static String nn(int n) { return n < 10 ? "0" + n : String.valueOf(n); }
    /** A list the client's splitString reads: "ok" sep NN sep e0 sep e1 ... (never call with no elements). */
    static String L(char sep, List<String> el) { return "ok" + sep + nn(el.size()) + sep + String.join(String.valueOf(sep), el); }
    static String L(char sep, Object... el) { var l = new ArrayList<String>(); for (Object o : el) l.add(String.valueOf(o)); return L(sep, l); }
    static String no(char sep, String text) { return "no" + sep + "01" + sep + text; }
    static String ok(String t) { return L('|', t); }             // text read as substring(6) or split('|')[0]
    static String okS(String t) { return L(S, t); }              // text read as split(S)[0]
    static String no(String t) { return no('|', t); }
    static String noS(String t) { return no(S, t); }
    static String clean(String s) { return s == null ? "" : s.replaceAll("[|\u00a7*#@$,]", " ").trim(); }
    static int I(String[] f, int i, int def) { try { return Integer.parseInt(f[i].trim()); } catch (Exception e) { return def; } }
    static String F(String[] f, int i) { return i < f.length ? f[i] : ""; }

    // --- character helpers
    static int[] base(Acct u) { return new int[]{u.str, u.intl, u.sta, u.agi, 10 + 2 * u.str, 30 + 6 * u.intl, 80 + 8 * u.sta, 5 + 2 * u.agi, 0, 0, 0, 0}; }
    static int[] voc(Acct u) {
        int[] v = new int[12];
        if (u.voc == 1) { v[4] = 10; v[6] = 30; v[7] = 5; }
        if (u.voc == 2) { v[4] = 6; v[5] = 20; v[7] = 8; }
        if (u.voc == 3) { v[4] = 8; v[5] = 40; }
        return v;
    }
    static int[] eqs(Acct u) {
        int[] v = new int[12];
        for (int id : u.equip) { It t = ITEMS.get(id); if (t != null) { v[4] += t.atk; v[7] += t.def; v[6] += t.hp; } }
        return v;
    }
    static int stat(Acct u, int k) { return base(u)[k] + voc(u)[k] + eqs(u)[k]; }
    static String arr(int[] a) { var l = new ArrayList<String>(); for (int x : a) l.add("" + x); return L('|', l); }
    static String equipTable(Acct u) {
        var rows = new ArrayList<String>();
        for (int id : u.equip) { It t = ITEMS.get(id); rows.add(t == null ? L('*', 0, "-", "-") : L('*', t.id, t.name, t.desc)); }
        return L('|', rows);
    }
    static int expMax(Acct u) { return u.level * 100; }
    static boolean gainExp(Acct u, int e) {
        boolean up = false; u.exp += e;
        while (u.exp >= expMax(u)) { u.exp -= expMax(u); u.level++; u.points += 4; up = true; }
        return up;
    }
    static void add(Map<Integer, Integer> m, int id, int n) { int q = m.getOrDefault(id, 0) + n; if (q > 0) m.put(id, q); else m.remove(id); }
    static String bagRow(int id, int qty) { It t = ITEMS.get(id); return L('|', id, t.name, t.price, t.desc, qty); }
    static String rows(Map<Integer, Integer> m, int cat) {   // cat 0 = all; "no" when empty
        var l = new ArrayList<String>();
        m.forEach((id, q) -> { if (cat == 0 || ITEMS.get(id).cat == cat) l.add(bagRow(id, q)); });
        return l.isEmpty() ? "no" : L('#', l);
    }
    static Acct find(String key) {
        String k = clean(key);
        for (Acct a : ACCTS.values()) if (a.nick.equalsIgnoreCase(k) || a.name.equalsIgnoreCase(k) || String.valueOf(a.id).equals(k)) return a;
        return null;
    }
    static Acct newAcct(String name, String pwd, int sex) {
        Acct a = new Acct(); a.id = nextAcct++; a.name = name; a.nick = name; a.pwd = pwd; a.sex = sex == 1 ? 1 : 0;
        a.bag.put(1001, 5); a.bag.put(4005, 1); ACCTS.put(a.id, a); return a;
    }
    static void mail(Acct to, int code, String from, String text) { if (to != null && to.mail.size() < 50) to.mail.add(new String[]{"" + code, clean(from), clean(text)}); }
    static boolean online(Acct a) { return a.id != 20000 && now() - a.seen < 60_000; }
    static long now() { return System.currentTimeMillis(); }
    static <T> T first(Collection<T> c, java.util.function.Predicate<T> p) { for (T x : c) if (p.test(x)) return x; return null; }
    static Guild guild(Acct u) { return GUILDS.get(u.guild); }
    static Guild sent(Acct u, String[] f, int i) { Guild g = GUILDS.get(I(f, i, 0)); return g != null && g.id == u.guild ? g : null; }   // the guild id sent, if the caller is in it
    static boolean leader(Acct u) { Guild g = guild(u); return g != null && g.leader == u.id; }

    // --- maps and images
    static byte[] png(int w, int h, int rgb) {
        try {
            BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) im.setRGB(x, y, rgb);
            ByteArrayOutputStream o = new ByteArrayOutputStream(); ImageIO.write(im, "png", o); return o.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    static final class MapDef { String text; byte[][] recs; }
    static final Map<String, MapDef> MAPS = new HashMap<>();
    static byte[][] IMG0, IMG1;
    /** ic = ground 1, item 0, effect 0, sprite(88-96) 0, NPC(109) 1, battle 13, building 0. */
    static MapDef buildMap(int[] npcs, int exitRow, int exitCol, String exit, String backdrop, int lv) {
        byte[] t = new byte[2048], o = new byte[2048];
        for (int r = 2; r < 62; r++) for (int c = 1; c < 31; c++) t[r * 32 + c] = 33;
        for (int r = exitRow; r < exitRow + 2; r++) for (int c = exitCol; c < exitCol + 2; c++) t[r * 32 + c] = 97;
        List<String> ids = new ArrayList<>();
        int k = 0;
        outer:
        for (int r = 5; r < 60; r += 7) for (int c = 3; c < 30; c += 4) {   // row-major, as GameMap scans it
            if (k == npcs.length) break outer;
            if (Math.abs(r - 34) < 5 && Math.abs(c - 21) < 4 || Math.abs(r - exitRow) < 4 && Math.abs(c - exitCol) < 4) continue;
            o[r * 32 + c] = 109; ids.add("" + npcs[k++]);
        }
        MapDef m = new MapDef();
        String a = L('@', L(',', 1, 0, 0, 0, 1, 13, 0), "no", "no", L(',', ids), L(',', exit), "no", "no");
        String e = L('@', L(',', 40 * lv, 8 + 4 * lv, 5 * lv, lv, lv), L(',', 60 * lv, 10 + 4 * lv, 6 * lv, lv + 1, lv + 1), L(',', 80 * lv, 12 + 4 * lv, 7 * lv, lv + 2, lv + 2));
        m.text = L('|', a, backdrop, e);
        List<byte[]> r = new ArrayList<>(List.of(t, o, png(32, 16, 0x5a8f3c), png(16, 26, 0x3060c0)));
        for (int i = 0; i < 6; i++) r.add(png(32, 32, i % 3 == 0 ? 0xa03030 : 0xc05050));   // enemy idle / strike x2
        for (int i = 0; i < 3; i++) r.add(png(1, 1, 0));                                     // never read
        r.add(png(21, 29, 0x404080)); r.add(png(28, 29, 0x5050a0)); r.add(png(21, 29, 0x804060)); r.add(png(28, 29, 0xa05080));
        m.recs = r.toArray(new byte[0][]);
        return m;
    }
    static void initWorld() {
        MAPS.put("1,1", buildMap(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 15, 16, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
                28, 29, 31, 35, 36, 37, 38, 40, 41, 100, 101, 102, 150}, 40, 26, "ok$04$2$1$1098$Stone Fields", L(',', 325, 650, 968), 1));
        MAPS.put("2,1", buildMap(new int[]{39, 42, 90, 91, 1, 16, 150}, 40, 4, "ok$04$1$1$1109$Maple Town", L(',', 330, 620, 900), 3));
        IMG0 = new byte[][]{png(12, 4, 0xe0c040), png(14, 5, 0xe0a040), png(9, 12, 0xf0d0b0), png(55, 25, 0x406080)};
        IMG1 = new byte[][]{png(14, 14, 0xf0f0e0), png(26, 38, 0x806040), png(28, 28, 0xc0a080)};
        Acct d = newAcct("demo", "1234", 0); Acct d2 = newAcct("demo2", "1234", 1);
        d.gold = d2.gold = 200000;
        d.rep = d2.rep = 5;                         // enough reputation (login field 5) to found a guild
        d.friends.add(d2.id); d2.friends.add(d.id);
    }

    // --- request
    static final class Q { String url, action, p3; String[] p = new String[7], f; Acct u; byte[][] recs; }

    static Acct resolve(String[] p) {
        try { Acct a = ACCTS.get(Integer.parseInt(p[0].trim())); if (a != null) return a; } catch (Exception ignored) { }
        for (Acct a : ACCTS.values()) if (p[5].equals("T" + a.id) || p[6].equals("S" + a.id) || p[5].equals("S" + a.id) || p[6].equals("T" + a.id)) return a;
        Acct g = ACCTS.get(20000);                    // unknown caller: a guest, so every reply still parses
        if (g == null) { g = new Acct(); g.id = 20000; g.name = g.nick = "Guest"; g.pwd = "\n"; ACCTS.put(20000, g); }
        return g;
    }

    static synchronized String handle(Q q) {
        q.u = resolve(q.p); q.u.seen = now();
        String[] all = q.p3.split(q.action.equals("cityPK") ? SS : "\\|", -1);
        q.f = all.length > 2 ? Arrays.copyOfRange(all, 2, all.length) : new String[0];
        if (q.url.isEmpty() && q.action.isEmpty()) return "2";   // Battle.ping
        try {
            return dispatch(q);
        } catch (RuntimeException e) {           // never leave the client with an unparsable map header
            e.printStackTrace();
            if (q.action.equals("mapData")) { q.recs = MAPS.get("1,1").recs; return MAPS.get("1,1").text; }
            return "no|01|Server error";
        }
    }

    static String dispatch(Q q) {
        Acct u = q.u; String[] f = q.f;
        switch (q.action) {
        // --- account and system
        case "registData": {
            String name = clean(F(f, 0)), pwd = F(f, 1).trim();
            if (name.isEmpty() || pwd.isEmpty()) return no("Name and password needed");
            if (find(name) != null) return no("That name is taken");
            newAcct(name, pwd, I(f, 3, 0));      // field 2 is the age, field 3 the sex index
            return ok("Registered, please log in");
        }
        case "login": {
            Acct a = null;
            for (Acct x : ACCTS.values()) if (x.name.equals(clean(F(f, 0)))) a = x;
            if (a == null) return noS("No such account");
            if (!a.pwd.equals(F(f, 2).trim())) return noS("Wrong password");
            a.seen = now();
            leaveTeam(a);
            a.hp = stat(a, 6);
            Guild g = guild(a);
            int gid = g != null ? g.id : isApplicant(a) ? -1 : 0;
            String gname = g != null ? g.name : "-", title = g == null ? "-" : g.rank.get(a.id) == 1 ? "\u5e2e\u4e3b" : g.rank.get(a.id) == 2 ? "\u526f\u5e2e\u4e3b"   // the titles the client checks before guild messages
                    : g.title.getOrDefault(a.id, RANK[g.rank.get(a.id)]);
            return L(S, a.tile, a.sex, a.level, a.exp, a.gold, a.rep, a.voc, 0, stat(a, 6), stat(a, 5), 0, a.nick, a.mapX, a.mapY,
                    gname, gid, title, "S" + a.id, "-", expMax(a), a.id, leader(a) ? 1 : 0, arr(base(a)), arr(voc(a)), arr(eqs(a)),
                    equipTable(a), 0, "T" + a.id);
        }
        case "mapData": {
            int x = I(f, 0, 1), y = I(f, 1, 1);
            MapDef m = MAPS.get(x + "," + y);
            if (m == null) { m = MAPS.get("1,1"); x = 1; y = 1; }
            if (u.mapX != x || u.mapY != y) u.tile = x == 1 ? 1109 : 1098;
            u.mapX = x; u.mapY = y;
            q.recs = m.recs;
            return m.text;
        }
        case "saveUser": return ok("Saved");
        case "exitApp2": {
            if (MAPS.containsKey(I(f, 0, 0) + "," + I(f, 1, 0))) { u.mapX = I(f, 0, 0); u.mapY = I(f, 1, 0); }
            u.seen = 0; return ok("Goodbye");
        }
        case "systemMessage": return ok(CITY.notice + " Players online: " + ACCTS.values().stream().filter(StandInServer::online).count());
        case "apperError": System.out.println("client error report from " + u.nick + ": " + F(f, 0)); return ok("Thanks");
        case "getUserEnemyData": {
            Acct a = ACCTS.get(I(f, 0, 0));
            if (a == null) return L(S, F(f, 0), "Unknown", 0, 0, 0, 0, 0, 0);
            return L(S, a.id, a.nick, a.sex, a.level, stat(a, 0), stat(a, 3), stat(a, 2), stat(a, 1));
        }
        case "action": {
            int x = I(f, 4, u.mapX), y = I(f, 5, u.mapY), c = I(f, 3, -1);
            if (MAPS.containsKey(x + "," + y)) { u.mapX = x; u.mapY = y; }
            if (c >= 0 && c < 2048 && MAPS.get(u.mapX + "," + u.mapY).recs[0][c] == 33) u.cell = u.tile = c;   // resume here next login
            List<String> pl = new ArrayList<>();
            for (Acct a : ACCTS.values())
                if (a != u && online(a) && a.mapX == u.mapX && a.mapY == u.mapY && pl.size() < 20) pl.add(L(S, a.id, a.sex, a.cell, a.nick));
            return L('$', "-", pl.isEmpty() ? "ok|0" : L('|', pl), u.mail.isEmpty() ? 0 : 1);   // 1: unread mail
        }
        // --- chat and friends
        case "getMessage": {
            int sub = I(f, 0, 2);
            if (sub == 0) {
                var rows = new ArrayList<String>();
                for (int i = Math.max(u.lastPub, PUB.size() - 5); i < PUB.size(); i++) rows.add(L('*', (Object[]) PUB.get(i)));
                u.lastPub = PUB.size();
                return L(S, L('|', u.mail.isEmpty() ? 0 : 1), rows.isEmpty() ? "no" : L('|', rows));
            }
            if (sub == 1) {
                Guild g = sent(u, f, 1);
                if (g == null) return noS("You are not in that guild");
                if (g.chat.isEmpty()) return noS("No guild messages yet");
                var rows = new ArrayList<String>(); for (String[] r : g.chat) rows.add(L('|', (Object[]) r));
                return L(S, rows);
            }
            String[] m = u.mail.poll();        // both the mail view and the chat poll take one message at a time
            return m == null ? noS("No new messages") : L(S, L('|', (Object[]) m));
        }
        case "sendMsg": {
            int sub = I(f, 0, 0); String text = clean(String.join(" ", Arrays.copyOfRange(f, Math.min(2, f.length), f.length)));
            if (text.isEmpty()) return "ok";
            if (sub == 0) { PUB.add(new String[]{u.nick, "" + u.id, text}); if (PUB.size() > 100) PUB.remove(0); }
            else if (sub == 1) { Guild g = sent(u, f, 1); if (g == null) return no("You are not in that guild"); g.chat.add(new String[]{u.nick, "" + u.id, text}); if (g.chat.size() > 10) g.chat.poll(); }
            else if (find(F(f, 1)) != null) mail(find(F(f, 1)), u.id, u.nick, text);   // the reply goes to column 0
            else mail(u, 0, "System", "No player called " + F(f, 1));
            return "ok";
        }
        case "getFriendList": {
            var rows = new ArrayList<String>();
            for (int id : u.friends) { Acct a = ACCTS.get(id); if (a != null) rows.add(L('|', a.id, a.nick)); }   // col 0 the id messages go to, col 1 the name shown
            return rows.isEmpty() ? "ko" + S + "01" + S + "No friends yet" : L(S, rows);
        }
        case "addFriend": {
            Acct a = find(F(f, 0));
            if (a == null || a == u) return noS("No such player");
            if (u.friends.contains(a.id)) return okS(a.nick + " is already your friend");
            u.friends.add(a.id); return okS(a.nick + " is now a friend");
        }
        case "delFriend": { Acct a = find(F(f, 0)); if (a != null) u.friends.remove((Integer) a.id); return okS("Friend removed"); }
        // --- character
        case "getUserSkills": {
            if (u.skills.isEmpty()) return L(S, 0);
            var rows = new ArrayList<String>();
            for (int id : u.skills) for (Sk k : SKILLS) if (k.id == id)
                rows.add(String.join("*", "" + k.id, "" + k.voc, k.name, "" + k.lvl, "" + k.heal, "0", k.desc, "" + -k.mp,
                        "" + k.healAmt, "" + k.power, "0", "" + k.area, "" + k.fx));
            return L(S, rows);
        }
        case "getUserAttribsUpLive": {
            int s = Math.max(0, I(f, 1, 0)), a = Math.max(0, I(f, 2, 0)), in = Math.max(0, I(f, 3, 0)), t = Math.max(0, I(f, 4, 0));
            if (s + a + in + t > u.points) return noS("Not enough free points");
            u.points -= s + a + in + t; u.str += s; u.agi += a; u.intl += in; u.sta += t;
            var l = new ArrayList<String>(); for (int x : base(u)) l.add("" + x);
            return L(S, l);
        }
        case "getVocation": {
            int v = I(f, 0, 0);
            if (v < 0 || v > 3) return no("No such vocation");
            if (v != 0 && u.voc != 0 && u.voc != v) return no("Quit your vocation first");
            if (v != u.voc) { u.voc = v; u.skills.clear(); }
            return L(S, arr(voc(u)), arr(base(u)), arr(eqs(u)), equipTable(u), u.voc);
        }
        case "getSkillList": {
            int v = I(f, 1, u.voc);
            if (v == 0) v = u.voc;
            var rows = new ArrayList<String>(); rows.add("0");
            for (Sk k : SKILLS) if (k.voc == v) rows.add(String.join("*", "" + k.id, k.name, "" + k.lvl, k.desc + " (needs level " + k.lvl + ")", "" + k.mp));
            return rows.size() == 1 ? "no|01|0|Choose a vocation first" : L(S, rows);
        }
        case "StudySkill": {
            int id = I(f, 0, 0); Sk k = first(SKILLS, x -> x.id == id);
            if (k == null) return no("No such skill");
            if (k.voc != u.voc) return no("Not for your vocation");
            if (u.level < k.lvl) return no("You need level " + k.lvl);
            if (u.skills.contains(id)) return no("You already know " + k.name);
            u.skills.add(id); return ok("You learned " + k.name);
        }
        // --- items
        case "goods_pro": return goods(u, f);
        case "shopNPC": {
            int s = I(f, 0, 0);
            var l = new ArrayList<String>();
            for (int[] shop : s >= 1 && s <= 4 ? new int[][]{SHOPS[s - 1]} : SHOPS)
                for (int id : shop) { It t = ITEMS.get(id); l.add(L('|', id, t.name, t.price, t.desc, 99)); }
            return L(S, rows(u.bag, 0), L('#', l));
        }
        case "useGoods": {
            Acct a = ACCTS.getOrDefault(I(f, 0, 0), u);
            int max = stat(a, 6); a.hp = Math.min(max, Math.max(I(f, 2, a.hp), 0) + 60 + 20 * I(f, 1, 0));
            return L(S, a.hp, max, a.nick + " healed");
        }
        case "goodsHX": return craft(u, f);
        case "unloaGoods": {
            Guild g = guild(u);
            if (g == null) return no("Join a guild first");
            String[] rows = F(f, 0).split("#"); int n = 0;
            for (String r : rows) {
                String[] c = r.split("\\*");
                if (c.length < 4 || !c[0].equals("ok")) continue;
                int id = I(c, 2, 0), q2 = Math.min(I(c, 3, 0), u.bag.getOrDefault(id, 0));
                if (q2 > 0) { add(u.bag, id, -q2); add(g.box, id, q2); g.funds += q2 * ITEMS.get(id).price; n += q2; }
            }
            return n == 0 ? no("Nothing donated") : ok("Donated " + n + " items to " + g.name);
        }
        case "getPresent": {
            Acct a = find(F(f, 3)); int amt = I(f, 2, 0); It t = ITEMS.get(I(f, 1, 0));   // cat|goods id|amount|receiver
            if (a == null || a == u) return noS("No such player");
            if (I(f, 0, 0) != 5) {
                if (t == null || amt <= 0 || amt > u.bag.getOrDefault(t.id, 0)) return noS("You do not have that many");
                add(u.bag, t.id, -amt); add(a.bag, t.id, amt);
                return okS("Gave " + amt + " " + t.name + " to " + a.nick);
            }
            if (amt <= 0 || amt > u.gold) return noS("Not enough gold");
            u.gold -= amt; a.gold += amt; mail(a, 102, u.nick, "" + amt);
            return okS("Sent " + amt + " gold to " + a.nick);
        }
        // --- team
        case "zudui": {
            if (u.team != 0 && TEAMS.containsKey(u.team)) return L(S, u.team, "You are already in team " + u.team, teamTable(TEAMS.get(u.team)));
            teamHp(u, F(f, 2));
            Team t = new Team(); t.id = nextTeam++; t.m[0] = u.id; TEAMS.put(t.id, t); u.team = t.id;
            return L(S, t.id, "Team " + t.id + " created", teamTable(t));
        }
        case "addTeam": {
            Team t = TEAMS.get(I(f, 0, 0));
            if (t == null) return noS("No such team");
            if (u.team == t.id) return L(S, 0, "You are already in this team");
            for (int i = 1; i < 3; i++) if (t.m[i] == 0) {
                leaveTeam(u); teamHp(u, F(f, 2)); t.m[i] = u.id; u.team = t.id;
                return L(S, 3, "You joined team " + t.id, i == 1 ? "B" : "C", teamTable(t));
            }
            return L(S, 0, "That team is full");
        }
        case "checkTeam": {
            Team t = TEAMS.get(I(f, 0, 0));
            if (t == null) return L(S, 3, "The team was disbanded", teamTable(null));
            if (u.team != t.id) return L(S, 0, "You are no longer in the team", teamTable(null));
            return L(S, 1, "-", teamTable(t));
        }
        case "exitTeam": leaveTeam(u); return "ok";
        case "unlayTeam": {
            Team t = TEAMS.get(u.team);
            if (t != null && t.m[0] == u.id) { for (int id : t.m) if (ACCTS.containsKey(id)) ACCTS.get(id).team = 0; TEAMS.remove(t.id); }
            else leaveTeam(u);
            return okS("Team disbanded");
        }
        case "TirenTeam": {
            Team t = TEAMS.get(u.team); int slot = F(f, 1).equals("B") ? 1 : F(f, 1).equals("C") ? 2 : -1;
            if (t == null || t.m[0] != u.id || slot < 0 || t.m[slot] == 0) return okS("Nobody to remove");
            Acct a = ACCTS.get(t.m[slot]); if (a != null) a.team = 0; t.m[slot] = 0;
            return okS("Member removed");
        }
        case "getZwin": {
            Team t = TEAMS.get(u.team); int lv = Math.max(1, I(f, 0, 1)), n = Math.max(1, I(f, 1, 1));
            int exp = 8 * lv * n, gold = 4 * lv * n;
            for (int id : t == null ? new int[]{u.id} : t.m) {
                Acct a = ACCTS.get(id); if (a == null) continue;
                a.gold += gold; gainExp(a, exp); kill(a, n);
                if (a != u) mail(a, 102, "Team", "" + gold);
            }
            return okS("Victory: +" + exp + " exp, +" + gold + " gold for each member");
        }
        case "getZlost": return "ok";
        // --- solo fights and arena PK
        case "getDwin": {
            int lv = Math.max(1, I(f, 0, 1)), exp = 10 + 5 * lv, gold = 5 + 3 * lv;
            u.gold += gold; kill(u, 1);
            String drop = L('*', 0);
            if (RND.nextInt(100) < 30) { add(u.bag, 1001, 1); drop = L('*', ITEMS.get(1001).name, 1, 0); }
            boolean up = gainExp(u, exp);
            return L(S, exp, gold, drop, up ? expMax(u) : 0, u.points);
        }
        case "getDlost": u.hp = stat(u, 6); return "ok";
        case "PKRoomList": {
            int lv = Math.max(1, Math.min(3, I(f, 0, 1))); var rows = new ArrayList<String>();
            for (int r = 1; r <= 3; r++) {
                int room = lv * 10 + r, n = 0;
                for (Fight x : FIGHTS.values()) if (x.room == room && !x.city) n += x.b == 0 ? 1 : 2;
                rows.add(L('*', room, "Room " + r, n));
            }
            return L(S, rows);
        }
        case "getPKlist": {
            var rows = new ArrayList<String>();
            for (Fight x : FIGHTS.values()) if (x.room == I(f, 0, 0) && !x.city && x.b == 0 && x.a != u.id) {
                Acct a = ACCTS.get(x.a); rows.add(L('|', a.id, a.nick, VOC[a.voc], x.id));
            }
            return rows.isEmpty() ? noS("Nobody is hosting here") : L(S, rows);
        }
        case "sendPK": {
            FIGHTS.values().removeIf(x -> !x.city && (x.a == u.id && x.b == 0 || x.winner != 0 && x.decision == 0 && (x.a == u.id || x.b == u.id)));
            Fight x = new Fight(); x.id = nextFight++; x.a = u.id; x.room = I(f, 3, -1); FIGHTS.put(x.id, x);
            return L(S, x.id, "Waiting for a challenger");
        }
        case "isPKstart": {
            Fight x = FIGHTS.get(I(f, 0, 0));
            if (x == null || x.b == 0) return L(S, 0);
            Acct b = ACCTS.get(x.b); return L(S, 1, x.id, b.nick, b.sex, b.voc);
        }
        case "getPK": {
            Fight x = FIGHTS.get(I(f, 0, 0));
            if (x == null || x.b != 0 || x.a == u.id || x.city)
                x = first(FIGHTS.values(), y -> y.b == 0 && y.a != u.id && !y.city);
            if (x == null) return L(S, "No arena host is waiting", -1);
            start(x, u); return L(S, "ok", x.id);
        }
        case "sendJN": case "CPKsendJN": {
            Fight x = fightOf(u);
            if (x != null && x.winner == 0) {
                int dmg = Math.max(5, stat(u, 4) - stat(ACCTS.get(x.a == u.id ? x.b : x.a), 7) / 2) + RND.nextInt(6);
                if (F(f, 0).equals("0")) for (String s : String.join("|", f).split("[+|]")) for (Sk k : SKILLS) if (("" + k.id).equals(s)) dmg += k.power;
                if (x.a == u.id) x.moveA = dmg; else x.moveB = dmg;      // one move each; both in, the exchange runs out
                while (x.moveA > 0 && x.moveB > 0 && x.hpA > 0 && x.hpB > 0) { x.hpB -= x.moveA; if (x.hpB > 0) x.hpA -= x.moveB; }
                if (x.hpA <= 0 || x.hpB <= 0) finish(x, x.hpB <= 0 ? x.a : x.b);
            }
            return "ok";
        }
        case "ClientcheckPK": {
            Fight x = fightOf(u);
            if (x == null) return L(S, "ok", 3, u.hp, stat(u, 5), "The duel is over");
            int hp = Math.max(1, x.a == u.id ? x.hpA : x.hpB);
            if (x.winner == 0) return L(S, "ok", 0, hp, stat(u, 5), "-");
            return x.winner == u.id ? L(S, "ok", 1, hp, stat(u, 5), "You won the duel") : L(S, "ok", 2, 1, stat(u, 5), "You lost the duel");
        }
        case "killAdversary": case "nokillAdversary": {
            Fight x = fightOf(u);
            if (x != null && x.winner == u.id) x.decision = q.action.equals("killAdversary") ? 2 : 1;
            return okS(q.action.equals("killAdversary") ? "Opponent slain" : "Opponent spared");
        }
        case "ClientcheckKill": {        // the loser waits for the winner's choice
            Fight x = fightOf(u);
            if (x == null) return L(S, "ok", 1, Math.max(1, u.hp), "-");
            if (x.decision == 0) return L(S, "ok", 0, 1, "-");
            FIGHTS.remove(x.id);
            return x.decision == 2 ? L(S, "ok", 2, 1, "You were slain") : L(S, "ok", 1, Math.max(1, stat(u, 6) / 10), "-");
        }
        case "exitPK": FIGHTS.values().removeIf(x -> !x.city && (x.a == u.id || x.b == u.id)); return "ok";
        // --- city war
        case "cityPK": return cityPK(u, f);
        case "CapplyPK": {
            Guild g = sent(u, f, 1);
            if (g == null || g.id != CITY.lord) return L(S, 0);   // only the city's own guild defends it
            Fight x = new Fight(); x.id = nextFight++; x.a = u.id; x.city = true; FIGHTS.put(x.id, x);
            return L(S, x.id);
        }
        case "isCPKstart": {
            Fight x = FIGHTS.get(I(f, 0, 0));
            if (x == null || CITY.besiegers.isEmpty()) { if (x != null) FIGHTS.remove(x.id); return L(S, 2); }
            if (x.b == 0) return L(S, 0);
            Acct b = ACCTS.get(x.b); return L(S, 1, b.nick, b.voc, b.sex, b.level);
        }
        case "getCPK": {
            int gid = I(f, 2, 0);                          // the guild the request speaks for
            if (!CITY.besiegers.contains(gid)) return L(S, CITY.lord == gid ? 2 : 1);
            if (CITY.lord == 0) { CITY.lord = gid; CITY.besiegers.clear(); CITY.result = 2; return L(S, 2); }
            Fight x = first(FIGHTS.values(), y -> y.city && y.b == 0 && y.a != u.id);
            if (x == null) return L(S, 3);
            start(x, u); Acct a = ACCTS.get(x.a);
            return L(S, 4, x.id, a.nick, a.voc, a.sex, a.level);
        }
        case "ClientcheckCPK": {
            Fight x = FIGHTS.get(I(f, 0, 0));
            if (x == null) return L(S, "-", 2, u.mapX, u.mapY, "The fight is over", Math.max(1, CITY.result));
            if (x.winner == 0) return L(S, "-", 0);
            int r = x.winner == x.a ? 1 : 2;
            if (x.decision == 0) {          // apply the outcome once; drop the fight when both sides have seen it
                Acct att = ACCTS.get(x.b);
                if (r == 2 && att != null) { CITY.lord = att.guild; CITY.besiegers.clear(); }
                if (r == 1 && att != null) CITY.besiegers.remove((Integer) att.guild);
                CITY.result = r;
            }
            x.decision |= x.a == u.id ? 1 : 2;
            if (x.decision == 3) FIGHTS.remove(x.id);
            return L(S, "-", x.winner == u.id ? 1 : 2, u.mapX, u.mapY, x.winner == u.id ? "You won" : "You lost", r);
        }
        case "cityPkwin": case "cityPkzlost": return L(S, CITY.result);
        // --- guild match mini game
        case "samllGame": return smallGame(u, f);
        case "getGameImage": {
            Match m = matchOf(u.guild); int type = m == null ? 0 : m.type;
            q.recs = type == 0 ? IMG0 : IMG1;
            return L('|', type);
        }
        // --- tasks
        case "getTaskInfo": {
            int type = I(f, 0, 0);
            if (type == 2 && guild(u) == null) return okS("Join a guild first");
            for (Tk t : TASKS)
                if (t.type == type && t.lvl <= u.level && !u.tasks.containsKey(t.id) && !u.done.contains(t.id))
                    return L(S, t.id, t.title, t.type, t.need, t.title + ": " + t.text + " (reward " + t.gold + " gold)", t.gold, t.exp);
            return okS("No task for you now");
        }
        case "getTask": {
            Tk t = task(I(f, 1, 0));
            if (t == null) return okS("No such task");
            if (u.tasks.containsKey(t.id)) return okS("You already have this task");
            u.tasks.put(t.id, 0); return okS("Task accepted: " + t.title);
        }
        case "getTaskList": {
            int type = I(f, 0, 0); var rows = new ArrayList<String>();
            u.tasks.forEach((id, k) -> { Tk t = task(id); if (type == 99 || t.type == type) rows.add(L('*', t.type, t.id, k + "/" + t.need, t.title)); });
            return rows.isEmpty() ? L(S, 0, "No task accepted") : L(S, 1, L('|', rows));
        }
        case "checkCommonTask": case "checkZhuTask": case "checkFaTask": {
            int id = I(f, f.length - 1, 0); Tk t = task(id); Integer k = u.tasks.get(id);
            if (t == null || k == null) return L(S, 0, id, "Task not accepted", "-");
            if (k < t.need) return L(S, 1, id, "Not finished yet: " + k + "/" + t.need, "-");
            u.tasks.remove(id); u.done.add(id); u.gold += t.gold; u.rep++;
            boolean up = gainExp(u, t.exp);
            return L(S, 2, id, "Task done: +" + t.gold + " gold, +" + t.exp + " exp", L('|', t.gold, t.exp, 1, up ? 1 : 0, u.level, expMax(u)));
        }
        // --- guilds
        case "FactionList": {
            var rows = new ArrayList<String>(); int from = Math.max(0, I(f, 1, 0)) * 5;   // the list shows five rows a page
            for (Guild g : GUILDS.values()) rows.add(String.join("*", "" + g.id, g.name, "" + g.rank.size(), "50", g.desc));   // id, name, members, member limit, intro
            if (rows.isEmpty()) return no("There is no guild yet");
            var page = new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + 5, rows.size())));
            page.add(0, rows.size() > from + 5 ? "1" : "0"); return L(S, page);
        }
        case "FactionNPC": {
            Guild g = GUILDS.get(I(f, 0, 0));
            if (g != null && u.guild == 0) { for (Guild x : GUILDS.values()) x.applicants.remove((Integer) u.id); g.applicants.add(u.id); }
            return g == null ? no("No such guild") : "ok";
        }
        case "FactionExit": {
            Guild g = guild(u);
            if (g == null) { for (Guild x : GUILDS.values()) x.applicants.remove((Integer) u.id); return ok("Application withdrawn"); }
            if (g.leader == u.id) {
                Acct nl = find(F(f, 1));
                if (nl == null || nl.guild != g.id || nl == u) {
                    if (g.rank.size() > 1) return no("Name a new leader first");
                    GUILDS.remove(g.id); u.guild = 0; MATCHES.values().removeIf(m -> m.g1 == g.id || m.g2 == g.id);
                    CITY.besiegers.remove((Integer) g.id); if (CITY.lord == g.id) CITY.lord = 0;
                    return ok("Guild dissolved");
                }
                g.leader = nl.id; g.rank.put(nl.id, 1);
            }
            g.rank.remove(u.id); g.title.remove(u.id); u.guild = 0;
            return ok("You left " + g.name);
        }
        case "GetEnemyData": {
            String name = clean(F(f, 1));
            if (u.guild != 0) return noS("You are already in a guild");
            if (name.isEmpty() || GUILDS.values().stream().anyMatch(g -> g.name.equalsIgnoreCase(name))) return noS("That guild name is taken");
            if (u.gold < 100000) return noS("Founding a guild costs 100000 gold");
            Guild g = new Guild(); g.id = nextGuild++; g.name = name; g.desc = clean(F(f, 2)); g.leader = u.id; g.rank.put(u.id, 1);
            GUILDS.put(g.id, g); u.guild = g.id; u.gold -= 100000;
            return L(S, g.id);
        }
        case "FactionUserList": {
            Guild g = guild(u);
            if (g == null || !leader(u)) return no("Guild leaders only");
            var rows = new ArrayList<String>(); rows.add("0");
            for (int id : g.applicants) { Acct a = ACCTS.get(id); rows.add(String.join("*", "" + a.id, a.nick, "" + a.level, VOC[a.voc])); }
            return L(S, rows);
        }
        case "FactionAddUser": case "FactionNoAddUser": {
            Guild g = guild(u); Acct a = ACCTS.get(I(f, 0, 0));
            if (g == null || !leader(u) || a == null || !g.applicants.remove((Integer) a.id)) return no("No such applicant");
            if (q.action.equals("FactionNoAddUser") || a.guild != 0) { mail(a, 0, g.name, "Your application was declined"); return ok(a.nick + " declined"); }
            a.guild = g.id; g.rank.put(a.id, 7); mail(a, 100, g.name, "" + g.id);
            return ok(a.nick + " joined " + g.name);
        }
        case "FactionAdminExit": {
            Guild g = guild(u); Acct a = find(F(f, 1));
            if (g == null || !leader(u) || a == null || a.guild != g.id || a == u) return no("No such member");
            g.rank.remove(a.id); g.title.remove(a.id); a.guild = 0; mail(a, 0, g.name, "You were removed from the guild");
            return ok(a.nick + " was removed");
        }
        case "FactionBusinessList": {
            Guild g = guild(u);
            if (g == null) return no("You are not in a guild");
            List<String> counts = new ArrayList<>(), names = new ArrayList<>(), details = new ArrayList<>(), max = new ArrayList<>();
            for (int r = 2; r <= 6; r++) {
                List<String> n = new ArrayList<>(), d = new ArrayList<>();
                for (var e : g.rank.entrySet()) if (e.getValue() == r) { n.add(ACCTS.get(e.getKey()).nick); d.add(g.title.getOrDefault(e.getKey(), RANK[r])); }
                counts.add("" + n.size()); names.add(n.isEmpty() ? "-" : String.join("*", n)); details.add(d.isEmpty() ? "-" : String.join("*", d)); max.add("" + RANK_MAX[r]);
            }
            return L(S, L('|', counts), L('|', names), L('|', details), L('|', max));
        }
        case "FactionEdit": {
            Guild g = guild(u); Acct a = find(F(f, 0)); int r = I(f, 2, 0);
            if (g == null || !leader(u)) return no("Only the leader can appoint");
            if (a == null || a.guild != g.id || a == u) return no("No such member");
            if (r < 2 || r > 6) return no("No such rank");
            if (g.rank.values().stream().filter(x -> x == r).count() >= RANK_MAX[r]) return no(RANK[r] + " posts are full");
            g.rank.put(a.id, r); String t = clean(F(f, 3)); g.title.put(a.id, t.isEmpty() || t.equals("null") ? RANK[r] : t);
            return ok(a.nick + " is now " + RANK[r]);
        }
        case "FactionUnchainBusiness": {
            Guild g = guild(u); Acct a = find(F(f, 1));
            if (g == null || !leader(u) || a == null || a.guild != g.id || a == u) return no("No such member");
            g.rank.put(a.id, 7); g.title.remove(a.id); return ok(a.nick + " is a plain member again");
        }
        // --- NPC services and the city
        case "GameHintNPC": return ok("Shops trade, masters teach vocations, the gate leads on.");
        case "saveMoney": {
            int n = I(f, 0, 0), g = n * 10000;
            if (n <= 0 || g > u.gold) return "ok|01|0|Not enough gold";
            u.gold -= g; u.bank += g; return "ok|01|1|Deposited " + g + " gold";
        }
        case "getBankMoney": {
            int n = I(f, 0, 0), g = n * 10000;
            if (n <= 0 || g > u.bank) return "ok|01|0|Not enough savings";
            u.bank -= g; u.gold += g; return "ok|01|2|Withdrew " + g + " gold";
        }
        case "getUserMoney": return ok("Your savings: " + u.bank + " gold");
        case "setCess": {
            if (!leader(u) || CITY.lord != 0 && CITY.lord != u.guild) return no("City lord only");   // fields: guild, name, player, tax, rent
            CITY.tax = Math.max(0, Math.min(50, I(f, 3, CITY.tax))); CITY.rent = Math.max(0, I(f, 4, CITY.rent));
            return ok("Tax set to " + CITY.tax + "%, rent " + CITY.rent);
        }
        case "setCityPronunciamento": {
            if (!leader(u) || CITY.lord != 0 && CITY.lord != u.guild) return no("City lord only");
            CITY.notice = clean(String.join(" ", Arrays.copyOfRange(f, Math.min(3, f.length), f.length))); return ok("Announcement posted");
        }
        case "getCityPronunciamento": return L('|', CITY.notice);
        case "getCityInfo": {
            Guild g = GUILDS.get(CITY.lord); Acct lord = g == null ? null : ACCTS.get(g.leader);
            return L(S, CITY.name, "-", lord == null ? "none" : lord.nick, CITY.tax, "-", "-", g == null ? "none" : g.name, "-", 10, CITY.rent, PSHOPS.size());
        }
        // --- player shops and jobs
        case "VerdictUserBusines": {
            Shop s = shopOf(u);
            return s == null ? L('|', 0, CITY.tax, CITY.rent) : L('|', 1, CITY.tax, "-", CITY.rent, s.name);
        }
        case "SetShopName": {
            String name = clean(F(f, 2)); Shop s = shopOf(u);
            if (name.isEmpty()) return no("Give your shop a name");
            if (s != null) { s.name = name; return ok("Shop renamed"); }
            if (u.gold < CITY.rent) return no("The rent is " + CITY.rent + " gold");
            if (PSHOPS.size() >= 10) return no("No free shop in this city");
            s = new Shop(); s.id = nextShop++; s.owner = u.id; s.name = name; PSHOPS.put(s.id, s); u.gold -= CITY.rent;
            return ok("Shop opened");
        }
        case "UserBusiness_GoodsType": case "UserBusiness_up": case "UserBusiness_down": {
            Shop s = shopOf(u);
            if (s == null) return no("You have no shop here");
            boolean type = q.action.endsWith("Type"), up = q.action.endsWith("up");
            int cat = type ? I(f, 2, 1) : I(f, 3, 1);
            for (String e : type ? new String[0] : F(f, 2).split(",")) {
                String[] c = e.split("\\$"); int id = I(c, 0, 0), n = I(c, 1, 0);
                if (!ITEMS.containsKey(id) || n <= 0) continue;
                if (up) {
                    n = Math.min(n, u.bag.getOrDefault(id, 0)); if (n == 0) continue;
                    add(u.bag, id, -n); int[] g = s.goods.computeIfAbsent(id, k -> new int[2]); g[0] += n; g[1] = Math.max(1, I(c, 2, ITEMS.get(id).price));
                } else {
                    int[] g = s.goods.get(id); if (g == null) continue;
                    n = Math.min(n, g[0]); g[0] -= n; add(u.bag, id, n); if (g[0] == 0) s.goods.remove(id);
                }
            }
            return L(S, rows(u.bag, cat), shopRows(s, cat));
        }
        case "UserBusiness_ShopList": {
            var rows = new ArrayList<String>(); rows.add("0");
            for (Shop s : PSHOPS.values()) rows.add(String.join("*", "" + s.id, s.name, ACCTS.get(s.owner).nick, "" + s.goods.size(), "-", "" + s.owner));   // [1] name, [5] owner id
            return rows.size() == 1 ? no("No shop is open yet") : L(S, rows);
        }
        case "UserBusiness_ShopGoodsList": {
            Shop s = null;
            int owner = I(f, 3, -1);                       // the shop the player picked, by its owner's id
            s = first(PSHOPS.values(), y -> y.owner == owner);
            if (s == null) s = PSHOPS.get(u.curShop);
            if (s == null) s = first(PSHOPS.values(), y -> y.owner != u.id);
            if (s == null) s = first(PSHOPS.values(), y -> true);
            if (s == null) return no("No shop is open yet");
            u.curShop = s.id; return L(S, rows(u.bag, I(f, 2, 0)), shopRows(s, I(f, 2, 0)));   // the category the player picked
        }
        case "UserBusiness_user": {
            Shop s = PSHOPS.get(u.curShop);
            if (s == null) return no("Pick a shop first");
            int cost = 0; List<int[]> buy = new ArrayList<>();
            for (String e : F(f, 4).split(",")) {
                String[] c = e.split("\\$"); int id = I(c, 0, 0), n = I(c, 1, 0); int[] g = s.goods.get(id);
                if (g == null || n <= 0 || n > g[0]) return no("That item is sold out");
                cost += n * g[1]; buy.add(new int[]{id, n});
            }
            if (cost > u.gold) return no("Not enough gold");
            Acct owner = ACCTS.get(s.owner); int tax = cost * CITY.tax / 100;
            u.gold -= cost; owner.gold += cost - tax; mail(owner, 102, s.name, "" + (cost - tax));
            for (int[] b : buy) { int[] g = s.goods.get(b[0]); g[0] -= b[1]; if (g[0] == 0) s.goods.remove(b[0]); add(u.bag, b[0], b[1]); }
            return L(S, rows(u.bag, I(f, 2, 0)), shopRows(s, I(f, 2, 0)));
        }
        case "UserBusiness_logout": {
            Shop s = shopOf(u);
            if (s == null) return no("You have no shop");
            s.goods.forEach((id, g) -> add(u.bag, id, g[0])); PSHOPS.remove(s.id);
            return ok("Shop closed, goods back in your bag");
        }
        case "UserApplyJob": {
            int k = Math.max(1, Math.min(4, I(f, 2, 1)));
            u.job = k; u.jobStart = now();
            return L(S, 1098, 2, 1, "the Stone Fields work site");
        }
        case "UserlogoutJob": {
            if (u.job == 0) return no("You have no job to quit");
            int pay = (int) Math.min(1000, 50 + (now() - u.jobStart) / 60000 * 20);
            add(u.bag, 4000 + u.job, 2); u.job = 0; u.gold += pay;
            return L(S, 1109, 1, 1, "Maple Town", pay);
        }
        default:
            System.out.println("unknown action " + q.action);
            return no("Unknown request");
        }
    }

    // --- handler pieces
    static String goods(Acct u, String[] f) {
        int sub = I(f, 0, 0);
        String[] lab = F(f, 2).split("@");           // "ok@NN@a@b..." -> a, b, ...
        List<Integer> nums = new ArrayList<>(); for (int i = 2; i < lab.length; i++) nums.add(I(lab, i, 0));
        switch (sub) {
        case 1: case 2: {
            int total = 0;
            for (int i = 0; i + 1 < nums.size(); i += 2) {
                It t = ITEMS.get(nums.get(i)); int n = nums.get(i + 1);
                if (t == null || n <= 0) return no("Unknown goods");
                if (sub == 2 && u.bag.getOrDefault(t.id, 0) < n) return no("You do not have that many " + t.name);
                total += sub == 1 ? t.price * n : t.price / 10 * n;
            }
            if (sub == 1 && total > u.gold) return no("Not enough gold");
            for (int i = 0; i + 1 < nums.size(); i += 2) add(u.bag, nums.get(i), sub == 1 ? nums.get(i + 1) : -nums.get(i + 1));
            u.gold += sub == 1 ? -total : total;
            return rows(u.bag, 0);          // exactly "no" = success with an empty bag
        }
        case 3: case 4: case 11: {
            Map<Integer, Integer> from = sub == 3 ? u.bag : u.store, to = sub == 3 ? u.store : u.bag;
            int cat = sub == 11 ? I(lab, 2, 0) + 1 : 0;    // menu rows 0..3 = categories 1..4
            for (int i = 0; sub != 11 && i + 1 < nums.size(); i += 2) {
                int id = nums.get(i), n = Math.min(nums.get(i + 1), from.getOrDefault(id, 0));
                if (n > 0) { add(from, id, -n); add(to, id, n); if (cat == 0) cat = ITEMS.get(id).cat; }
            }
            return L(S, rows(u.bag, cat), rows(u.store, cat));
        }
        case 5: {
            int cat = I(f, 1, 1); var rows = new ArrayList<String>();
            u.bag.forEach((id, q) -> {
                It t = ITEMS.get(id);
                if (t.cat == cat) rows.add(L('*', t.id, q, t.name, t.cat, t.cls, t.atk + t.def, t.amounts, t.lvl, t.desc, "hp:mp", 2));
            });
            return rows.isEmpty() ? no("Nothing of that kind") : L('|', rows);
        }
        case 7: {
            int id = nums.size() > 1 ? nums.get(1) : 0; It t = ITEMS.get(id);
            if (t == null || t.cat < 2 || t.cat > 3 || !u.bag.containsKey(id)) return no("Item not in bag");
            if (t.cls != 0 && t.cls != u.voc) return no("Not for your vocation");
            if (t.lvl > u.level) return no("You need level " + t.lvl);
            int slot = t.cat == 2 ? 1 : 0;
            if (u.equip[slot] != 0) add(u.bag, u.equip[slot], 1);
            add(u.bag, id, -1); u.equip[slot] = id;
            return L(S, L('*', Arrays.stream(eqs(u)).boxed().toArray()), equipTable(u));
        }
        case 8: {
            int id = nums.size() > 1 ? nums.get(1) : I(f, 3, 0);
            for (int s = 0; s < 2; s++) if (u.equip[s] == id && id != 0) {
                if (u.bag.size() >= 40 && !u.bag.containsKey(id)) return no("Your bag is full");
                u.equip[s] = 0; add(u.bag, id, 1);
            }
            return L(S, L('*', Arrays.stream(eqs(u)).boxed().toArray()), equipTable(u));
        }
        case 9: {
            int id = nums.isEmpty() ? 0 : nums.get(0); It t = ITEMS.get(id);
            if (t == null || !u.bag.containsKey(id)) return no("Item not in bag");
            if (t.cat == 1) add(u.bag, id, -1);
            return L('|', "-", "-", "You used " + t.name);
        }
        case 12: {
            int id = nums.isEmpty() ? 0 : nums.get(0); It t = ITEMS.get(id);
            if (t == null || !u.bag.containsKey(id)) return no("Item not in bag");
            add(u.bag, id, -1); return ok("You dropped one " + t.name);
        }
        default: return no("Unknown goods request");
        }
    }

    static String craft(Acct u, String[] f) {
        int sub = I(f, 0, 0);
        if (sub == 1) {
            var rows = new ArrayList<String>();
            for (int id : I(f, 1, 1) == 1 ? RECIPE_W : RECIPE_A) rows.add(String.join("*", "-", "" + id, ITEMS.get(id).name, "two materials"));
            return L(S, 0, L('|', rows));
        }
        int goal = I(f, sub == 2 ? 2 : 1, 0);
        if (!ITEMS.containsKey(goal)) return no("Pick something to make");
        if (sub == 2) {
            var rows = new ArrayList<String>();
            u.bag.forEach((id, q) -> { if (id > 4000 && id < 4005) rows.add(L('*', id, ITEMS.get(id).name, q)); });
            return "ok|03|-|-|" + (rows.isEmpty() ? "no" : L('@', rows));
        }
        Set<Integer> mats = new LinkedHashSet<>();
        for (String s : F(f, 2).split(",")) { int id = I(new String[]{s}, 0, 0); if (id > 4000 && id < 4005 && u.bag.containsKey(id)) mats.add(id); }
        if (mats.size() < 2) return no("Two different materials needed");
        for (int id : mats) add(u.bag, id, -1);
        add(u.bag, goal, 1); return ok("You made a " + ITEMS.get(goal).name);
    }

    static String cityPK(Acct u, String[] f) {
        int sub = I(f, 0, 0); Guild g = guild(u);
        switch (sub) {
        case 1:
            if (g == null || !leader(u)) return noS("Guild leaders only");
            if (CITY.lord == g.id) return noS("Your guild already holds the city");
            if (!CITY.besiegers.contains(g.id)) CITY.besiegers.add(g.id);
            CITY.result = 0; return okS(g.name + " will besiege " + CITY.name);
        case 3:
            if (g == null || CITY.lord != g.id && !CITY.besiegers.contains(g.id)) return noS("Your guild is not in the war");
            CITY.fighters.add(u.id);
            return L(S, CITY.lord == g.id ? 1 : 2, 1, "-");
        case 4: {
            int def = 0, att = 0;
            for (int id : CITY.fighters) { Acct a = ACCTS.get(id); if (a.guild == CITY.lord) def++; else if (CITY.besiegers.contains(a.guild)) att++; }
            return L(S, CITY.name + " war: " + def + " defenders, " + att + " attackers", L('|', def, att, CITY.besiegers.size(), CITY.tax));
        }
        default: return okS("Noted");
        }
    }

    static String smallGame(Acct u, String[] f) {
        int sub = I(f, 0, 0); Guild g = guild(u); Match m = matchOf(u.guild);
        switch (sub) {
        case 1:
            if (g == null) return no("You are not in a guild");
            if (m == null) return "nt|01|Your guild has no match";
            if (!m.seen && m.g2 == g.id) { m.seen = true; return L('|', "-", 2, 2, "Match " + m.id + " against " + other(m, g.id)); }
            return L('|', "-", m.g1 == g.id ? 1 : 2, m.seen ? 1 : 2, "Match " + m.id + " against " + other(m, g.id));   // 1: the match is on
        case 2: return L('|', m == null ? 0 : 1);
        case 3: {
            if (m == null) return no("Your guild has no match");
            int p = Math.max(0, I(f, 2, 0)); if (m.g1 == u.guild) m.s1 += p; else m.s2 += p;
            return ok("Your score of " + p + " was counted");
        }
        case 4: {
            Guild o = first(GUILDS.values(), x -> x.name.equalsIgnoreCase(clean(F(f, 1))) || ("" + x.id).equals(clean(F(f, 1))));   // by name or ID
            return o == null ? no("No such guild") : L('|', o.name, o.rank.size());
        }
        case 5: {
            Guild o = first(GUILDS.values(), x -> x.name.equalsIgnoreCase(clean(F(f, 2))) || ("" + x.id).equals(clean(F(f, 2))));
            if (g == null || !leader(u)) return no("Guild leaders only");
            if (o == null || o == g) return no("No such opponent");
            if (m != null || matchOf(o.id) != null) return no("A match is already set");
            m = new Match(); m.id = nextMatch++; m.g1 = g.id; m.g2 = o.id; m.type = I(f, 3, 0) == 1 ? 1 : 0; MATCHES.put(m.id, m);
            mail(ACCTS.get(o.leader), 0, g.name, "We challenge your guild to a match");
            return ok("Match against " + o.name + " arranged");
        }
        case 6: return ok(m == null ? "No challenge" : "Match " + m.id + ": " + GUILDS.get(m.g1).name + " " + m.s1 + " vs " + m.s2 + " " + other(m, m.g1));
        case 7: {
            if (m == null) return no("Your guild has no match");
            MATCHES.remove(m.id);
            int mine = m.g1 == u.guild ? m.s1 : m.s2, theirs = m.g1 == u.guild ? m.s2 : m.s1;
            return ok((mine >= theirs ? "Your guild won " : "Your guild lost ") + mine + " to " + theirs);
        }
        default: return no("Unknown match request");
        }
    }

    static String other(Match m, int gid) { Guild o = GUILDS.get(m.g1 == gid ? m.g2 : m.g1); return o == null ? "-" : o.name; }
    static Match matchOf(int gid) { return gid == 0 ? null : first(MATCHES.values(), m -> m.g1 == gid || m.g2 == gid); }
    static boolean isApplicant(Acct a) { return GUILDS.values().stream().anyMatch(g -> g.applicants.contains(a.id)); }
    static Tk task(int id) { return first(TASKS, t -> t.id == id); }
    static void kill(Acct a, int n) { a.tasks.replaceAll((id, k) -> k + n); }
    static Shop shopOf(Acct u) { return first(PSHOPS.values(), s -> s.owner == u.id); }
    static String shopRows(Shop s, int cat) {
        var l = new ArrayList<String>();
        s.goods.forEach((id, g) -> { It t = ITEMS.get(id); if (cat == 0 || t.cat == cat) l.add(L('|', id, t.name, g[1], t.desc, g[0])); });
        return l.isEmpty() ? "no" : L('#', l);
    }
    static void teamHp(Acct u, String hp) { try { u.hp = Integer.parseInt(hp.split("\\$")[0]); } catch (Exception e) { u.hp = stat(u, 6); } }
    static String teamTable(Team t) {
        var rows = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            Acct a = t == null ? null : ACCTS.get(t.m[i]);
            rows.add(a == null ? L('#', Collections.nCopies(9, "no"))
                    : L('#', a.id, a.voc, a.nick, Math.max(1, a.hp), stat(a, 6), stat(a, 4), stat(a, 7), a.sex, a.level));
        }
        return L('*', rows);
    }
    static void leaveTeam(Acct u) {
        Team t = TEAMS.get(u.team); u.team = 0;
        if (t == null) return;
        if (t.m[0] == u.id) { for (int id : t.m) if (ACCTS.containsKey(id)) ACCTS.get(id).team = 0; TEAMS.remove(t.id); return; }
        for (int i = 1; i < 3; i++) if (t.m[i] == u.id) t.m[i] = 0;
    }
    static Fight fightOf(Acct u) {
        Fight r = null;
        for (Fight x : FIGHTS.values()) if (x.b != 0 && (x.a == u.id || x.b == u.id)) r = x;
        return r;
    }
    static void start(Fight x, Acct b) { x.b = b.id; x.hpA = stat(ACCTS.get(x.a), 6); x.hpB = stat(b, 6); }
    static void finish(Fight x, int winner) { x.winner = winner; Acct w = ACCTS.get(winner); if (w != null) w.rep++; }

    // --- HTTP
    static void serve(HttpExchange ex) throws IOException {
        byte[] out;
        try (ex) {
            Q q = new Q();
            String path = ex.getRequestURI().getPath();
            q.url = path.startsWith("/tSixServer/") ? path.substring(12) : "";
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            for (int i = 0; i < 7; i++) { try { q.p[i] = in.readUTF(); } catch (IOException e) { q.p[i] = ""; } }
            q.action = q.p[4]; q.p3 = q.p[2];
            String text = handle(q);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bo);
            o.writeUTF(text);
            if (q.recs != null || q.url.startsWith("iodt")) {           // iodtMap / iodtImage: int count, sizes, bytes
                byte[][] r = q.recs == null ? new byte[0][] : q.recs;
                o.writeInt(r.length);
                for (byte[] b : r) o.writeInt(b.length);
                for (byte[] b : r) o.write(b);
            }
            out = bo.toByteArray();
            System.out.println("[" + q.url + "] " + q.action + " u=" + q.u.id + " " + cut(q.p3) + " -> " + cut(text));
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }
    static String cut(String s) { return s.length() > 120 ? s.substring(0, 117) + "..." : s; }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 38889;
        initWorld();
        HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        hs.createContext("/tSixServer/", ex -> {
            try { serve(ex); } catch (Exception e) { e.printStackTrace(); }
        });
        hs.setExecutor(Executors.newFixedThreadPool(4));
        hs.start();
        System.out.println("StandInServer (a stand-in, not the real server) on 127.0.0.1:" + port + "/tSixServer/");
    }
}
