/*
 * Stand-in for the hospital's web services (the SOAP .asmx methods and REST paths the app calls).
 * Not the hospital's service: every answer is computed from the request and the files in data/
 * (*.tsv: lines starting with # are comments, the first other line names the columns; a cell
 * "@N" is today+N days as ROC yyyMMdd, "@N/" as ROC yyy/MM/dd, "@N-" as yyyy-MM-dd, any text after
 * it is kept; "null" is a JSON null; zone "*" means every zone).
 * What the jobs write goes to state/ (same file names) and is read back from there.
 * While state/down exists, every connection is dropped unanswered, as in a network outage.
 * Usage: java Server <dir> <keystore.p12> <password> [port]   (see run.sh)
 */
import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.*;
import java.util.regex.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {
    /** A row of a data file, or the request parameters (names in lower case). */
    static class M extends LinkedHashMap<String, String> {
        String g(String k) { String v = get(k); return v == null ? "" : v; }
        boolean is(String k, String v) { return g(k).equalsIgnoreCase(v.trim()); }
        M with(String... kv) { for (int i = 0; i < kv.length; i += 2) put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]); return this; }
        M with(Map<String, String> o) { putAll(o); return this; }
        M pick(String... ks) { M m = new M(); for (String k : ks) m.put(k, g(k)); return m; }
    }
    record R(int code, String type, byte[] body) {}
    static Path DATA, STATE;
    static final String ZONES = "KLUDBNTH", WEEK = "一二三四五六日", SECRET = "stand-in-jwt-secret";
    static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8", XML = "text/xml; charset=utf-8";
    static final int[] SHIFT_START = {0, 510, 810, 1080};   // minutes after midnight: 08:30, 13:30, 18:00

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        DATA = Paths.get(a[0], "data");
        STATE = Files.createDirectories(Paths.get(a[0], "state"));
        char[] pw = a[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(a[1])) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = a.length > 3 ? Integer.parseInt(a[3]) : 443;
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", Server::handle);
        s.setExecutor(Executors.newFixedThreadPool(4));
        s.start();
        System.out.println("stand-in services listening on port " + port);
    }

    static void handle(HttpExchange x) throws IOException {
        if (Files.exists(STATE.resolve("down"))) { x.close(); return; }
        R r;
        try {
            URI u = x.getRequestURI();   // "//HIS_API_..." arrives with HIS_API_... as the authority
            String path = ((u.getRawAuthority() == null ? "" : "/" + u.getRawAuthority()) + u.getRawPath()).replaceAll("/+", "/");
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "").toLowerCase();
            String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
            M q = new M();
            if (u.getRawQuery() != null) for (String kv : u.getRawQuery().split("&"))
                if (kv.indexOf('=') > 0) q.put(dec(kv.substring(0, kv.indexOf('='))).toLowerCase(), dec(kv.substring(kv.indexOf('=') + 1)));
            synchronized (Server.class) { r = route(x.getRequestMethod(), host, path, q, body, x.getRequestHeaders()); }
        } catch (Exception e) {
            e.printStackTrace();
            r = new R(500, TEXT, String.valueOf(e).getBytes(UTF_8));
        }
        x.getResponseHeaders().set("Content-Type", r.type);
        x.sendResponseHeaders(r.code, r.body.length);
        x.getResponseBody().write(r.body);
        x.close();
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), UTF_8); } catch (Exception e) { return s; }
    }

    static R ok(String type, String s) { return new R(200, type, s.getBytes(UTF_8)); }

    static R route(String m, String host, String path, M q, String body, Headers h) throws Exception {
        String p = path.toLowerCase();
        if (m.equals("POST") && p.endsWith(".asmx")) return soap(host, body, h);
        if (p.matches(".*\\.(png|jpe?g|gif)$")) return new R(200, "image/png", png(path));
        if (p.endsWith(".pdf")) return pdf(path);
        if (p.endsWith("/qnr")) return ok("text/html; charset=utf-8", qnrPage(q));
        if (host.startsWith("qr.") && p.equals("/patientqrcode/getqrcode")) return ok(JSON, qrcode(q.g("idno")));
        if (host.startsWith("gateway.")) {
            if (p.endsWith("/gwgtcltsys")) return ok(JSON, gluData(q));
            if (p.endsWith("/pwgtcltsys")) return ok(JSON, putBp(obj(body)));
            if (p.endsWith("/partner/encode")) return ok(TEXT, encode(q.g("requesttoken"), obj(body)));
            if (p.endsWith("/partner/verify")) return ok(TEXT, verify(q.g("token")));
        }
        if (host.startsWith("api.")) {
            String[] seg = path.split("/");
            if (p.startsWith("/his_api_ohedrm/get_hedrm/") && seg.length > 4)
                return ok(JSON, js(t("edu").stream().filter(r -> r.is("acc_no", seg[4])).map(r -> r.pick("showChtNam", "EDU_DATETIME", "TARGET_GROUP", "FKEY")).toList()));
            if (p.startsWith("/his_api_csn/supply/look")) return ok(JSON, consents(q.g("input"), null));
            if (p.startsWith("/his_api_csn/sheet/look")) return ok(JSON, consents(null, q.g("input").split(",")));
            if (p.equals("/his_api_cr/api/cr")) return ok(JSON, scanCr(obj(body)));
        }
        return new R(404, TEXT, ("no such path: " + host + path).getBytes(UTF_8));
    }

    // ---------------------------------------------------------------- SOAP 1.1
    static R soap(String host, String body, Headers h) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(UTF_8)));
        Element m = child(d.getElementsByTagNameNS("*", "Body").item(0));
        String name = m != null ? m.getLocalName() : String.valueOf(h.getFirst("SOAPAction")).replaceAll(".*/|\"", "");
        String ns = m != null && m.getNamespaceURI() != null ? m.getNamespaceURI() : "http://tempuri.org/";
        M p = new M();   // a name sent twice (ws_memrm's ZONE) keeps its first value
        for (Node c = m == null ? null : m.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element) p.putIfAbsent(c.getLocalName().toLowerCase(), c.getTextContent().trim());
        String r = method(name, zone(host, p), p, host), env = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
        if (r == null) return new R(500, XML, (env + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown method "
                + esc(name) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(UTF_8));
        return ok(XML, env + "<" + name + "Response xmlns=\"" + esc(ns) + "\"><" + name + "Result>" + r.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>");
    }

    static Element child(Node n) {
        for (Node c = n == null ? null : n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        return null;
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    /** The zone: a ZONE/zone/loc/sdb parameter holding a zone code, else the host (api-k, svc-k, zone-x), else K. */
    static String zone(String host, M p) {
        for (String k : new String[]{"zone", "loc", "sdb"}) {
            String v = p.g(k).toUpperCase();
            if (v.length() == 1 && ZONES.contains(v)) return v;
        }
        Matcher mm = Pattern.compile("^(?:api|svc|zone)-([a-z])\\.").matcher(host);
        return mm.find() ? mm.group(1).toUpperCase() : "K";
    }

    static String method(String name, String z, M p, String host) throws Exception {
        String base = "https://" + host, today = roc(LocalDate.now());
        switch (name) {
            case "GET_DR3": return sel(tz("doctors", z), d -> p.g("d_name").isEmpty() || d.g("d_name").contains(p.g("d_name"))
                    || dptName(d.g("dpt")).contains(p.g("d_name")) || d.is("dpt", p.g("d_name")),
                    d -> row("nam_c", dptName(d.g("dpt")), "depart", d.g("dpt"), "d_name", d.g("d_name"), "d_name_e", d.g("d_name_e"), "dr_no", d.g("dr_no")));
            case "VER_LOGIN": return sel(t("patients"), r -> r.is("idno", p.g("idno")) && r.is("birth", p.g("born_yymmdd")), r -> row("CHART", r.g("chart")));
            case "MEMRM": return memrm(p.g("memrmstring"));
            case "GET_QNR": {
                String acc = p.g("acc_no");
                boolean known = one(t("stays"), "acc_no", acc) != null || one(t("rx"), "rx_no", acc) != null || one(regs(null), "acc", acc) != null;
                return known ? base + "/HIS_WS_RG/Qnr?kind=" + p.g("opd_kind") + "&acc_no=" + acc : "null";
            }
            case "GET_EDUDM_URL": return one(t("edu"), "FKEY", p.g("fkey")) == null ? "null" : base + "/HIS_WS_RG/Doc/EDU/" + p.g("fkey") + ".pdf";
            case "GET_IPB": return sel(tz("stays", z), s -> s.is("dis", "null") && p.g("nam").length() > 0 && pt(s).g("name").contains(p.g("nam")),
                    s -> row("NAME", pt(s).g("name"), "SEX_C", pt(s).is("sex", "F") ? "女" : "男", "BED_NO", s.g("bed_no"),
                            "WARD_NAM", one(tz("beds", z), "ward", s.g("ward")).g("ward_nam"), "ADMIN_TIME", s.g("adm")));
            case "GET_DPT": return sel(t("dpt"), r -> r.is("grp", p.g("dpt")), r -> r.pick("dpt", "nam_c"));
            case "GET_RG_DPT": return sel(t("dpt"), r -> r.is("grp", p.g("dpt")) || r.is("dpt", p.g("dpt")), r -> r.pick("dpt", "nam_c", "symptom", "note"));
            case "GET_PD": {   // today's sessions with the number now seen (one patient per 6 minutes from the shift start)
                String dr = p.g("dr_no");
                return sel(sessions(z), s -> s.is("opd_dat", today) && (dr.isEmpty() ? dptMatch(s, p.g("dpt_no")) : s.is("dr_no", dr)), s -> {
                    int n = minutes() - SHIFT_START[Integer.parseInt(s.g("shift"))];
                    return s.pick("name", "opd_dat", "mday", "shift", "dr_no", "d_name", "dpt", "nam_c")
                            .with("STATE", String.valueOf(n < 0 || s.is("stop_sw", "R") ? 0 : Math.min(Integer.parseInt(s.g("RG_CNT")), n / 6 + 1)));
                });
            }
            case "GET_DR_OPD": {
                LocalDate d = date(p.g("sopd2"));
                return sel(sessions(z), s -> (d == null || s.is("date", d.toString())) && dptMatch(s, p.g("dpt")) && (p.g("i").isEmpty() || s.is("shift", p.g("i"))),
                        s -> s.pick("opd_dat", "mday", "shift", "dr_no", "d_name", "remark", "stop_sw", "over_mark", "rg_typ", "loc_desc", "loc"));
            }
            case "GET_DR2": return sel(sessions(z), s -> s.is("dr_no", p.g("dr_no")), s -> s.pick("opd_dat", "mday", "shift", "dr_no", "d_name", "loc", "loc_desc",
                    "remark", "floor", "stop_sw", "over_mark", "agent", "care_seq", "rg_typ", "dpt", "nam_c").with("opd_dat", s.g("date").replace("-", ""),
                    "loc_desc", s.g("loc_desc").replaceAll("診$", "")));   // Opd_dr_list adds the 診 itself
            case "GET_OPD_COUNT": return sel(sessions(z), s -> same(s, p.g("opd_dat"), p.g("shift"), p.g("dr_no")), s -> s.pick("MAX_SEQ", "RG_CNT"));
            case "RGXRG": return rgxrg(z, p.g("rgxstring"));
            case "GET_RG_IDNO": return sel(regs(z), r -> r.is("idno", p.g("idno")) && !r.is("status", "C") && r.g("opd_dat").compareTo(today) >= 0, r -> row("OPD_DAT", r.g("opd_dat"),
                    "SHIFT", r.g("shift"), "ABBREVIATION", locDesc(r), "NAM_C", dptName(dr(z, r.g("dr_no")).g("dpt")), "EMP_NAM", dr(z, r.g("dr_no")).g("d_name"),
                    "SEE_SEQ", r.g("seq"), "DR_NO", r.g("dr_no"), "WEEK", mday(date(r.g("opd_dat")))));
            case "GET_PT_RGLIST": {   // bookings and past visits, newest first
                List<M> l = new ArrayList<>();
                for (M r : regs(z)) if (r.is("idno", p.g("idno")) && !r.is("status", "C")) l.add(row("ACC_NO", r.g("acc"), "OPD_DAT", r.g("opd_dat"), "dpt", dr(z, r.g("dr_no")).g("dpt"), "dr_no", r.g("dr_no")));
                for (M r : tz("rx", z)) if (r.is("idno", p.g("idno"))) l.add(row("ACC_NO", r.g("rx_no"), "OPD_DAT", r.g("vs_dat"), "dpt", r.g("dpt"), "dr_no", r.g("dr_no")));
                l.sort((a, b) -> b.g("OPD_DAT").compareTo(a.g("OPD_DAT")));
                return sel(l, r -> true, r -> r.pick("ACC_NO", "OPD_DAT").with("NAM_C", dptName(r.g("dpt")), "EMP_NAM", dr(z, r.g("dr_no")).g("d_name")));
            }
            case "CANRG": return canrg(p.g("canstring"));
            case "DPT_BY_ATTRIBUTE": return history(z, p.g("idno"), p.g("type"));
            case "GET_OPD_CR": return checkIn(obj(p.g("txt")));
            case "GET_DRUG": return sel(tz("rx", z), r -> r.is("chart", p.g("chart_no")) && r.is("idno", p.g("idno")),
                    r -> row("VS_DAT", r.g("vs_dat"), "NAM_C", dptName(r.g("dpt")), "EMP_NAM", dr(z, r.g("dr_no")).g("d_name"), "DEPT", r.g("dpt")));
            case "GET_DRUG_DETAIL": {
                M v = tz("rx", z).stream().filter(r -> r.is("chart", p.g("chart_no")) && r.is("idno", p.g("idno")) && r.is("vs_dat", p.g("vs_dat"))
                        && r.is("dpt", p.g("dept"))).findFirst().orElse(new M());
                return sel(items(v.g("rx_no")), i -> true, i -> i.pick("DRAG_NAM", "QTY", "UNIT", "ITEM_COD"));
            }
            case "GET_PHARM_LAMP": {   // the number now called grows at `rate` per hour from 08:00 to 21:00
                LocalDate d = date(p.g("lamp_dat"));
                int n = Math.max(0, Math.min(780, minutes() - 480));
                if (d != null && !d.equals(LocalDate.now())) return "null";
                return sel(tz("lamp", z), r -> true, r -> r.pick("WIN_NAM").with("LAMP_NO", String.valueOf(num(r, "start") + n * num(r, "rate") / 60)));
            }
            case "GET_LABOPDDATE": return sel(tz("labvis", z), v -> v.is("chart", p.g("chart_no")),
                    v -> row("DATA_SOURCE", v.g("source"), "ACC_NO", v.g("acc_no"), "HEL_ACC_NO", v.g("hel_acc_no"), "VS_DAT", v.g("vs_dat")));
            case "GET_QryLBSIGNString": return sel(tz("labvis", z), v -> v.is("chart", p.g("schart")), v -> row("SIGNIN", v.g("signin")));
            case "QryPatienyLab": {   // LabDate is ACC_NO (source O), HEL_ACC_NO (source Z) or yyyy/MM/dd (source "")
                String key = p.g("labdate"), src = p.g("source");
                List<M> l = new ArrayList<>();
                for (M v : tz("labvis", z))
                    if (v.is("chart", p.g("idno")) && (src.equals("O") ? v.is("acc_no", key) : src.startsWith("Z") ? v.is("hel_acc_no", key)
                            : v.g("signin").startsWith(key.replace('/', '-'))))
                        for (M r : t("labres")) if (r.is("acc_no", v.g("acc_no")))
                            l.add(r.pick("KIND", "NAME", "RESULT").with("sFLAG", flag(r.g("RESULT"), r.g("RANGE")), "COMPLETE", v.g("signin"),
                                    "UNIT", r.g("UNIT"), "RANGE", r.g("RANGE"), "CNAME", r.g("CNAME")));
                return arr(l);
            }
            case "GET_NOWSCHEDULE": {   // lab counters: the number now called grows at `rate` per hour from 07:30 to 17:30
                M o = row("ANUMBER", "", "CNUMBER", "", "BNUMBER", "", "DNUMBER", "", "HNUMBER", "", "ALLWAIT", "");
                int n = minutes() - 450, wait = 0;
                for (M r : tz("labq", z)) {
                    o.put(r.g("key") + "NUMBER", String.valueOf(num(r, "start") + Math.max(0, Math.min(600, n)) * num(r, "rate") / 60));
                    o.put("ALLWAIT", String.valueOf(wait += n >= 0 && n < 600 ? num(r, "rate") / 4 : 0));
                }
                return js(List.of(o));
            }
            case "GET_CLINEXAM": {
                LocalDate d = date(p.g("opd_dat"));
                return sel(tz("examq", z), r -> true, r -> {
                    int n = minutes() - hhmm(r.g("start"));
                    boolean now = (d == null || d.equals(LocalDate.now())) && n >= 0 && r.is("SHIFT", String.valueOf(shiftNow()));
                    return r.pick("ROOM", "SHIFT", "COMENT", "EMP_NAM", "NAM_C").with("NOW_SEQ", String.valueOf(now ? n / num(r, "per") + 1 : 0));
                });
            }
            case "GET_PT_EXAM": return sel(t("exams"), r -> r.is("idno", p.g("idno")), r -> r.pick("COMENT", "EXAM_DAT", "SHIFT", "EXAM_DR", "EXAM_DR_NAM", "NAM_C"));
            case "GET_VACCINE_STK": return sel(tz("vaccine", z), r -> true, r -> r.pick("RTP", "FEE_TYPE", "TRADE_NAM_C", "TRADE_NAM_E", "CONT")
                    .with("NOTE", num(r, "qty") == 0 ? "缺貨中" : num(r, "qty") >= num(r, "safe") ? "正常" : "存量不足(剩" + r.g("qty") + "劑)"));
            case "GET_PSCFORCDLIST": {
                M c = chronic(z, p.g("p1"), p.g("p2")), v = one(t("rx"), "rx_no", c.g("rx_no"));
                if (v == null) return "null";
                M head = row("EMP_NAM", dr(z, v.g("dr_no")).g("d_name"), "NAM_C", dptName(v.g("dpt")), "VS_DAT", v.g("vs_dat"), "NAME", pt(c).g("name"), "TIME", c.g("time"));
                return sel(items(c.g("rx_no")), i -> true, i -> new M().with(head).with("DRAG_NAM", i.g("DRAG_NAM"), "QTY", i.g("QTY"), "UNIT", i.g("UNIT"), "ITEM_COD", i.g("ITEM_COD")));
            }
            case "CHK_CHRONI": {
                M c = chronic(z, p.g("p1"), p.g("p2"));
                if (c.isEmpty()) return "null";
                M b = booking(c, t("refills"));
                boolean late = today.compareTo(c.g("ord_e")) > 0;
                return js(List.of(row("ORD_STATUS", b != null ? "2" : late ? "3" : "1", "ORD_DAT", b != null ? b.g("ord_dat") : "0",
                        "ORD_DAT_S", String.valueOf(num(c, "ord_s")), "ORD_DAT_E", String.valueOf(num(c, "ord_e")), "ORD_DR_NO", one(t("rx"), "rx_no", c.g("rx_no")).g("dr_no"),
                        "ORD_MSG", b != null ? "已預約 " + b.g("ord_dat") + " 領藥" : late ? "已超過本次領藥期限(" + c.g("ord_e") + ")" : "可預約領藥日期 " + c.g("ord_s") + "~" + c.g("ord_e"))));
            }
            case "GET_CHRONI_LIST": return sel(tz("chronic", z), c -> one(t("rx"), "rx_no", c.g("rx_no")).is("chart", p.g("chart_no")), c -> {
                M v = one(t("rx"), "rx_no", c.g("rx_no"));
                return row("VS_DAT", v.g("vs_dat"), "NAM_C", dptName(v.g("dpt")), "EMP_NAM", dr(z, v.g("dr_no")).g("d_name"), "ORD_DAT_S", c.g("ord_s"), "ORD_DAT_E", c.g("ord_e"));
            });
            case "REV_CHRONI": return revChroni(z, p);
            case "GET_PT_ADR": return sel(t("adr"), r -> r.is("idno", p.g("idno")), r -> r.pick("ITEM_NAM"));
            case "GET_PT_IPB": return sel(tz("stays", z), s -> s.is("idno", p.g("idno")), s -> row("ACC_NO", s.g("acc_no"), "IDNO", s.g("idno"),
                    "CHART_NO", s.g("chart"), "NAM_C", dptName(s.g("dpt")), "EMP_NAM", dr(z, s.g("dr_no")).g("d_name"), "ADM_TIME", s.g("adm"), "DIS_TIME", s.g("dis"),
                    "ADM_DAYS", String.valueOf((s.is("dis", "null") ? LocalDate.now() : date(s.g("dis"))).toEpochDay() - date(s.g("adm")).toEpochDay() + 1)));
            case "GET_PT_IEMR": return one(t("stays"), "acc_no", p.g("acc_no")) == null ? "null" : base + "/HIS_WS_RG/Doc/IEMR/" + p.g("acc_no") + "_" + p.g("ftyp") + ".pdf";
            case "GET_APP_INFO": {
                M r = one(t("appinfo"), "app_cod", p.g("app_cod"));
                return js(List.of((r != null ? r : one(t("appinfo"), "app_cod", "*")).pick("versionCode", "sys_msg")));
            }
            case "GET_OPSCHED": return sel(tz("ops", z), r -> true, r -> {   // status from the planned start and length
                int n = minutes() - hhmm(r.g("start")), dur = num(r, "dur");
                return r.pick("ROOM", "CHART_NAME", "SEX_NAM", "BORN_YYMMDD").with("STATU_NAM", n < 0 ? "準備中" : n < dur ? "開刀中" : n < dur + 60 ? "恢復室" : "回" + r.g("dest"));
            });
            case "GET_BED": {   // empty beds per ward and kind: beds without a current stay
                Map<String, M> w = new LinkedHashMap<>();
                List<M> stays = tz("stays", z);
                for (M b : tz("beds", z)) {
                    M o = w.computeIfAbsent(b.g("ward_nam") + "\t" + b.g("kind"), k -> row("WARD_NAM", b.g("ward_nam"), "BED_TYP", b.g("kind"), "BED_CNT", "0"));
                    if (stays.stream().noneMatch(s -> s.is("bed_no", b.g("bed_no")) && s.is("dis", "null"))) o.put("BED_CNT", String.valueOf(num(o, "BED_CNT") + 1));
                }
                return arr(new ArrayList<>(w.values()));
            }
            case "GET_PARKING": return sel(tz("parking", z), r -> true, r -> r.pick("PARK_NAM").with("TOTAL_CNT", r.g("total"),
                    "FREE_CNT", String.valueOf(num(r, "total") - Math.round(num(r, "total") * Double.parseDouble(r.g("peak")) * load()))));
            case "GET_ER": {
                M r = tz("er", z).get(0);
                Function<String, String> f = k -> String.valueOf(Math.round(num(r, k) * (0.5 + 0.5 * load())));
                return js(List.of(row("WAIT_SEE", f.apply("see"), "WAIT_BED", f.apply("bed"), "WAIT_IPD", f.apply("ipd"), "WAIT_ICU", f.apply("icu"),
                        "UPD_TIME", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")))));
            }
        }
        if (host.startsWith("api2.")) return dr(z, p.g("emp_no")).isEmpty() ? "null"   // AD_WS_MVPN.asmx, any method: the doctor's photo URL
                : "https://api2.hospital.example/AD_WS_MVPN/Photo/" + z + "/" + p.g("emp_no") + ".png";
        return null;
    }

    // ---------------------------------------------------------------- data store
    static List<M> t(String name) {
        try {
            Path f = STATE.resolve(name + ".tsv");
            List<String> ls = Files.readAllLines(Files.exists(f) ? f : DATA.resolve(name + ".tsv"), UTF_8);
            ls.removeIf(l -> l.startsWith("#"));
            String[] hd = ls.get(0).split("\t", -1);
            List<M> out = new ArrayList<>();
            for (String l : ls.subList(1, ls.size())) {
                String[] c = l.split("\t", -1);
                M r = new M();
                for (int i = 0; i < hd.length; i++) r.put(hd[i], i < c.length ? rel(c[i]) : "");
                if (!l.isBlank()) out.add(r);
            }
            return out;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** The rows for a zone (or "*"), the zone's own rows first. */
    static List<M> tz(String name, String z) {
        List<M> l = t(name);
        l.removeIf(r -> !r.is("zone", "*") && !r.is("zone", z));
        l.sort(Comparator.comparing(r -> r.is("zone", "*")));
        return l;
    }

    static void save(String name, List<M> rows) throws IOException {
        String hd = Files.readAllLines(DATA.resolve(name + ".tsv"), UTF_8).stream().filter(l -> !l.startsWith("#")).findFirst().get();
        StringBuilder b = new StringBuilder(hd).append('\n');
        for (M r : rows) {
            StringJoiner j = new StringJoiner("\t");
            for (String k : hd.split("\t", -1)) j.add(r.g(k).replaceAll("[\t\r\n]", " "));
            b.append(j).append('\n');
        }
        Files.writeString(STATE.resolve(name + ".tsv"), b, UTF_8);
    }

    static String rel(String c) {
        Matcher m = Pattern.compile("^@(-?\\d+)([/-]?)(.*)$").matcher(c);
        if (!m.matches()) return c;
        LocalDate d = LocalDate.now().plusDays(Integer.parseInt(m.group(1)));
        return (m.group(2).equals("-") ? d.toString() : m.group(2).equals("/")
                ? String.format("%03d/%02d/%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth()) : roc(d)) + m.group(3);
    }

    static M one(List<M> l, String k, String v) { return l.stream().filter(r -> r.is(k, v)).findFirst().orElse(null); }
    static M row(String... kv) { return new M().with(kv); }
    static int num(M r, String k) { return Integer.parseInt(r.g(k).trim()); }
    static String arr(List<M> l) { return l.isEmpty() ? "null" : js(l); }
    static String sel(List<M> l, Predicate<M> f, Function<M, M> m) { return arr(l.stream().filter(f).map(m).toList()); }
    static M pt(M r) { M p = one(t("patients"), "idno", r.g("idno")); return p == null ? new M() : p; }

    static M dr(String z, String no) {
        M d = one(tz("doctors", z), "dr_no", no);
        return d == null ? new M() : d;
    }

    static String dptName(String dpt) {
        M d = one(t("dpt"), "dpt", dpt);
        return d == null ? "" : d.g("nam_c");
    }

    static List<M> items(String rx) {   // the drugs of a prescription
        List<M> l = new ArrayList<>();
        for (M i : t("rxitem")) if (i.is("rx_no", rx)) {
            M g = one(t("drugs"), "item_cod", i.g("item_cod"));
            l.add(row("DRAG_NAM", g.g("drag_nam"), "QTY", i.g("qty"), "UNIT", g.g("unit"), "ITEM_COD", i.g("item_cod")));
        }
        return l;
    }

    // ---------------------------------------------------------------- dates and times
    static String roc(LocalDate d) { return String.format("%03d%02d%02d", d.getYear() - 1911, d.getMonthValue(), d.getDayOfMonth()); }

    /** Reads ROC (yyyMMdd, yyy/M/d) or Gregorian (yyyyMMdd, yyyy-MM-dd, yyyy/MM/dd) dates; a time after it is ignored. */
    static LocalDate date(String s) {
        try {
            String[] n = s.trim().split("\\D+");
            int i = n.length > 0 && n[0].isEmpty() ? 1 : 0, y, mo, d;
            if (n.length - i >= 3 && n[i].length() <= 4) { y = Integer.parseInt(n[i]); mo = Integer.parseInt(n[i + 1]); d = Integer.parseInt(n[i + 2]); }
            else {
                String g = n[i];
                if (g.length() < 7) return null;
                y = Integer.parseInt(g.substring(0, g.length() - 4));
                mo = Integer.parseInt(g.substring(g.length() - 4, g.length() - 2));
                d = Integer.parseInt(g.substring(g.length() - 2));
            }
            return LocalDate.of(y < 1000 ? y + 1911 : y, mo, d);
        } catch (Exception e) { return null; }
    }

    static String mday(LocalDate d) { return d == null ? "" : String.valueOf(WEEK.charAt(d.getDayOfWeek().getValue() - 1)); }
    static LocalTime now() {   // the time of day of the queues: clock.tsv's HH:mm if it holds one, else the real time
        List<M> c = t("clock");
        return c.isEmpty() || c.get(0).g("time").isEmpty() ? LocalTime.now() : LocalTime.parse(c.get(0).g("time"));
    }
    static int minutes() { LocalTime t = now(); return t.getHour() * 60 + t.getMinute(); }
    static int hhmm(String s) { String[] a = s.split(":"); return Integer.parseInt(a[0]) * 60 + Integer.parseInt(a[1]); }
    static int shiftNow() { int h = now().getHour(); return h <= 12 ? 1 : h <= 17 ? 2 : 3; }
    static double load() { return Math.max(0.1, 1 - Math.abs(minutes() - 630) / 480.0); }   // busiest at 10:30

    // ---------------------------------------------------------------- clinic sessions and bookings
    static List<M> regs(String z) {
        List<M> l = t("regs");
        for (M r : l) r.put("acc", "O" + r.g("zone") + r.g("opd_dat") + r.g("shift") + r.g("dr_no") + r.g("seq"));
        if (z != null) l.removeIf(r -> !r.is("zone", z));
        return l;
    }

    /** Sessions of the next 14 days from the weekly rules in sched.tsv, with counts from the bookings. */
    static List<M> sessions(String z) {
        List<M> out = new ArrayList<>(), rules = t("sched"), regs = regs(z);
        for (int i = 0; i < 14; i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            for (M r : rules) {
                M doc = dr(z, r.g("dr_no"));
                if (doc.isEmpty() || num(r, "wday") != d.getDayOfWeek().getValue()) continue;
                M s = new M().with(r).with(doc).with("zone", z, "date", d.toString(), "opd_dat", roc(d), "mday", mday(d), "nam_c", dptName(doc.g("dpt")),
                        "loc", r.g("room"), "name", r.g("room"));
                int all = 0, live = 0, base = num(r, "base");
                for (M g : regs) if (g.is("opd_dat", roc(d)) && g.is("shift", r.g("shift")) && g.is("dr_no", r.g("dr_no"))) {
                    all++;
                    if (!g.is("status", "C")) live++;
                }
                out.add(s.with("RG_CNT", String.valueOf(base + live), "MAX_SEQ", base + all == 0 ? "null" : String.valueOf(base + all),
                        "care_seq", String.valueOf(base + all + 1), "over_mark", base + live >= num(r, "max") ? "Y" : "N"));
            }
        }
        return out;
    }

    static boolean same(M s, String dat, String shift, String dr) {
        LocalDate d = date(dat);
        return d != null && s.is("date", d.toString()) && s.is("shift", shift) && s.is("dr_no", dr);
    }

    static boolean dptMatch(M s, String k) {
        return k.isEmpty() || s.is("dpt", k) || s.g("d_name").contains(k) || s.g("nam_c").contains(k) || s.is("dr_no", k);
    }

    static String locDesc(M g) {   // the room name of a booking, from its weekly rule
        LocalDate d = date(g.g("opd_dat"));
        for (M r : t("sched"))
            if (d != null && r.is("dr_no", g.g("dr_no")) && r.is("shift", g.g("shift")) && num(r, "wday") == d.getDayOfWeek().getValue()) return r.g("loc_desc");
        M r = one(t("sched"), "dr_no", g.g("dr_no"));
        return r == null ? "" : r.g("loc_desc");
    }

    /** RGXSTRING (FN.set_RGXRGSTRING): "RGX" + 8 spaces + ID(10) + birthday(7) + ROC date(7) + shift(1) + dr_no + "xxxx". */
    static String rgxrg(String z, String s) throws IOException {
        String id = s.length() > 40 ? s.substring(11, 21).toUpperCase() : "";
        if (!id.matches("[A-Z][0-9A-D]\\d{8}") || !idOk(id)) return "RGXE01";
        String dat = s.substring(28, 35), sh = s.substring(35, 36), dr = s.substring(36, s.length() - 4);
        for (M x : sessions(z)) {
            if (!x.is("opd_dat", dat) || !x.is("shift", sh) || !x.is("dr_no", dr)) continue;
            if (!x.g("stop_sw").isEmpty() && !x.is("stop_sw", "A")) return "RGXE05";
            if (x.is("over_mark", "Y")) return "RGXE03";
            List<M> regs = t("regs");
            if (regs.stream().anyMatch(r -> r.is("idno", id) && r.is("opd_dat", dat) && r.is("shift", sh) && r.is("dr_no", dr) && !r.is("status", "C")))
                return "RGXE04";
            regs.add(row("zone", z, "idno", id, "opd_dat", dat, "shift", sh, "dr_no", dr, "seq", x.g("care_seq"), "status", "N", "checkin", ""));
            save("regs", regs);
            return "RGX" + String.format("%03d", num(x, "care_seq")) + dat + sh;
        }
        return "RGXE05";   // no such session open for booking
    }

    /** Taiwan ID check digit (the letter counts as two digits). */
    static boolean idOk(String c) {
        String L = "ABCDEFGHJKLMNPQRSTUVXYWZIO";
        int n = L.indexOf(c.charAt(0)) + 10, sum = n / 10 + n % 10 * 9;
        for (int i = 1; i < 10; i++) sum += (Character.isDigit(c.charAt(i)) ? c.charAt(i) - '0' : (L.indexOf(c.charAt(i)) + 10) % 10) * (i < 9 ? 9 - i : 1);
        return sum % 10 == 0;
    }

    /** CANSTRING = "CAN" + 8 spaces + ID(10) + yyyyMMdd + SHIFT + DR_NO + SEE_SEQ. */
    static String canrg(String s) throws IOException {
        LocalDate d = s.length() > 30 ? date(s.substring(21, 29)) : null;
        if (d == null) return "CANE06";
        List<M> regs = t("regs");
        for (M r : regs)
            if (r.is("idno", s.substring(11, 21)) && r.is("opd_dat", roc(d)) && r.is("shift", s.substring(29, 30))
                    && (r.g("dr_no") + r.g("seq")).equals(s.substring(30)) && !r.is("status", "C")) {
                if (d.isBefore(LocalDate.now())) return "CANE07";
                r.put("status", "C");
                save("regs", regs);
                return "CAN000";
            }
        return "CANE06";
    }

    /** Departments (TYPE dpt) or doctors (TYPE dr) the patient has booked or seen, newest first. */
    static String history(String z, String id, String type) {
        List<M> seen = new ArrayList<>();
        for (M r : regs(z)) if (r.is("idno", id) && !r.is("status", "C")) seen.add(row("d", dr(z, r.g("dr_no")).g("dpt"), "dr", r.g("dr_no"), "at", r.g("opd_dat")));
        for (M r : tz("rx", z)) if (r.is("idno", id)) seen.add(row("d", r.g("dpt"), "dr", r.g("dr_no"), "at", r.g("vs_dat")));
        seen.sort((a, b) -> b.g("at").compareTo(a.g("at")));
        Set<String> done = new HashSet<>();
        boolean byDr = type.equals("dr");
        return sel(seen, v -> !v.g("d").isEmpty() && done.add(v.g(byDr ? "dr" : "d")), v -> byDr ? row("NAM_C", dptName(v.g("d")), "DPT_COD", v.g("d"),
                "EMP_NAM", dr(z, v.g("dr")).g("d_name"), "DR_NO", v.g("dr"), "OPD_DAT", v.g("at")) : row("DPT_COD", v.g("d"), "NAM_C", dptName(v.g("d"))));
    }

    /** GET_OPD_CR: check-in to today's booked session named by the scanned code. */
    static String checkIn(M j) throws IOException {
        LocalDate d = date(j.g("opd_dat"));
        List<M> regs = t("regs");
        for (M r : regs)
            if (d != null && r.is("idno", j.g("idno")) && r.is("opd_dat", roc(d)) && r.is("shift", j.g("shift")) && r.is("dr_no", j.g("dr_no")) && !r.is("status", "C")) {
                if (!d.equals(LocalDate.now())) return js(row("code", "3", "message", "非看診當日，無法報到"));
                if (!r.g("checkin").isEmpty()) return js(row("code", "2", "message", "已於 " + r.g("checkin") + " 完成報到，看診號碼 " + r.g("seq") + " 號"));
                r.put("checkin", LocalTime.now().withNano(0).toString());
                save("regs", regs);
                return js(row("code", "0", "message", "報到成功！" + dr(r.g("zone"), r.g("dr_no")).g("d_name") + "醫師 " + r.g("seq") + " 號"));
            }
        return js(row("code", "1", "message", "查無今日掛號資料"));
    }

    /** POST HIS_API_CR/api/CR: is the scanned clinic session open today? */
    static String scanCr(M j) {
        String z = j.g("zone").length() == 1 && ZONES.contains(j.g("zone")) ? j.g("zone") : "K";
        M s = sessions(z).stream().filter(x -> same(x, j.g("opd_dat"), j.g("shift"), j.g("dr_no")) && x.is("date", LocalDate.now().toString())).findFirst().orElse(null);
        return s == null ? js(row("code", "1", "message", "此診次今日未開診")) : js(row("code", "0", "message", s.g("nam_c") + " " + s.g("d_name") + "醫師 " + s.g("loc_desc")));
    }

    /** MEMRMSTRING = op(3) + ID(10) + rest. Reply op + code(3); SI2 adds the ROC date and the must-change flag at [13]. */
    static String memrm(String s) throws IOException {
        String op = s.length() >= 3 ? s.substring(0, 3) : "XXX";
        if (s.length() < 14) return op + "E25";
        String id = s.substring(3, 13).toUpperCase(), rest = s.substring(13);
        List<M> ms = t("members");
        M m = one(ms, "idno", id);
        if (op.equals("SU1")) {   // sign-up: mobile(10) + birthday; the first password is the mobile number
            if (m != null) return op + "E03";
            String mob = rest.substring(0, Math.min(10, rest.length()));
            ms.add(row("idno", id, "mobile", mob, "birth", rest.substring(mob.length()), "pwd", mob, "chg", "Y"));
        } else if (m == null) return op + "E02";
        else if (op.equals("SI2")) return m.g("pwd").equals(rest) ? op + "000" + roc(LocalDate.now()) + m.g("chg") : op + "E01";
        else if (op.equals("FP1")) {   // forgotten password: reset to the mobile number
            if (!m.is("mobile", rest)) return op + "E04";
            m.with("pwd", rest, "chg", "Y");
        } else if (op.equals("CP2")) m.with("pwd", rest, "chg", "N");
        else return op + "E25";
        save("members", ms);
        return op + "000";
    }

    // ---------------------------------------------------------------- pharmacy, lab
    static M chronic(String z, String p1, String p2) {
        M c = tz("chronic", z).stream().filter(r -> r.is("p1", p1) && r.is("p2", p2)).findFirst().orElse(null);
        return c == null ? new M() : c;
    }

    static M booking(M c, List<M> bk) { return bk.stream().filter(b -> b.is("p1", c.g("p1")) && b.is("p2", c.g("p2")) && b.is("status", "1")).findFirst().orElse(null); }

    /** Flag from the reference range "lo-hi": beyond it by more than its width is a critical value. */
    static String flag(String res, String range) {
        try {
            String[] a = range.split("-");
            double v = Double.parseDouble(res), lo = Double.parseDouble(a[0]), hi = Double.parseDouble(a[1]), w = hi - lo;
            return v < lo - w || v > hi + w ? "危險值" : v < lo ? "偏低" : v > hi ? "偏高" : "";
        } catch (Exception e) { return ""; }
    }

    /** REV_CHRONI: in_status 1 books a pickup date inside the refill window, 2 cancels the booking. */
    static String revChroni(String z, M p) throws IOException {
        String in = p.g("in_ord_dat");
        M c = chronic(z, p.g("p1"), p.g("p2")), r = row("status", "4", "loc", "", "ord_dat", in, "message", "查無此慢性處方箋", "out_loc_desc", "");
        List<M> bk = t("refills");
        M old = c.isEmpty() ? null : booking(c, bk);
        LocalDate d = date(in), s = date(c.g("ord_s")), e = date(c.g("ord_e"));
        if (c.isEmpty()) r.put("ord_dat", in);
        else if (p.is("in_status", "2")) {
            if (old == null) r.with("ord_dat", "null", "message", "查無預約資料");
            else {
                old.put("status", "2");
                r.with("status", "2", "ord_dat", "null", "message", "已取消 " + old.g("ord_dat") + " 的領藥預約");
            }
        } else if (d == null || d.isBefore(s) || d.isAfter(e) || d.isBefore(LocalDate.now()))
            r.with("status", "3", "message", "領藥日期需在 " + c.g("ord_s") + " 至 " + c.g("ord_e") + " 之間");
        else if (d.getDayOfWeek() == DayOfWeek.SUNDAY) r.with("status", "3", "message", "週日藥局休息，請改選其他日期");
        else {
            if (old != null) old.put("status", "2");
            bk.add(row("p1", c.g("p1"), "p2", c.g("p2"), "ord_dat", roc(d), "status", "1", "device", p.g("in_device_id"), "time", LocalDateTime.now().withNano(0).toString()));
            r.with("status", "1", "loc", c.g("loc"), "ord_dat", roc(d), "message", "預約成功！\\n請於 " + roc(d) + " 至" + c.g("out_loc_desc") + "領藥", "out_loc_desc", c.g("out_loc_desc"));
        }
        save("refills", bk);
        return js(List.of(r));
    }

    // ---------------------------------------------------------------- REST
    /** Consent sheets by ID (Supply/Look) or by chart, admission time, now (Sheet/Look: those since the admission day). */
    static String consents(String id, String[] in) {
        LocalDate from = in != null && in.length > 1 ? date(in[1]) : null;
        return "{\"doclist\":" + js(t("consent").stream().filter(r -> id != null ? r.is("idno", id) : r.is("chart", in[0]) && (from == null || !date(r.g("createdt")).isBefore(from)))
                .map(r -> r.pick("createdt", "docnam").with("url", "https://api.hospital.example/HIS_API_CSN/Doc/CSN/" + r.g("doc_id") + ".pdf")).toList()) + "}";
    }

    static String qrcode(String id) throws Exception {
        M pt = one(t("patients"), "idno", id);
        if (pt == null) return js(row("isValid", "false", "qrCode", ""));
        String s = "PT" + pt.g("idno") + pt.g("chart") + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        return js(row("isValid", "true", "qrCode", s + sign(s).substring(0, 8)));
    }

    static String gluData(M q) {
        LocalDate b = date(q.g("_bgndate")), e = date(q.g("_enddate"));
        boolean bs = q.is("_type", "BS");
        return "{\"returnJsonStr\":" + js(t("bp").stream().filter(r -> r.is("idno", q.g("_chartno")) && r.is("type", bs ? "BS" : "BP")).filter(r -> {
            LocalDate d = date(r.g("DAT_TIM"));
            return d == null || (b == null || !d.isBefore(b)) && (e == null || !d.isAfter(e));
        }).map(r -> bs ? r.pick("DAT_TIM", "BLOOD_SUGAR", "TIMING") : r.pick("DAT_TIM", "HR", "SBP", "DBP")).toList()) + "}";
    }

    static String putBp(M j) throws IOException {
        boolean bs = j.containsKey("BLOOD_SUGAR"), good = !j.g("CHART_NO").isEmpty() && date(j.g("DAT_TIM")) != null;
        String[] nums = bs ? new String[]{"BLOOD_SUGAR"} : new String[]{"HR", "SBP", "DBP"};
        for (String k : nums) good &= j.g(k).trim().matches("\\d{1,3}");
        if (good) {
            List<M> l = t("bp");
            M r = row("idno", j.g("CHART_NO"), "type", bs ? "BS" : "BP", "DAT_TIM", j.g("DAT_TIM").trim(), "TIMING", j.g("TIMING"));
            for (String k : nums) r.put(k, j.g(k).trim());
            l.add(r);
            save("bp", l);
        }
        return "{\"returnJsonStr\":\"{\\\"Sucess\\\":" + good + "}\"}";
    }

    static String encode(String req, M claims) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        String s = b.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "."
                + b.encodeToString(js(new M().with(claims).with("sub", req, "iat", "" + now, "exp", "" + (now + 3600))).getBytes(UTF_8));
        return s + "." + sign(s);
    }

    static String verify(String tok) throws Exception {
        String[] a = tok.split("\\.");
        if (a.length != 3 || !sign(a[0] + "." + a[1]).equals(a[2])) return "false";
        return String.valueOf(Long.parseLong(obj(new String(Base64.getUrlDecoder().decode(a[1]), UTF_8)).g("exp")) > System.currentTimeMillis() / 1000);
    }

    static String sign(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET.getBytes(UTF_8), "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(s.getBytes(UTF_8)));
    }

    // ---------------------------------------------------------------- page, PDFs, images
    /** The questionnaire of a stay or visit; submitting it (GET with save=1) stores the answers. */
    static String qnrPage(M q) throws IOException {
        String kind = q.g("kind"), acc = q.g("acc_no");
        List<M> ans = t("qnr_ans");
        boolean saving = q.containsKey("save");
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>滿意度問卷</title>"
                + "</head><body><h3>滿意度問卷 " + esc(acc) + "</h3><form method=\"get\"><input type=\"hidden\" name=\"kind\" value=\"" + esc(kind)
                + "\"><input type=\"hidden\" name=\"acc_no\" value=\"" + esc(acc) + "\"><input type=\"hidden\" name=\"save\" value=\"1\">");
        for (M r : t("qnr")) {
            if (!r.is("kind", kind)) continue;
            String k = "q" + r.g("qno");
            Predicate<M> mine = a -> a.is("acc_no", acc) && a.is("kind", kind) && a.is("qno", r.g("qno"));
            if (saving && q.containsKey(k)) {
                ans.removeIf(mine);
                ans.add(row("acc_no", acc, "kind", kind, "qno", r.g("qno"), "ans", q.g(k), "time", LocalDateTime.now().withNano(0).toString()));
            }
            String cur = ans.stream().filter(mine).map(a -> a.g("ans")).findFirst().orElse("");
            b.append("<p>").append(r.g("qno")).append(". ").append(esc(r.g("question"))).append("<br>");
            for (String o : r.g("options").split("\\|"))
                b.append("<label><input type=\"radio\" name=\"" + k + "\" value=\"" + esc(o) + "\"" + (o.equals(cur) ? " checked" : "") + ">" + esc(o) + "</label> ");
            b.append("</p>");
        }
        if (saving) save("qnr_ans", ans);
        return b.append(saving ? "<p>感謝您的填寫，問卷已送出。</p>" : "").append("<button type=\"submit\">送出</button></form></body></html>").toString();
    }

    /** .../Doc/{EDU|IEMR|CSN}/{key}.pdf: a one-page PDF (Chinese text in the standard MSung-Light font). */
    static R pdf(String path) {
        Matcher m = Pattern.compile("(?i)/doc/(\\w+)/([^/]+)\\.pdf$").matcher(path);
        List<String> lines = new ArrayList<>();
        M r;
        if (m.find()) {
            String kind = m.group(1).toUpperCase(), key = m.group(2);
            if (kind.equals("EDU") && (r = one(t("edu"), "FKEY", key)) != null) lines.addAll(List.of("衛教單張 " + key, r.g("showChtNam"), "對象: " + r.g("TARGET_GROUP")));
            if (kind.equals("CSN") && (r = one(t("consent"), "doc_id", key)) != null) lines.addAll(List.of(r.g("docnam") + " " + key, "病歷號: " + r.g("chart"), "簽署: " + r.g("createdt")));
            if (kind.equals("IEMR") && (r = one(t("stays"), "acc_no", key.replaceAll("_.*", ""))) != null) lines.addAll(List.of("住院病歷 " + key,
                    "病歷號: " + r.g("chart") + "  科別: " + dptName(r.g("dpt")), "入院: " + r.g("adm"), "出院: " + r.g("dis"), "病床: " + r.g("bed_no")));
        }
        if (lines.isEmpty()) return new R(404, TEXT, "no such document".getBytes(UTF_8));
        StringBuilder c = new StringBuilder("BT /F1 16 Tf 50 780 Td 24 TL\n");
        for (String l : lines) {
            c.append('<');
            for (char ch : l.toCharArray()) c.append(String.format("%04X", (int) ch));
            c.append("> Tj T*\n");
        }
        String[] o = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 5 0 R>>>>/Contents 4 0 R>>",
                "<</Length " + (c.length() + 2) + ">>stream\n" + c + "ET\nendstream",
                "<</Type/Font/Subtype/Type0/BaseFont/MSung-Light/Encoding/UniCNS-UCS2-H/DescendantFonts[6 0 R]>>",
                "<</Type/Font/Subtype/CIDFontType0/BaseFont/MSung-Light/CIDSystemInfo<</Registry(Adobe)/Ordering(CNS1)/Supplement 0>>/FontDescriptor 7 0 R>>",
                "<</Type/FontDescriptor/FontName/MSung-Light/Flags 6/FontBBox[0 -200 1000 900]/ItalicAngle 0/Ascent 880/Descent -120/CapHeight 880/StemV 93>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), x = new StringBuilder("xref\n0 " + (o.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < o.length; i++) {
            x.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(o[i]).append("\nendobj\n");
        }
        int at = b.length();
        b.append(x).append("trailer\n<</Size ").append(o.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n");
        return new R(200, "application/pdf", b.toString().getBytes(UTF_8));
    }

    /** A 96x96 solid square; its colour comes from the file name (doctor number, drug code). */
    static byte[] png(String path) throws IOException {
        String name = path.replaceAll(".*/|\\.\\w+$", "");
        BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = im.getGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(im, "png", bo);
        return bo.toByteArray();
    }

    // ---------------------------------------------------------------- JSON
    static String js(Object o) {
        if (o instanceof List<?> l) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object e : l) j.add(js(e));
            return j.toString();
        }
        if (o instanceof Map<?, ?> m) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : m.entrySet()) j.add(js(e.getKey()) + ":" + js(e.getValue()));
            return j.toString();
        }
        if (o == null || o.equals("null")) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            b.append(c == '"' ? "\\\"" : c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c < 32 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    /** The flat members of a JSON object (strings, numbers, booleans), as text. */
    static M obj(String s) {
        M m = new M();
        Matcher x = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|([^,}\\s]+))").matcher(s);
        while (x.find()) {
            String v = x.group(2);
            if (v == null) { m.put(x.group(1), x.group(3)); continue; }
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < v.length(); i++) {
                char c = v.charAt(i);
                if (c != '\\' || i + 1 >= v.length()) { b.append(c); continue; }
                c = v.charAt(++i);
                if (c == 'u' && i + 4 < v.length()) { b.append((char) Integer.parseInt(v.substring(i + 1, i + 5), 16)); i += 4; }
                else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c);
            }
            m.put(x.group(1), b.toString());
        }
        return m;
    }
}
