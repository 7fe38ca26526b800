/*
 * Stand-ins for the servers the app calls, which can't be reached from here. One program:
 * a SOCKS5 listener on the port of -DsocksProxyPort takes every connection the JVM makes and hands
 * it to an HttpServer, or for port 443 to an HttpsServer with the build's key store; both dispatch
 * by path (and by Host for "/"). Answers are computed from the files in stubs/data and the request.
 *  - App backend (the code's 203.0.113.10:25619/25612, 10.2.14.138:25612, 203.0.113.84:25612):
 *    getbane, getxinwenlist, getsulist, getsu, getfankui, the parse services getima, getcla, getsc,
 *    getycla, getysc, the release files (/download/) and the news pictures (/pic/).
 *  - Campus gateway (202.112.136.131, 203.0.113.10 port 80): do_login, do_logout, and its captive
 *    portal, which answers the test page http://baidu.com/ while offline.
 *  - Sign-in service https://sso.buaa.edu.cn/login, a plain stand-in (accounts in accounts.txt).
 *  - Academic system ieas (10.200.21.61:7001/ieas2.1): welcome, kbcx/queryGrkb, cjcx/queryQmcj.
 *  - Graduate system gsmis (gsmis.graduate.buaa.edu.cn/gsmis): Image.do, indexAction.do,
 *    toModule.do, py/pyYiXuanKeCheng.do.
 */
package standins;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    private static final Path DATA = Paths.get("stubs", "data");
    private static final Charset GBK = Charset.forName("GBK");
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();
    private static final Pattern ROW = Pattern.compile("<tr class=\"(\\w+)\">(.*?)</tr>", Pattern.DOTALL);
    private static final Pattern CELL = Pattern.compile("<td>(.*?)</td>", Pattern.DOTALL);

    /** Feedback sent to getfankui: {content, address}. */
    public static final List<String[]> FEEDBACK = Collections.synchronizedList(new ArrayList<String[]>());
    /** The gateway account now online, or null. */
    public static volatile String gatewayOnline;

    private static final Map<String, String> ssoLoginTickets = new ConcurrentHashMap<>(); // lt -> JSESSIONID
    private static final Map<String, String> ssoGranting = new ConcurrentHashMap<>();     // CASTGC -> account
    private static final Map<String, String> ssoServiceTickets = new ConcurrentHashMap<>(); // ST -> account
    private static final Map<String, String> ieasSessions = new ConcurrentHashMap<>();    // JSESSIONID -> account
    private static final Map<String, String> gsmisCodes = new ConcurrentHashMap<>();      // JSESSIONID -> code
    private static final Map<String, String> gsmisSessions = new ConcurrentHashMap<>();   // JSESSIONID -> account
    private static volatile String lastCode;

    private StandIns() {
    }

    /** Starts the stand-ins once per JVM. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standins.started") != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", exchange -> {
                try {
                    handle(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(daemon()));
            server.start();
        }
        int httpPort = http.getAddress().getPort();
        int httpsPort = https.getAddress().getPort();

        ServerSocket socks = new ServerSocket(Integer.parseInt(System.getProperty("socksProxyPort")), 50,
                InetAddress.getLoopbackAddress());
        daemon().newThread(() -> {
            while (true) {
                try {
                    Socket client = socks.accept();
                    daemon().newThread(() -> tunnel(client, httpPort, httpsPort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        System.setProperty("standins.started", "true");
    }

    /** The code that gsmis's Image.do drew last. */
    public static String lastCaptcha() {
        return lastCode;
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return runnable -> {
            Thread thread = new Thread(runnable, "stand-ins");
            thread.setDaemon(true);
            return thread;
        };
    }

    // SOCKS5 without authentication, CONNECT only; port 443 goes to the https server, others to http
    private static void tunnel(Socket client, int httpPort, int httpsPort) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            // The version byte is read and never checked, so any first byte is accepted. A SOCKS5
            // server answers only clients that send version 5.
            in.readByte();
            // Whatever authentication methods the client offers are skipped unread. The next line
            // then always picks method 0, no authentication. A SOCKS5 server instead answers 0xFF
            // when none of the offered methods is acceptable to it.
            in.skipBytes(in.readUnsignedByte());
            out.write(new byte[] {5, 0});
            // The version, command and reserved bytes of the request are read and ignored. So BIND
            // (2) and UDP ASSOCIATE (3) are treated like CONNECT here. A SOCKS5 server would
            // handle those commands differently or reply "command not supported" (code 7).
            in.readByte();
            in.readByte();
            in.readByte();
            int type = in.readUnsignedByte();
            // The destination address is skipped, not used: 4 bytes for IPv4 (type 1), 16 for IPv6
            // (type 4), and otherwise a length byte followed by a name. Any other type byte is
            // also treated as a name. Every tunnel ends up on loopback, chosen by port alone,
            // whatever host was asked for. A SOCKS5 server connects to the requested host.
            in.skipBytes(type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte());
            int port = in.readUnsignedShort();
            out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            Socket inner = new Socket(Proxy.NO_PROXY);
            // Only port 443 goes to the HTTPS server. Every other port (for example 80, 7001 or
            // 25612) reaches the plain HTTP server, and handle then tells the services apart only
            // by path and Host header.
            inner.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port == 443 ? httpsPort : httpPort));
            daemon().newThread(() -> pump(inner, client)).start();
            pump(client, inner);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
        Map<String, String> form = form(ex);
        if (path.startsWith("/download/") || path.startsWith("/pic/")) {
            Path file = DATA.resolve(path.substring(path.lastIndexOf('/') + 1));
            if (Files.isRegularFile(file)) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive",
                        Files.readAllBytes(file));
            } else {
                text(ex, 404, "not found");
            }
            return;
        }
        switch (path) {
        case "/getbane":
            text(ex, 200, getbane());
            break;
        case "/getxinwenlist":
            text(ex, 200, pageOf(read("news.txt"), form.get("pageNo"), "5", new String[] {"pub", "title1", "url1",
                    "pi1", "title2", "url2", "pi2", "title3", "url3", "pi3"}));
            break;
        case "/getsulist":
            text(ex, 200, pageOf(appealsNewestFirst(null), form.get("pageNo"), form.get("pageSize"), APPEAL));
            break;
        case "/getsu":
            Map<String, Object> mine = new LinkedHashMap<>();
            mine.put("state", "success");
            mine.put("data", Collections.singletonList(objects(appealsNewestFirst(form.get("id")), APPEAL)));
            text(ex, 200, GSON.toJson(mine));
            break;
        case "/getfankui":
            String content = form.getOrDefault("content", "");
            if (!content.isEmpty()) {
                FEEDBACK.add(new String[] {content, form.getOrDefault("address", "")});
            }
            text(ex, 200, content.isEmpty() ? "fail" : "success");
            break;
        case "/getima":
            Map<String, String> ticket = new LinkedHashMap<>();
            ticket.put("lt", hidden(form.get("content"), "lt"));
            ticket.put("execution", hidden(form.get("content"), "execution"));
            text(ex, 200, GSON.toJson(ticket));
            break;
        case "/getcla":
            text(ex, 200, parsed(rows(form.get("content"), "kb"), CLASS, "课表"));
            break;
        case "/getsc":
            text(ex, 200, parsed(rows(form.get("content"), "cj"), GRADE, "成绩"));
            break;
        case "/getycla":
            text(ex, 200, parsed(graduateTerm(rows(form.get("html"), "xk"), form.get("year"), form.get("xq")),
                    CLASS, "课表"));
            break;
        case "/getysc":
            text(ex, 200, parsed(rows(form.get("html"), "cj"), GRADE, "成绩"));
            break;
        case "/cgi-bin/do_login":
            text(ex, 200, gatewayLogin(form.get("username"), form.get("password")));
            break;
        case "/cgi-bin/do_logout":
            text(ex, 200, gatewayOnline == null ? "not_online_error" : "logout_ok");
            gatewayOnline = null;
            break;
        case "/":
        case "":
            if (host.startsWith("baidu.com")) {
                text(ex, 200, gatewayOnline == null
                        ? "<html><head><title>北航校园网认证计费系统</title></head><body>请登录</body></html>"
                        : "<html><head><title>百度一下</title></head><body>baidu</body></html>");
            } else {
                text(ex, 404, "not found");
            }
            break;
        case "/login":
            sso(ex, form);
            break;
        case "/ieas2.1/welcome":
            ieasWelcome(ex, form, host);
            break;
        case "/ieas2.1/kbcx/queryGrkb":
            ieasPage(ex, "kb", form.get("xnxq"));
            break;
        case "/ieas2.1/cjcx/queryQmcj":
            ieasPage(ex, "cj", form.get("pageXnxq"));
            break;
        case "/gsmis/Image.do":
            captcha(ex);
            break;
        case "/gsmis/indexAction.do":
            gsmisLogin(ex, form);
            break;
        case "/gsmis/toModule.do":
            gbk(ex, owner(ex, gsmisSessions) == null ? "<html>请先登录</html>" : "<html>选课</html>");
            break;
        case "/gsmis/py/pyYiXuanKeCheng.do":
            gsmisCourses(ex);
            break;
        default:
            text(ex, 404, "not found");
        }
    }

    // ---------------------------------------------------------------- app backend

    private static final String[] APPEAL = {"id", "atuname", "realname", "datatime", "message"};
    private static final String[] CLASS = {"name", "classroom", "day", "jie", "se", "time", "teacher"};
    private static final String[] GRADE = {"time", "name", "score", "credit", "zl"};

    private static String getbane() throws IOException {
        String[] newest = null;
        for (String[] release : read("releases.txt")) {
            if (newest == null || Integer.parseInt(release[0]) > Integer.parseInt(newest[0])) {
                newest = release;
            }
        }
        return GSON.toJson(object(newest, new String[] {"version_code", "version_name", "update_date", "url",
                "updatedetail"}));
    }

    private static List<String[]> appealsNewestFirst(String student) throws IOException {
        List<String[]> appeals = new ArrayList<>();
        for (String[] appeal : read("appeals.txt")) {
            if (student == null || appeal[0].equals(student)) {
                appeals.add(appeal);
            }
        }
        appeals.sort((a, b) -> b[3].compareTo(a[3]));
        return appeals;
    }

    private static String pageOf(List<String[]> rows, String pageNo, String pageSize, String[] keys) {
        int size = Integer.parseInt(pageSize);
        int from = Math.min(rows.size(), (Integer.parseInt(pageNo) - 1) * size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("pageNo", pageNo);
        page.put("data", objects(rows.subList(from, Math.min(rows.size(), from + size)), keys));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", "success");
        answer.put("data", Collections.singletonList(page));
        return GSON.toJson(answer);
    }

    private static String hidden(String html, String name) {
        Matcher m = Pattern.compile("<input type=\"hidden\" name=\"" + name + "\" value=\"([^\"]*)\"").matcher(
                String.valueOf(html));
        return m.find() ? m.group(1) : "";
    }

    /** The rows {@code <tr class="kind"><td>..</td>..</tr>} of a page, as their cells. */
    private static List<String[]> rows(String html, String kind) {
        List<String[]> rows = new ArrayList<>();
        Matcher row = ROW.matcher(String.valueOf(html));
        while (row.find()) {
            if (row.group(1).equals(kind)) {
                List<String> cells = new ArrayList<>();
                Matcher cell = CELL.matcher(row.group(2));
                while (cell.find()) {
                    cells.add(cell.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
                }
                rows.add(cells.toArray(new String[0]));
            }
        }
        return rows;
    }

    // gsmis rows are term, then the timetable cells; year 2015 with xq 1 is 2015-20161, with xq 2 2014-20152
    private static List<String[]> graduateTerm(List<String[]> rows, String year, String xq) {
        int y = Integer.parseInt(year);
        String term = "1".equals(xq) ? y + "-" + (y + 1) + "1" : (y - 1) + "-" + y + "2";
        List<String[]> classes = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals(term)) {
                String[] rest = new String[row.length - 1];
                System.arraycopy(row, 1, rest, 0, rest.length);
                classes.add(rest);
            }
        }
        return classes;
    }

    // {"state","message","data"}; with no rows the data is left out
    private static String parsed(List<String[]> rows, String[] keys, String what) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("state", "success");
        answer.put("message", rows.isEmpty() ? "没有" + what : "共" + rows.size() + "条" + what);
        if (!rows.isEmpty()) {
            answer.put("data", objects(rows, keys));
        }
        return GSON.toJson(answer);
    }

    private static List<Map<String, String>> objects(List<String[]> rows, String[] keys) {
        List<Map<String, String>> objects = new ArrayList<>();
        for (String[] row : rows) {
            objects.add(object(row, keys));
        }
        return objects;
    }

    private static Map<String, String> object(String[] row, String[] keys) {
        Map<String, String> object = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            object.put(keys[i], row[i]);
        }
        return object;
    }

    // ---------------------------------------------------------------- campus gateway

    private static String gatewayLogin(String username, String password) throws Exception {
        String[] account = account("gateway", username);
        if (account == null) {
            return "username_error";
        }
        if (!md5Part(account[2]).equals(password)) {
            return "password_error";
        }
        if ("flux".equals(account[4])) {
            return "flux_error";
        }
        if (gatewayOnline != null) {
            return "ip_exist_error";
        }
        gatewayOnline = account[1];
        return Long.toString(1000000000L + RANDOM.nextInt(Integer.MAX_VALUE));
    }

    private static String md5Part(String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(8, 24);
    }

    // ---------------------------------------------------------------- sign-in service

    private static void sso(HttpExchange ex, Map<String, String> form) throws IOException {
        String tgc = cookie(ex, "CASTGC", ssoGranting);
        String granted = tgc == null ? null : ssoGranting.get(tgc);
        String service = form.get("service");
        if ("POST".equals(ex.getRequestMethod())) {
            String[] account = account("sso", form.get("username"));
            String lt = String.valueOf(form.get("lt"));
            if (account != null && account[2].equals(form.get("password")) && ssoLoginTickets.remove(lt) != null) {
                String tgt = "TGT-" + token();
                ssoGranting.put(tgt, account[1]);
                ex.getResponseHeaders().add("Set-Cookie", "CASTGC=" + tgt + "; Path=/");
                text(ex, 200, "<html><body><div id=\"success_phone\">" + account[3] + "，登录成功</div></body></html>");
                return;
            }
        } else if (granted != null && service != null) {
            String st = "ST-" + token();
            ssoServiceTickets.put(st, granted);
            redirect(ex, service + (service.contains("?") ? "&" : "?") + "ticket=" + st);
            return;
        }
        String jsession = token();
        String lt = "LT-" + token();
        ssoLoginTickets.put(lt, jsession);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + jsession + "; Path=/");
        ex.getResponseHeaders().add("Set-Cookie", "route=" + token().substring(0, 8) + "; Path=/");
        text(ex, 200, "<html><body><form method=\"post\" action=\"/login\">"
                + ("POST".equals(ex.getRequestMethod()) ? "<p class=\"error\">用户名或密码错误</p>" : "")
                + "<input type=\"hidden\" name=\"lt\" value=\"" + lt + "\"/>"
                + "<input type=\"hidden\" name=\"execution\" value=\"e1s1\"/>"
                + "<input name=\"username\"/><input type=\"password\" name=\"password\"/></form></body></html>");
    }

    // ---------------------------------------------------------------- academic system (ieas)

    private static void ieasWelcome(HttpExchange ex, Map<String, String> form, String host) throws IOException {
        String student = form.get("ticket") == null ? null : ssoServiceTickets.remove(form.get("ticket"));
        if (student != null) {
            String jsession = token();
            ieasSessions.put(jsession, student);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + jsession + "; Path=/ieas2.1");
        } else if (owner(ex, ieasSessions) == null) {
            redirect(ex, "https://sso.buaa.edu.cn/login?service="
                    + URLEncoder.encode("http://" + host + "/ieas2.1/welcome", "UTF-8"));
            return;
        }
        text(ex, 200, "<html><body>欢迎使用教务系统</body></html>");
    }

    private static void ieasPage(HttpExchange ex, String kind, String term) throws IOException {
        String student = owner(ex, ieasSessions);
        if (student == null) {
            text(ex, 200, "<html><body>请先登录</body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><table>");
        if (kind.equals("kb")) {
            for (String[] c : read("courses.txt")) {
                if (c[0].equals(student) && c[1].equals(term)) {
                    html.append(row("kb", c[2], c[3], c[4], c[5], c[6], c[7], c[8]));
                }
            }
        } else {
            for (String[] g : read("grades.txt")) {
                if (g[0].equals(student) && g[1].equals(term)) {
                    html.append(row("cj", g[1], g[2], g[3], g[4], g[5]));
                }
            }
        }
        text(ex, 200, html.append("</table></body></html>").toString());
    }

    private static String row(String kind, String... cells) {
        StringBuilder row = new StringBuilder("<tr class=\"" + kind + "\">");
        for (String cell : cells) {
            row.append("<td>").append(cell.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</td>");
        }
        return row.append("</tr>\n").toString();
    }

    // ---------------------------------------------------------------- graduate system (gsmis)

    private static void captcha(HttpExchange ex) throws IOException {
        String jsession = cookie(ex, "JSESSIONID", gsmisCodes);
        if (jsession == null) {
            jsession = token();
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + jsession + "; Path=/gsmis");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        gsmisCodes.put(jsession, code);
        lastCode = code;
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(new Color(20, 60, 120));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString(code, 12, 23);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void gsmisLogin(HttpExchange ex, Map<String, String> form) throws IOException {
        String jsession = cookie(ex, "JSESSIONID", gsmisCodes);
        String[] account = account("gsmis", form.get("id"));
        if (jsession == null || !gsmisCodes.get(jsession).equalsIgnoreCase(String.valueOf(form.get("checkcode")))) {
            gbk(ex, "<html><body><script>alert('验证码输入错误');</script></body></html>");
        } else if (account == null || !account[2].equals(form.get("password"))) {
            gbk(ex, "<html><body><script>alert('没有该用户或者密码错误');</script></body></html>");
        } else {
            gsmisSessions.put(jsession, account[1]);
            gbk(ex, "<html><body>" + account[3] + "，欢迎进入研究生管理信息系统</body></html>");
        }
    }

    private static void gsmisCourses(HttpExchange ex) throws IOException {
        String student = owner(ex, gsmisSessions);
        if (student == null) {
            gbk(ex, "<html><body>请先登录</body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h2>已选课程</h2><table>");
        for (String[] c : read("courses.txt")) {
            if (c[0].equals(student)) {
                html.append(row("xk", c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8]));
            }
        }
        html.append("</table><h2>成绩</h2><table>");
        for (String[] g : read("grades.txt")) {
            if (g[0].equals(student)) {
                html.append(row("cj", g[1], g[2], g[3], g[4], g[5]));
            }
        }
        gbk(ex, html.append("</table></body></html>").toString());
    }

    // ---------------------------------------------------------------- helpers

    private static List<String[]> read(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(name), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    private static String[] account(String system, String name) throws IOException {
        for (String[] account : read("accounts.txt")) {
            if (account[0].equals(system) && account[1].equalsIgnoreCase(String.valueOf(name))) {
                return account;
            }
        }
        return null;
    }

    private static String token() {
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
    }

    /** The query's and the form body's parameters, UTF-8. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Whose session the request's JSESSIONID cookie is, or null. */
    private static String owner(HttpExchange ex, Map<String, String> sessions) {
        String key = cookie(ex, "JSESSIONID", sessions);
        return key == null ? null : sessions.get(key);
    }

    /** The value of a cookie {@code name} that {@code known} holds as a key, among all Cookie headers. */
    private static String cookie(HttpExchange ex, String name, Map<String, String> known) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name) && known.containsKey(pair[1])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().add("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void gbk(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/html; charset=GBK", body.getBytes(GBK));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
