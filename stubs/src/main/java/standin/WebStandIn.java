// Stand-in of the two web services ExperienceTome calls, SpigotMC's legacy update endpoint and
// Mojang's profile endpoint; not the real services. It answers over HTTPS on a loopback port from
// standin.yml, with a key pair that the JDK's keytool makes under target/ when missing.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.yaml.snakeyaml.Yaml;

public class WebStandIn {
    private static final File KEYSTORE = new File("target/standin-keystore.p12");
    private static final String PASSWORD = "standin";

    private final Map<String, String> resources = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private HttpsServer server;

    @SuppressWarnings("unchecked")
    public WebStandIn() throws IOException {
        try (InputStream in = WebStandIn.class.getResourceAsStream("/standin.yml")) {
            Map<String, Map<String, Object>> data = new Yaml().load(in);
            data.get("resources").forEach((id, version) -> resources.put(id, String.valueOf(version)));
            data.get("accounts").forEach((name, id) -> accounts.put(name, String.valueOf(id)));
        }
    }

    // Resource id to its latest version, as the update endpoint answers.
    public Map<String, String> getResources() {
        return resources;
    }

    public UUID uuidOf(String name) {
        String id = accounts.get(name);
        return UUID.fromString(id.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
    }

    // Starts on a free loopback port and points this JVM's plug-in settings and trust store at it.
    public void start() throws IOException, GeneralSecurityException, InterruptedException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/legacy/update.php", this::update);
        server.createContext("/users/profiles/minecraft/", this::profile);
        server.start();
        String base = "https://localhost:" + server.getAddress().getPort();
        System.setProperty("experiencetome.spigot-api", base);
        System.setProperty("experiencetome.mojang-api", base);
        // The real services present certificates from public authorities, but this one's is
        // self-made, so the trust store is set to its key store. That store then replaces the
        // JDK's default one for connections using default SSL settings in this JVM.
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    public void stop() {
        server.stop(0);
    }

    private void update(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String version = query == null ? null : resources.get(query.replaceFirst("^resource=", ""));
        respond(exchange, version == null ? 404 : 200, version == null ? "" : version);
    }

    private void profile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/users/profiles/minecraft/".length());
        for (Map.Entry<String, String> account : accounts.entrySet()) {
            if (account.getKey().toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT))) {
                JsonObject body = new JsonObject();
                body.addProperty("id", account.getValue());
                body.addProperty("name", account.getKey());
                respond(exchange, 200, body.toString());
                return;
            }
        }
        respond(exchange, 204, null);
    }

    private void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private SSLContext sslContext() throws IOException, GeneralSecurityException, InterruptedException {
        if (!KEYSTORE.exists()) {
            KEYSTORE.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", KEYSTORE.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + KEYSTORE);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
