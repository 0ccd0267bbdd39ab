/*
 * Stand-in for the statistics web service that com.izforge.izpack.util.StatisticHandler posts to;
 * the real service can't be had. It takes url-encoded forms by POST on any path, recomputes each
 * form's checksum from its pairs the way the poster builds it, keeps the forms whose checksum holds
 * and turns away the others (400). Point the installer at it with -Dstatistic.url=<getUrl()>.
 * Standalone: java -cp statistics-stub.jar stubs.statistics.StatisticServer [port]; it prints each form.
 */
package stubs.statistics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class StatisticServer {

    private final HttpServer server;

    private final List<Map<String, String>> forms = new CopyOnWriteArrayList<Map<String, String>>();

    public StatisticServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/external-services/install/statistic.php";
    }

    /** The accepted forms in the order they came, each with its pairs in the order they were sent. */
    public List<Map<String, String>> getForms() {
        return forms;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        boolean valid = checksum(form).equals(form.get("checksum"));
        System.out.println((valid ? "accepted " : "rejected (checksum) ") + form);
        if (valid) {
            forms.add(form);
        }
        byte[] answer = (valid ? "OK" : "bad checksum").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(valid ? 200 : 400, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** MD5 (hex) of the decimal sum of the CRC32 of the keys' and values' bytes and their chars. */
    private static String checksum(Map<String, String> form) {
        CRC32 crc = new CRC32();
        long sum = 0;
        for (Map.Entry<String, String> pair : form.entrySet()) {
            if (pair.getKey().equals("checksum")) {
                continue;
            }
            for (String text : new String[] { pair.getKey(), pair.getValue() }) {
                crc.update(text.getBytes(StandardCharsets.UTF_8));
                for (char ch : text.toCharArray()) {
                    sum += ch;
                }
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(crc.getValue() + sum).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        StatisticServer server = new StatisticServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("statistics stand-in at " + server.getUrl());
    }
}
