/*
 * Starts the example web app from src/test/webapp once, in an embedded Jetty with JSP support, and
 * keeps its base URL in a static field. call() and get() send plain HttpURLConnection requests to
 * it and return a Response. The Response holds the status, the raw bytes and a UTF-8 body, and
 * keeps the connection so headers and the session cookie can be read later.
 */
package io.github.zenlerix.example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the example web app of src/test/webapp in an embedded Jetty on a free port, started
 * once for all tests (the servlet keeps its routes and settings in statics), and a plain HTTP call.
 */
public final class ExampleServer {

    /**
     * Stays null until the first baseUrl() call. After that it marks the server as running, and
     * synchronized keeps it from being started twice.
     */
    private static String baseUrl;

    static {
        // lets a test send its own Host header
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    private ExampleServer() {
    }

    /**
     * No port is set on the connector, so Jetty picks a free one. That port is known only after
     * start(), which is why the URL is built last.
     */
    public static synchronized String baseUrl() throws Exception {
        if (baseUrl == null) {
            Server server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("localhost");
            server.addConnector(connector);
            WebAppContext app = new WebAppContext("src/test/webapp", "/");
            // Classes come from the test class path first, so the handlers and the statics the
            // tests touch are the same classes the app uses.
            app.setParentLoaderPriority(true);
            // JSP support, as the Maven plugin's Jetty has it
            app.setAttribute("org.eclipse.jetty.containerInitializers",
                    Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
            // Jasper takes an InstanceManager from this context attribute to create JSP servlets.
            app.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
            // The starter runs the initializers set above when the context starts.
            app.addBean(new ServletContainerInitializersStarter(app), true);
            server.setHandler(app);
            server.start();
            baseUrl = "http://localhost:" + connector.getLocalPort();
        }
        return baseUrl;
    }

    /**
     * Calls the example app without following redirects; headers are given as "Name: value".
     */
    public static Response call(String method, String path, String body, String... headers) throws Exception {
        // Every call goes through baseUrl(), so the first request starts the server.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        // This is only a default. A given "Accept: ..." header replaces it, and "Accept: " trims
        // to an empty value.
        connection.setRequestProperty("Accept", "text/html");
        for (String header : headers) {
            // Each header must contain a colon. The name is the text before it and the value is
            // the trimmed rest.
            int colon = header.indexOf(':');
            connection.setRequestProperty(header.substring(0, colon), header.substring(colon + 1).trim());
        }
        // Only a null body skips the output stream. An empty string still sends a request body, as
        // the POST to /rules/create does.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        Response response = new Response();
        // getResponseCode() sends the request and reads the status line.
        response.status = connection.getResponseCode();
        response.connection = connection;
        // At 400 or more, getInputStream() throws, so the error stream is read. It can be null,
        // and then the body stays empty.
        InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) != -1;) {
                    bytes.write(buffer, 0, n);
                }
            }
        }
        // The raw bytes are kept apart from the text, because a serialized object does not survive
        // decoding as UTF-8.
        response.bytes = bytes.toByteArray();
        response.body = new String(response.bytes, StandardCharsets.UTF_8);
        return response;
    }

    public static Response get(String path, String... headers) throws Exception {
        return call("GET", path, null, headers);
    }

    public static final class Response {

        public int status;

        public String body;

        public byte[] bytes;

        private HttpURLConnection connection;

        public String header(String name) {
            return connection.getHeaderField(name);
        }

        /** The JSESSIONID cookie the response set, as a "Cookie: ..." request header. */
        public String sessionCookie() throws IOException {
            for (String cookie : connection.getHeaderFields().get("Set-Cookie")) {
                if (cookie.startsWith("JSESSIONID=")) {
                    // Keeps only the name=value part before the first ';'. For example,
                    // "JSESSIONID=abc;Path=/" becomes "Cookie: JSESSIONID=abc".
                    return "Cookie: " + cookie.substring(0, cookie.indexOf(';'));
                }
            }
            throw new IOException("no session cookie");
        }
    }
}
