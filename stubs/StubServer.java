/*
 * Stand-in for the suite's servers, which can't be had: one small HTTP server that answers the
 * apps' requests from its own data and state. The apps reach it through the HTTP proxy setting
 * (-Dhttp.proxyHost/-Dhttp.proxyPort), so it tells their servers apart by the Host header:
 *   www.camserver.example            the webcam viewer's registration, id lookup and camera images
 *   www.camlink.example              the camera lists, logins, snapshots and moves (CamToMobile-URL)
 *   www.camvendor.example            the vendor camera list (EyeSpyFX-URL)
 *   gateway.example, 203.0.113.31    the buddy webcam gateway and its fallback
 *   www.portal.example               the video portal's playlist pages and videos
 * Start: java stubs/StubServer.java [port]   (default 8089)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stand-in server on port " + port);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StubServer());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** What one request gets: a status, a content type and a body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String text) {
            return new Reply(200, "text/plain", text.getBytes(StandardCharsets.ISO_8859_1));
        }

        static Reply status(int status) {
            return new Reply(status, "text/plain", ("status " + status).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private final WebcamServer webcams = new WebcamServer();
    private final CamLinkServer camLink = new CamLinkServer();
    private final GatewayServer gateway = new GatewayServer();
    private final PortalServer portal = new PortalServer();

    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (host.equals("www.camserver.example")) {
                reply = webcams.answer(path, query);
            } else if (host.equals("www.camlink.example")) {
                reply = camLink.answer(path, query);
            } else if (host.equals("www.camvendor.example") && path.equals("/j2me/streamfxlist.asp")) {
                reply = Reply.text(camLink.vendorList());
            } else if (host.equals("gateway.example") || host.equals("203.0.113.31")) {
                reply = gateway.answer(body);
            } else if (host.equals("www.portal.example")) {
                reply = portal.answer(path);
            } else {
                reply = Reply.status(404);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            reply = Reply.status(500);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(name, URLDecoder.decode(value, StandardCharsets.ISO_8859_1));
            }
        }
        return query;
    }

    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    /** Draws a picture of a camera: its colour comes from its name, and the lines of text say what it sees. */
    static BufferedImage draw(String name, int width, int height, String... lines) {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.5f, 0.9f)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.drawString(name, 4, 14);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 4, 28 + 14 * i);
        }
        g.dispose();
        return image;
    }

    static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format, bytes);
        return bytes.toByteArray();
    }

    /** The webcam viewer's server: accounts, camera ids and camera pictures. */
    static final class WebcamServer {
        private final Map<String, String> accounts = new HashMap<>();
        private final Map<String, String> idToCamera = new HashMap<>();
        private final List<String> cameras = List.of("harbour", "oldtown", "tower", "bridge");

        WebcamServer() {
            idToCamera.put("1001", "oldtown");
        }

        synchronized Reply answer(String path, Map<String, String> query) throws IOException {
            String login = query.get("login");
            String password = query.get("passw");
            if (path.equals("/mg/reg.php")) {
                String known = accounts.get(login);
                if (known == null) {
                    accounts.put(login, password);
                    return Reply.text("1Welcome, " + login + "! You are registered as " + query.get("email") + ".");
                }
                return Reply.text(known.equals(password) ? "1Welcome back, " + login + "." : "0The login " + login + " is taken: wrong password.");
            }
            if (path.equals("/mg/getid.php")) {
                String camera = idToCamera.get(query.get("id"));
                if (password == null || !password.equals(accounts.get(login)) || camera == null) {
                    return Reply.status(404);
                }
                return Reply.text("http://www.camserver.example/cams/" + camera + ".png");
            }
            if (path.startsWith("/cams/") && path.endsWith(".png")) {
                String camera = path.substring(6, path.length() - 4);
                if (cameras.contains(camera)) {
                    return new Reply(200, "image/png", encode(draw(camera, 400, 300, "camera " + camera), "png"));
                }
            }
            return Reply.status(404);
        }
    }

    /** A camera's preset: its name, the move that picks it, and the pan and tilt it goes to. */
    record Preset(String name, String move, int pan, int tilt) {
    }

    /** A remote camera: where it points, how it is reached, what it needs to log in and its presets. */
    static final class Camera {
        final String name;
        final String data;
        final String user;
        final String password;
        final String token;
        final List<Preset> presets = new ArrayList<>();
        int pan;
        int tilt;
        int zoom;

        Camera(String name, String data, String user, String password, String token) {
            this.name = name;
            this.data = data;
            this.user = user;
            this.password = password;
            this.token = token;
        }
    }

    /** The camera lists and the cameras behind them. */
    static final class CamLinkServer {
        static final String USER_ID = "7";
        /** Passwords and their users' ids: the second user's list is gone. */
        private final Map<String, String> logins = Map.of("secret", USER_ID, "former&old", "9");
        private final Map<String, Camera> cameras = new LinkedHashMap<>();
        private final List<Camera> world = new ArrayList<>();
        private final List<Camera> mine = new ArrayList<>();
        private final List<Camera> vendor = new ArrayList<>();

        CamLinkServer() {
            // proxy;address;type;auth;control;token;ptz
            add(world, new Camera("Plaza", "0;world-1;1;0;1;;1", null, null, null));
            add(world, new Camera("Beach", "0;world-2;1;0;1;;0", null, null, null));
            add(world, new Camera("Office", "0;world-3;1;1;0;;0", "admin", "1234", null));
            add(world, new Camera("Lab", "0;world-4;1;2;0;tok42;0", null, null, "tok42"));
            for (int i = 5; i <= 23; i++) {
                add(world, new Camera("Street " + i, "0;world-" + i + ";1;0;0;;0", null, null, null));
            }
            add(mine, new Camera("Garage", "0;my-1;1;0;1;;1", null, null, null));
            add(mine, new Camera("Garden", "0;my-2;1;0;0;;0", null, null, null));
            // proxy;address;type;login;eye
            add(vendor, new Camera("Lobby", "1;vend-1;5;0;1", null, null, null));
            Camera door = new Camera("Door", "1;vend-2;31;1;1", null, "door", null);
            door.presets.add(new Preset("Door", "preset_door", -30, 0));
            door.presets.add(new Preset("Window", "preset_window", 30, -10));
            door.presets.add(new Preset("Home", "set_motor_home", 0, 0));
            add(vendor, door);
            add(vendor, new Camera("Yard", "1;vend-3;7;True;0", "guest", "yard&gate", null));
        }

        private void add(List<Camera> list, Camera camera) {
            list.add(camera);
            cameras.put(camera.data.split(";")[1], camera);
        }

        private static String list(List<Camera> list) {
            StringBuilder text = new StringBuilder("OK||" + list.size());
            for (Camera camera : list) {
                text.append("||").append(camera.name).append("||").append(camera.data);
            }
            return text.toString();
        }

        synchronized String vendorList() {
            return list(vendor);
        }

        private static boolean needs(Camera camera, String auth) {
            String[] data = camera.data.split(";");
            if (data[3].equals("1")) {
                String expected = Base64.getEncoder().encodeToString((camera.user + ":" + camera.password).getBytes(StandardCharsets.ISO_8859_1));
                return !expected.equals(auth);
            }
            return data[3].equals("2") && !camera.token.equals(auth);
        }

        synchronized Reply answer(String path, Map<String, String> query) throws IOException {
            if (path.equals("/camtomobile/StreamFXList2")) {
                String id = query.get("ID");
                return "1".equals(id) ? Reply.text(list(world)) : USER_ID.equals(id) ? Reply.text(list(mine)) : Reply.status(404);
            }
            if (path.equals("/camtomobile/StreamFXLogin")) {
                String id = logins.get(query.get("pass"));
                return Reply.text(id != null ? "SUCCESS||" + id : "FAILED||0");
            }
            Camera camera = cameras.get(query.get("address"));
            if (camera == null) {
                return Reply.status(404);
            }
            switch (path) {
                case "/camtomobile/Login": {
                    int type = number(camera.data.split(";")[2], 0);
                    boolean userOk = type >= 31 && type <= 33 || String.valueOf(camera.user).equals(query.get("username"));
                    return Reply.text(userOk && String.valueOf(camera.password).equals(query.get("password")) ? "passed" : "failed");
                }
                case "/camtomobile/InitCam":
                    return Reply.text(camera.pan + "," + camera.tilt);
                case "/camtomobile/InitEyeCam": {
                    StringBuilder text = new StringBuilder(camera.presets.isEmpty() ? "False|0" : "True|" + camera.presets.size());
                    for (Preset preset : camera.presets) {
                        text.append('|').append(preset.name()).append('|').append(preset.move());
                    }
                    return Reply.text(text.toString());
                }
                case "/camtomobile/Snapshot":
                    if (needs(camera, query.get("auth"))) {
                        return Reply.status(403);
                    }
                    // fall through
                case "/camtomobile/SnapshotEye":
                    return new Reply(200, "image/png", encode(draw(camera.name, number(query.get("width"), 160), number(query.get("height"), 120),
                            "pan " + camera.pan + " tilt " + camera.tilt, "zoom " + camera.zoom), "png"));
                case "/camtomobile/Move2":
                    if (needs(camera, query.get("auth"))) {
                        return Reply.status(403);
                    }
                    move(camera, number(query.get("move"), 0), number(query.get("pan"), 0), number(query.get("tilt"), 0));
                    return Reply.text("OK");
                case "/camtomobile/EyeMove":
                    return Reply.text(eyeMove(camera, query.get("move")) ? "OK" : "unknown move");
                default:
                    return Reply.status(404);
            }
        }

        /** move 1 to 4 step left, right, up, down; 0 goes to the absolute pan and tilt. */
        static void move(Camera camera, int move, int pan, int tilt) {
            if (move == 0) {
                camera.pan = pan;
                camera.tilt = tilt;
            } else if (move == 1 || move == 2) {
                camera.pan += move == 1 ? -5 : 5;
            } else if (move == 3 || move == 4) {
                camera.tilt += move == 3 ? 5 : -5;
            }
        }

        static boolean eyeMove(Camera camera, String move) {
            for (Preset preset : camera.presets) {
                if (preset.move().equals(move)) {
                    camera.pan = preset.pan();
                    camera.tilt = preset.tilt();
                    return true;
                }
            }
            switch (String.valueOf(move)) {
                case "pan_left": camera.pan -= 5; return true;
                case "pan_right": camera.pan += 5; return true;
                case "tilt_up": camera.tilt += 5; return true;
                case "tilt_down": camera.tilt -= 5; return true;
                case "set_motor_home": case "RESTORE": camera.pan = 0; camera.tilt = 0; return true;
                case "ZOOM_IN": case "FOCUS_IN": camera.zoom++; return true;
                case "ZOOM_OUT": case "FOCUS_OUT": camera.zoom--; return true;
                default: return false;
            }
        }
    }

    /** The buddy webcam gateway: accounts, buddies and their allowed lists, frames of their webcams and the chat lines posted to them. */
    static final class GatewayServer {
        private final Map<String, String[]> accounts = new HashMap<>();
        private final Map<Integer, String> names = new HashMap<>();
        private final Map<String, List<String>> allowed = new LinkedHashMap<>();
        private final Map<String, Integer> frames = new HashMap<>();
        private final Map<Integer, String> chat = new HashMap<>();
        private int nextId = 500;

        GatewayServer() {
            account("alice", "alicepw", 101);
            account("carol", "carolpw", 102);
            allowed.put("alice", List.of("tester", "bobby"));
            allowed.put("carol", List.of("tester"));
        }

        private int account(String name, String password, int id) {
            accounts.put(name, new String[] {password, String.valueOf(id)});
            names.put(id, name);
            return id;
        }

        synchronized Reply answer(byte[] request) throws IOException {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(request));
            in.readInt();
            int method = in.readInt();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                Object result = call(method, in);
                out.writeByte(0);
                marshal(out, result);
            } catch (IllegalStateException refused) {
                out.writeByte(1);
                out.writeUTF(refused.getMessage());
            }
            return new Reply(200, "application/octet-stream", bytes.toByteArray());
        }

        private Object call(int method, DataInputStream in) throws IOException {
            switch (method) {
                case 6: {
                    String user = (String) unmarshal(in);
                    String password = (String) unmarshal(in);
                    String[] known = accounts.get(user);
                    if (known == null) {
                        return account(user, password, nextId++);
                    }
                    if (!known[0].equals(password)) {
                        throw new IllegalStateException("Login failed: wrong password for " + user);
                    }
                    return Integer.valueOf(known[1]);
                }
                case 4: {
                    String user = names.get((Integer) unmarshal(in));
                    List<Object> buddies = new ArrayList<>();
                    for (Map.Entry<String, List<String>> buddy : allowed.entrySet()) {
                        if (buddy.getValue().contains(user)) {
                            buddies.add(new Object[] {"com.nc.whoosh.cam.Buddy", buddy.getKey(), Integer.valueOf(accounts.get(buddy.getKey())[1])});
                        }
                    }
                    return buddies;
                }
                case 2:
                    return new Object[] {"com.nc.whoosh.cam.Buddy", "accounts", accounts.size()};
                case 3: {
                    int user = (Integer) unmarshal(in);
                    Integer id = (Integer) unmarshal(in);
                    String buddy = String.valueOf(names.get(id));
                    int width = (Integer) unmarshal(in);
                    int height = (Integer) unmarshal(in);
                    int frame = frames.merge(buddy + "/" + user, 1, Integer::sum);
                    byte[] data = encode(draw(buddy, width, height, "frame " + frame), "png");
                    String line = chat.getOrDefault(id, buddy + ": message " + (1 + frame / 5));
                    return new Object[] {"com.nc.whoosh.cam.CaptureFrame", line, data};
                }
                case 11:
                    chat.put((Integer) unmarshal(in), (String) unmarshal(in));
                    return null;
                default:
                    throw new IllegalStateException("Unknown method " + method);
            }
        }

        /** The apps' value format: a type byte, then the value; an Object[] is a codec value: class name, then its fields. */
        static void marshal(DataOutputStream out, Object value) throws IOException {
            if (value == null) {
                out.writeByte(0);
            } else if (value instanceof String) {
                out.writeByte(1);
                out.writeUTF((String) value);
            } else if (value instanceof Integer) {
                out.writeByte(2);
                out.writeInt((Integer) value);
            } else if (value instanceof Boolean) {
                out.writeByte(3);
                out.writeBoolean((Boolean) value);
            } else if (value instanceof byte[]) {
                out.writeByte(4);
                out.writeInt(((byte[]) value).length);
                out.write((byte[]) value);
            } else if (value instanceof List) {
                out.writeByte(5);
                out.writeInt(((List<?>) value).size());
                for (Object element : (List<?>) value) {
                    marshal(out, element);
                }
            } else {
                Object[] codec = (Object[]) value;
                out.writeByte(6);
                out.writeUTF((String) codec[0]);
                for (int i = 1; i < codec.length; i++) {
                    marshal(out, codec[i]);
                }
            }
        }

        static Object unmarshal(DataInputStream in) throws IOException {
            switch (in.readByte()) {
                case 0: return null;
                case 1: return in.readUTF();
                case 2: return in.readInt();
                case 3: return in.readBoolean();
                case 4: {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    return data;
                }
                default: throw new IOException("unexpected argument");
            }
        }
    }

    /** The video portal: playlist pages in both formats and one of an unknown version, videos it encodes from pictures it draws, and one picture. */
    static final class PortalServer {
        private final Map<String, String> pages = new HashMap<>();

        PortalServer() {
            String base = "http://www.portal.example/";
            pages.put("/home", "<?xml version=\"1.0\"?>\n<playlist v=\"3.0\">\n"
                    + "<data title=\"Portal Home\" base=\"" + base + "\"></data>\n"
                    + "<entry icon=\"2\" href=\"news\" title=\"News\"></entry>\n"
                    + "<entry icon=\"1\" href=\"video/clip\" title=\"Clip\"></entry>\n"
                    + "<entry icon=\"1\" href=\"video/picture\" title=\"Picture\"></entry>\n"
                    + "<entry icon=\"1\" href=\"video/large\" title=\"Large clip\"></entry>\n"
                    + "<message icon=\"3\" title=\"Notice\">Welcome to the portal.</message>\n"
                    + "<entry icon=\"2\" href=\"classic\" title=\"Classic\"></entry>\n"
                    + "<entry icon=\"2\" href=\"rated\" title=\"Late night\"></entry>\n"
                    + "<entry icon=\"2\" href=\"auto\" title=\"Featured\"></entry>\n"
                    + "<entry icon=\"2\" href=\"missing\" title=\"Archive\"></entry>\n"
                    + "<entry icon=\"2\" href=\"slow\" title=\"Slow\"></entry>\n"
                    + "<entry icon=\"2\" href=\"future\" title=\"Future\"></entry>\n"
                    + "</playlist>\n");
            pages.put("/news", "<playlist v=\"3.0\">\n<data title=\"News\" base=\"" + base + "\"></data>\n"
                    + "<entry icon=\"1\" href=\"video/clip\" title=\"Today\"></entry>\n"
                    + "<message title=\"Headline\">Nothing new today.</message>\n</playlist>\n");
            pages.put("/classic", "<playlist v=\"2.1\">\n<data t=\"Classic\" b=\"" + base + "\"></data>\n"
                    + "<list l=\"news\" t=\"Old news\"></list>\n"
                    + "<video l=\"video/clip\" t=\"Old clip\"></video>\n"
                    + "<pre t=\"About\">Classic pages.</pre>\n</playlist>\n");
            pages.put("/rated", "<playlist v=\"3.0\">\n<data title=\"Late night\" base=\"" + base + "\" rating=\"s\"></data>\n"
                    + "<entry icon=\"1\" href=\"video/clip\" title=\"Late clip\"></entry>\n</playlist>\n");
            pages.put("/future", "<playlist v=\"4.0\">\n<data title=\"Future\" base=\"" + base + "\"></data>\n</playlist>\n");
            pages.put("/auto", "<playlist v=\"3.0\">\n<data title=\"Featured\" base=\"" + base + "\" autoopen=\"1\"></data>\n"
                    + "<entry icon=\"2\" href=\"news\" title=\"Featured news\"></entry>\n</playlist>\n");
        }

        Reply answer(String path) throws IOException, InterruptedException {
            if (path.equals("/slow")) {
                Thread.sleep(3000);
                path = "/news";
            }
            String page = pages.get(path);
            if (page != null) {
                return new Reply(200, "text/xml", page.getBytes(StandardCharsets.UTF_8));
            }
            switch (path) {
                case "/video/clip":
                    return new Reply(200, "video/x-stub", video(96, 72, 0x05030001, 8));
                case "/video/large":
                    return new Reply(200, "video/x-stub", video(320, 240, 0x05030001, 1));
                case "/video/picture":
                    return new Reply(200, "image/png", encode(draw("picture", 120, 90, "a picture item"), "png"));
                default:
                    return Reply.status(404);
            }
        }

        /** Length-prefixed packets: the header, the frame size, frames of RGB565 pixels, the end. */
        static byte[] video(int width, int height, int encoderVersion, int count) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            header.write(new byte[] {0, 0, 0});
            writeShort(header, width);
            writeShort(header, height);
            header.write(new byte[6]);
            header.write(new byte[] {(byte) (encoderVersion >> 24), (byte) (encoderVersion >> 16), (byte) (encoderVersion >> 8), (byte) encoderVersion});
            header.write(new byte[] {1, 0, 0, 0});
            writeInt(header, 200);
            header.write(new byte[8]);
            packet(out, header.toByteArray());
            ByteArrayOutputStream size = frameHead(1);
            writeShort(size, width);
            writeShort(size, height);
            size.write(16);
            packet(out, size.toByteArray());
            for (int frame = 0; frame < count; frame++) {
                ByteArrayOutputStream data = frameHead(2);
                data.write(0);
                writeInt(data, frame * 200);
                BufferedImage image = draw("frame " + frame, width, height, "frame " + frame);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int rgb = image.getRGB(x, y);
                        writeShort(data, (rgb >> 8 & 0xF800) | (rgb >> 5 & 0x07E0) | (rgb >> 3 & 0x001F));
                    }
                }
                packet(out, data.toByteArray());
            }
            packet(out, frameHead(99).toByteArray());
            return bytes.toByteArray();
        }

        private static ByteArrayOutputStream frameHead(int frameType) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            head.write(0x10);
            head.write(0x27);
            head.write(0xFF);
            head.write(0);
            head.write(0);
            head.write(frameType);
            return head;
        }

        private static void packet(DataOutputStream out, byte[] packet) throws IOException {
            out.writeInt(packet.length);
            out.write(packet);
        }

        private static void writeShort(ByteArrayOutputStream out, int value) {
            out.write(value & 0xFF);
            out.write(value >> 8 & 0xFF);
        }

        private static void writeInt(ByteArrayOutputStream out, int value) {
            writeShort(out, value & 0xFFFF);
            writeShort(out, value >>> 16);
        }
    }
}
