// Stands in for the app's four web APIs (federation, squad, push, updates) for running and tests here; its data is /stubserver/data.json.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiStubServer {

    static final String NO_LINEUP = "No existen partidos disponibles para insertar la alineación.";
    static final String NO_DELEGATES = "No existen datos para el delegado.";
    static final String NO_REPORTS = "No existen partidos disponibles para visualizar el acta.";
    static final String BAD_SESSION = "Sesión no válida. Vuelva a iniciar sesión.";
    static final String FED = "POST /Sanciones/rest/serviceActas/";

    public final JsonObject data;
    public final Map<String, JsonObject> lineups = new ConcurrentHashMap<>();
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    private ApiStubServer(int port) throws IOException {
        try (Reader r = new InputStreamReader(ApiStubServer.class.getResourceAsStream("/stubserver/data.json"), UTF_8)) {
            data = new Gson().fromJson(r, JsonObject.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiStubServer start(int port) {
        try {
            return new ApiStubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        ApiStubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JsonObject acta = path.matches("/actas/.+\\.pdf") ? find(data.getAsJsonArray("actas"), "idPartido", path.substring(7, path.length() - 4)) : null;
        if (acta != null) {
            send(ex, 200, "application/pdf", pdf(acta));
            return;
        }
        JsonObject res;
        int code = 200;
        try {
            res = switch (ex.getRequestMethod() + " " + path) {
                case FED + "loginDelegado" -> login(json(body));
                case FED + "datosPartidoDelegado" -> matchData(json(body));
                case FED + "saveAlineacionDelegado" -> saveLineup(json(body));
                case FED + "datosDelegado" -> delegates(json(body));
                case FED + "autorizarDelegado" -> authorize(json(body));
                case FED + "actasDelegado" -> reports(json(body));
                case "POST /fenix/xyz33/playerDni" ->
                    player(form(body).get("param_id_dni"), ex.getRequestHeaders().getFirst("User-Agent"));
                case "POST /ws/adduser" -> addUser(form(body));
                case "GET /jsonApps" -> apps();
                default -> null;
            };
            if (res == null) {
                code = 404;
                res = error("No existe " + path);
            }
        } catch (RuntimeException e) {
            code = 400;
            res = error("Petición no válida: " + e);
        }
        send(ex, code, "application/json; charset=utf-8", res.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject login(JsonObject req) {
        String name = str(req, "usuario");
        JsonObject u = name == null ? null : obj(data.get("usuarios"), name);
        if (u == null || !str(u, "password").equals(str(req, "password")))
            return error("Usuario o contraseña incorrectos.");
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, name);
        JsonObject user = u.getAsJsonObject("usuario").deepCopy();
        user.addProperty("userName", name);
        user.addProperty("idSesion", sid);
        user.addProperty("tokenSSO", "sso-" + sid);
        JsonObject fenix = new JsonObject();
        fenix.addProperty("idSession", sid);
        fenix.addProperty("value", "fenix-" + sid);
        user.add("fenixAuth", fenix);
        JsonObject club = data.getAsJsonObject("club");
        String own = str(u, "idEquipo");
        JsonObject res = ok();
        res.add("usuario", user);
        res.add("urlUsuario", user.get("urlUsuario"));
        res.addProperty("idEquipo", own);
        for (String k : List.of("idClub", "nombreClub", "urlClub")) res.add(k, club.get(k));
        for (String k : List.of("isDelegado", "isGestor")) res.add(k, u.get(k));
        JsonArray teams = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("equipos")) {
            JsonObject info = t.getAsJsonObject().deepCopy();
            for (String k : List.of("limites", "equipaciones", "jugadores", "staff")) info.remove(k);
            teams.add(info);
        }
        res.add("listEquiposClub", teams);
        res.add("listPartidos", matchesOf(own));
        JsonArray authorised = new JsonArray();
        for (JsonElement d : data.getAsJsonArray("delegados"))
            if (name.equals(str(d, "user")) && "1".equals(str(d, "isAutorizado")))
                authorised.addAll(matchesOf(str(d, "idEquipo")));
        res.add("listParAutorizados", authorised);
        res.add("listDelegados", delegatesOf(own));
        return res;
    }

    private JsonObject matchData(JsonObject req) {
        String name = sender(req);
        if (name == null) return error(BAD_SESSION);
        String team = str(req, "idEquipo");
        JsonObject m = find(data.getAsJsonArray("partidos"), "idPartido", str(obj(req, "partido"), "idPartido"));
        JsonObject t = find(data.getAsJsonArray("equipos"), "equipo", team);
        if (!mayLineUp(name, m, t)) return error(NO_LINEUP);
        JsonObject res = ok();
        res.add("partido", m);
        res.addProperty("isPosible", true);
        for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("limites").entrySet()) res.add(e.getKey(), e.getValue());
        res.add("listAfiEqui", people(t, "jugadores"));
        res.add("listAfiEquiStaff", people(t, "staff"));
        JsonArray club = new JsonArray(), clubStaff = new JsonArray();
        for (JsonElement o : data.getAsJsonArray("equipos")) {
            if (o != t && str(o, "club").equals(str(t, "club"))) {
                club.addAll(people(o, "jugadores"));
                clubStaff.addAll(people(o, "staff"));
            }
        }
        res.add("listAfiClub", club);
        res.add("listAfiClubStaff", clubStaff);
        JsonObject saved = lineups.get(str(m, "idPartido") + "/" + team);
        res.add("listAfiResult", saved == null ? new JsonArray() : saved.get("listAfiResult"));
        res.add("listAfiResultStaff", saved == null ? new JsonArray() : saved.get("listAfiResultStaff"));
        res.add("listEquipaciones", t.get("equipaciones"));
        return res;
    }

    private JsonObject saveLineup(JsonObject req) {
        String name = sender(req);
        if (name == null) return error(BAD_SESSION);
        String team = str(req, "idEquipo");
        JsonObject sent = obj(req, "partidoDelegado");
        JsonObject m = find(data.getAsJsonArray("partidos"), "idPartido", str(obj(sent, "partido"), "idPartido"));
        JsonObject t = find(data.getAsJsonArray("equipos"), "equipo", team);
        if (!mayLineUp(name, m, t)) return error(NO_LINEUP);
        JsonArray result = arr(sent, "listAfiResult");
        int starters = 0, subs = 0;
        for (JsonElement p : result) {
            String c = str(p, "convocatoria");
            if ("1".equals(c)) starters++;
            else if ("2".equals(c)) subs++;
        }
        JsonObject lim = t.getAsJsonObject("limites");
        int min = lim.get("minTitulares").getAsInt(), max = lim.get("maxTitulares").getAsInt();
        int maxSubs = lim.get("maxSuplentes").getAsInt();
        if (starters < min || starters > max || subs > maxSubs)
            return error(String.format("La alineación debe tener entre %d y %d titulares y como máximo %d suplentes.", min, max, maxSubs));
        JsonObject saved = new JsonObject();
        saved.add("listAfiResult", result);
        saved.add("listAfiResultStaff", arr(sent, "listAfiResultStaff"));
        saved.addProperty("idEquipacion", str(req, "idEquipacion"));
        saved.addProperty("usuario", name);
        lineups.put(str(m, "idPartido") + "/" + team, saved);
        return ok();
    }

    private JsonObject delegates(JsonObject req) {
        String name = sender(req);
        if (name == null) return error(BAD_SESSION);
        String team = str(req, "idEquipo");
        JsonArray list = delegatesOf(team);
        if (list.size() == 0 || !manages(name, team)) return error(NO_DELEGATES);
        return ok("listDelegados", list);
    }

    private JsonObject authorize(JsonObject req) {
        String name = sender(req);
        if (name == null) return error(BAD_SESSION);
        String team = str(req, "idEquipo");
        JsonObject d = null;
        for (JsonElement e : delegatesOf(team))
            if (Objects.equals(str(e, "idDelegado"), str(req, "idDelegado"))) d = e.getAsJsonObject();
        if (d == null) return error("El delegado no pertenece a ese equipo.");
        if (!manages(name, team)) return error("No tiene permiso para autorizar delegados de ese equipo.");
        d.addProperty("isAutorizado", "1".equals(str(req, "autorizar")) ? 1 : 0);
        return ok();
    }

    private JsonObject reports(JsonObject req) {
        if (sender(req) == null) return error(BAD_SESSION);
        String team = str(req, "idEquipo");
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("actas")) {
            if (Objects.equals(team, str(e, "idLocal")) || Objects.equals(team, str(e, "idVisitante"))) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                a.remove("paginas");
                a.addProperty("urlDocActa", "http://127.0.0.1:" + port() + "/actas/" + str(a, "idPartido") + ".pdf");
                list.add(a);
            }
        }
        if (list.size() == 0) return error(NO_REPORTS);
        return ok("listActas", list);
    }

    private String sender(JsonObject req) {
        JsonObject u = obj(req, "usuario");
        String name = sessions.get(String.valueOf(str(u, "idSesion")));
        return name != null && name.equals(str(u, "userName")) ? name : null;
    }

    private boolean mayLineUp(String name, JsonObject match, JsonObject team) {
        if (match == null || team == null) return false;
        String id = str(team, "equipo");
        if (!id.equals(str(match, "idEquipoLoc")) && !id.equals(str(match, "idEquipoVis"))) return false;
        if (id.equals(str(obj(data.get("usuarios"), name), "idEquipo"))) return true;
        for (JsonElement d : delegatesOf(id))
            if (name.equals(str(d, "user")) && "1".equals(str(d, "isAutorizado"))) return true;
        return false;
    }

    private boolean manages(String name, String team) {
        JsonObject u = obj(data.get("usuarios"), name);
        return Objects.equals(team, str(u, "idEquipo")) || "1".equals(str(u, "isGestor"));
    }

    private JsonArray matchesOf(String team) {
        JsonArray out = new JsonArray();
        for (JsonElement m : data.getAsJsonArray("partidos"))
            if (team != null && (team.equals(str(m, "idEquipoLoc")) || team.equals(str(m, "idEquipoVis")))) out.add(m);
        return out;
    }

    private JsonArray delegatesOf(String team) {
        JsonArray out = new JsonArray();
        for (JsonElement d : data.getAsJsonArray("delegados"))
            if (team != null && team.equals(str(d, "idEquipo"))) out.add(d);
        return out;
    }

    private static JsonArray people(JsonElement team, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : team.getAsJsonObject().getAsJsonArray(key)) {
            JsonArray r = e.getAsJsonArray();
            boolean staff = r.size() > 5;
            JsonObject p = new JsonObject();
            p.addProperty("idAfiliado", "AF-" + r.get(0).getAsString());
            p.add("identificador", r.get(0));
            p.add("nombre", r.get(1));
            p.add("primerApellido", r.get(2));
            p.add("segundoApellido", r.get(3));
            if (!staff) p.add("dorsal", r.get(4));
            p.addProperty("idLicencia", "LIC-" + r.get(0).getAsString());
            p.addProperty("codigoLicencia", staff ? r.get(4).getAsString() : "J");
            p.addProperty("tipoLicencia", staff ? r.get(5).getAsString() : "Jugador");
            out.add(p);
        }
        return out;
    }

    private JsonObject player(String dni, String userAgent) {
        if (userAgent == null || userAgent.isEmpty()) return error("Falta la cabecera User-Agent.");
        for (JsonElement t : data.getAsJsonArray("equipos")) {
            for (String key : List.of("jugadores", "staff")) {
                for (JsonElement e : t.getAsJsonObject().getAsJsonArray(key)) {
                    JsonArray r = e.getAsJsonArray();
                    if (!r.get(0).getAsString().equals(dni)) continue;
                    JsonObject d = obj(data.get("detalles"), dni);
                    d = d == null ? new JsonObject() : d.deepCopy();
                    d.addProperty("id", dni);
                    d.addProperty("nombre", (r.get(2).getAsString() + " " + r.get(3).getAsString() + "," + r.get(1).getAsString()).toUpperCase());
                    return ok("datos", d);
                }
            }
        }
        return error("No existe ningún jugador con ese DNI.");
    }

    private JsonObject addUser(Map<String, String> f) {
        String token = f.get("token");
        if (token == null || token.isEmpty() || f.get("pid") == null || f.get("sistem") == null)
            return error("Faltan pid, sistem o token.");
        pushTokens.put(token, f.get("pid") + "/" + f.get("sistem"));
        return ok();
    }

    private JsonObject apps() {
        return json("{\"com.velvenex.rfefdelegados\": {\"minVersionCode\": " + data.get("minVersionCode") + "}}");
    }

    static byte[] pdf(JsonObject acta) {
        String title = "Acta " + str(acta, "equipoLocal") + " - " + str(acta, "equipoVisitante");
        String when = str(acta, "competicion") + ", jornada " + str(acta, "jornada") + ", " + str(acta, "fechaPartido");
        int pages = acta.get("paginas").getAsInt();
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 1; i <= pages; i++) {
            String text = "BT /F1 16 Tf 50 780 Td (" + pdfText(title) + ") Tj 0 -24 Td (" + pdfText(when)
                + ") Tj 0 -24 Td (Pagina " + i + " de " + pages + ") Tj ET";
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                + (5 + 2 * (i - 1)) + " 0 R >>");
            objs.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(ISO_8859_1);
    }

    private static String pdfText(String s) {
        return new String(s.getBytes(ISO_8859_1), ISO_8859_1).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static JsonObject json(String body) {
        return new Gson().fromJson(body, JsonObject.class);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return f;
    }

    private static JsonElement get(JsonElement o, String key) {
        return o != null && o.isJsonObject() ? o.getAsJsonObject().get(key) : null;
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = get(o, key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(JsonElement o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray arr(JsonElement o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (value != null && value.equals(str(e, key))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error", message);
        return o;
    }
}
