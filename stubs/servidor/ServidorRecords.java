// Stand-in for Picas's online records server, which cannot be had here: the three form POSTs of
// recordutils (PS_INS, PS_UPD, PS_GET under /php/), rows kept in memory by username.
// Start: java stubs/servidor/ServidorRecords.java 8765  (listens on 127.0.0.1 at the given port)
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServidorRecords {
    static final String[] CAMPOS = {"PJ", "PG", "PP", "MJ", "Def", "Exc", "Aci", "MejP", "PeorP"};
    static final Map<String, Map<String, String>> filas = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/php/PS_INS.php", e -> responde(e, guarda("PS_INS", formulario(e))));
        server.createContext("/php/PS_UPD.php", e -> responde(e, guarda("PS_UPD", formulario(e))));
        server.createContext("/php/PS_GET.php", e -> responde(e, lee(formulario(e).get("username"))));
        server.start();
        System.out.println("ServidorRecords en http://127.0.0.1:" + args[0]);
    }

    static Map<String, String> formulario(HttpExchange e) throws IOException {
        Map<String, String> campos = new LinkedHashMap<>();
        String cuerpo = new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String par : cuerpo.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) campos.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
        return campos;
    }

    // PS_INS stores the row of username; PS_UPD replaces it (or stores it when it isn't there).
    static String guarda(String orden, Map<String, String> campos) {
        String username = campos.get("username");
        if (username == null || username.isEmpty()) return "0";
        filas.put(username, campos);
        System.out.println(orden + " " + username + ": " + campos);
        return "1";
    }

    // The JSON object that getSQL parses, or an empty body for an unknown player.
    static String lee(String username) {
        Map<String, String> fila = username == null ? null : filas.get(username);
        if (fila == null) return "";
        StringBuilder json = new StringBuilder("{");
        for (String campo : CAMPOS) {
            if (json.length() > 1) json.append(',');
            json.append('"').append(campo).append("\":").append(Long.parseLong(fila.getOrDefault(campo, "0")));
        }
        return json.append('}').toString();
    }

    static void responde(HttpExchange e, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        e.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(bytes);
        }
    }
}
