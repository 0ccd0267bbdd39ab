/*
 * Stand-in for the product registration web service, which can't be had. It serves, on the JDK's
 * HTTP server, the three addresses the installer calls: GET .../CheckConnection.php, and POST
 * .../UserRegistration.php and .../UserModification.php, whose JSON body {key, salt, data} holds
 * an AES key and IV encrypted with the RSA public key the installer ships, and the AES-encrypted
 * user JSON. It decrypts each envelope with the private half of the key pair, records the
 * decrypted JSON, and answers {"status": true|false, "message": ...}.
 * Start: java -cp <jar>:<jackson jars> installer.toolkit.stubs.RegistrationServiceStub <port> <private key file>.
 * The izpack-4.3 build runs it with "keys <private key file> <public key file>": it writes a new key
 * pair, the private half as PKCS#8 DER and the public half as the Base64 DER of OpsHub_publicKey.der.
 */
package installer.toolkit.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RegistrationServiceStub {

    /** One decrypted request: the address it came to and the user JSON it carried. */
    public static class Received {
        public final String path;
        public final String json;

        Received(String path, String json) {
            this.path = path;
            this.json = json;
        }
    }

    private final HttpServer server;
    private final PrivateKey privateKey;
    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Received> received = new CopyOnWriteArrayList<>();

    public RegistrationServiceStub(int port, PrivateKey privateKey) throws IOException {
        this.privateKey = privateKey;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The scheme and host to give the installer (system property opshub.registration.server). */
    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public List<Received> getReceived() {
        return received;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean status;
        String message;
        if (path.endsWith("/CheckConnection.php")) {
            status = true;
            message = "Connected";
        } else if (path.endsWith("/UserRegistration.php") || path.endsWith("/UserModification.php")) {
            try {
                Map<?, ?> envelope = mapper.readValue(exchange.getRequestBody(), Map.class);
                String json = decrypt(envelope);
                mapper.readTree(json);
                received.add(new Received(path, json));
                System.out.println(path + " " + json);
                status = true;
                message = "Received";
            } catch (Exception e) {
                status = false;
                message = "Invalid request: " + e;
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        byte[] body = mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String decrypt(Map<?, ?> envelope) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] key = rsa.doFinal(Base64.getDecoder().decode((String) envelope.get("key")));
        byte[] iv = rsa.doFinal(Base64.getDecoder().decode((String) envelope.get("salt")));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] data = aes.doFinal(Base64.getDecoder().decode((String) envelope.get("data")));
        return new String(data, StandardCharsets.UTF_8);
    }

    /** The private half that "keys" wrote. */
    public static PrivateKey readPrivateKey(String file) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(file))));
    }

    public static void main(String[] args) throws Exception {
        if (args[0].equals("keys")) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            Files.write(Paths.get(args[1]), pair.getPrivate().getEncoded());
            Files.write(Paths.get(args[2]), Base64.getEncoder().encode(pair.getPublic().getEncoded()));
            return;
        }
        RegistrationServiceStub stub = new RegistrationServiceStub(Integer.parseInt(args[0]), readPrivateKey(args[1]));
        stub.start();
        System.out.println("Registration service stand-in at " + stub.getUrl());
    }
}
