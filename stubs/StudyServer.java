/*
 * Stand-in for the study server, which can't be had here: a small working replacement of its two
 * pages that the app posts to, served over HTTPS on 127.0.0.1:443. Surefire starts it as a JUnit
 * listener (pom.xml), so every test run and the app's start have it up; stubs/hosts points the
 * server's host names at this machine, and the build makes its key (target/study-server.p12).
 * The listener runs the server in a JVM of its own, away from the security providers that
 * Robolectric installs in the tests' JVM; it ends with the test run.
 *
 * img_upload_to_server.php stores the posted form fields of one measurement as N.properties and
 * its image (image_data, Base64 JPEG) as N.jpg in the folder named by the property study.store,
 * and answers what it stored. request_from_server.php answers the mean over the stored
 * measurements of the field behind the asked column, 0 while nothing is stored.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StudyServer {

    /** The quantities Analysis asks for, and the upload fields that gotoNewMeasure sends them in. */
    private static final Map<String, String> COLUMNS = Map.of(
            "intensity", "measureIntensity",
            "valenz", "question1",
            "arousal", "question2",
            "dominanz", "question3");

    private final File store = new File(System.getProperty("study.store"));

    /** Starts the server in a JVM of its own and waits until it is ready. */
    public static class Listener extends RunListener {
        private Process server;

        @Override
        public void testRunStarted(Description description) throws Exception {
            String classes = new File(StudyServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
            server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Dstudy.keystore=" + System.getProperty("study.keystore"),
                    "-Dstudy.password=" + System.getProperty("study.password"),
                    "-Dstudy.store=" + System.getProperty("study.store"),
                    "-cp", classes, StudyServer.class.getName())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            if (new BufferedReader(new InputStreamReader(server.getInputStream())).readLine() == null) {
                throw new IllegalStateException("the study server stand-in did not start");
            }
        }

        @Override
        public void testRunFinished(Result result) {
            server.destroy();
        }
    }

    /** Serves until standard input closes, which it does when the JVM that started it ends. */
    public static void main(String[] args) throws Exception {
        StudyServer study = new StudyServer();
        char[] password = System.getProperty("study.password").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("study.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        File[] old = study.store.listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        study.store.mkdirs();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/MySQLadmin/img_upload_to_server.php", study::upload);
        server.createContext("/MySQLadmin/request_from_server.php", study::mean);
        server.start();
        System.out.println("study server stand-in on https://127.0.0.1:443");
        System.out.flush();
        while (System.in.read() != -1) {
            // nothing to read; waits for the end of input
        }
        System.exit(0);
    }

    private synchronized void upload(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(exchange);
        byte[] jpeg = Base64.getMimeDecoder().decode(fields.remove("image_data"));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        if (image == null) {
            answer(exchange, 400, "image_data holds no image");
            return;
        }
        int n = store.list((dir, name) -> name.endsWith(".properties")).length + 1;
        Properties measurement = new Properties();
        measurement.putAll(fields);
        try (OutputStream out = new FileOutputStream(new File(store, n + ".properties"))) {
            measurement.store(out, "measurement " + n);
        }
        Files.write(new File(store, n + ".jpg").toPath(), jpeg);
        answer(exchange, 200, "Stored measurement " + n + ": " + fields.size() + " fields and image "
                + fields.get("image_name") + " (" + image.getWidth() + "x" + image.getHeight() + ")");
    }

    private synchronized void mean(HttpExchange exchange) throws IOException {
        String field = COLUMNS.get(form(exchange).get("column"));
        if (field == null) {
            answer(exchange, 400, "unknown column");
            return;
        }
        double sum = 0;
        int n = 0;
        for (File f : store.listFiles((dir, name) -> name.endsWith(".properties"))) {
            Properties measurement = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                measurement.load(in);
            }
            sum += Double.parseDouble(measurement.getProperty(field));
            n++;
        }
        answer(exchange, 200, String.valueOf(n == 0 ? 0 : sum / n));
    }

    /** Reads an x-www-form-urlencoded body such as "&a=1&b=x+y". */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
