/*
 * Drives the example app in Jetty through real HTTP calls and checks what each request job
 * produces. It covers routing, request rules, argument binding, Accept-based output, Velocity
 * pages, session, cookie and address helpers, redirects and URLs, and multipart uploads. Failures
 * inside handlers are read back from the X-Handler-Exception header, which ExampleInterceptor's
 * after-interceptor sets.
 */
package io.github.zenlerix.example;

import static io.github.zenlerix.example.ExampleServer.call;
import static io.github.zenlerix.example.ExampleServer.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

import io.github.zenlerix.example.ExampleServer.Response;

/**
 * The request jobs, through the example app in Jetty.
 */
class RequestJobsTest {

    /**
     * A trailing slash matches the same handler. /user alone reaches the method whose mapping has
     * no value. An unmapped method name gives 404, and / is sent to the welcome file with a 302.
     */
    @Test
    void routesClassPlusMethodValuesAndRedirectsTheRootToTheWelcomeFile() throws Exception {
        assertEquals("user list", get("/user/list").body);
        assertEquals("user list", get("/user/list/").body);
        assertEquals("user index", get("/user").body);
        assertEquals("user index", get("/user/").body);
        assertEquals(404, get("/user/nope").status);
        Response root = get("/");
        assertEquals(302, root.status);
        assertTrue(root.header("Location").endsWith("/index.html"));
    }

    /**
     * A GET to a POST-only mapping gives 405, a failed parameter rule gives 400, and a failed
     * header rule gives 404.
     */
    @Test
    void refusesAnotherVerbParameterRulesAndHeaderRules() throws Exception {
        assertEquals(405, get("/rules/create").status);
        assertEquals("created", call("POST", "/rules/create", "").body);
        // A missing mode also fails "mode!=draft", so format=csv alone is refused just like
        // mode=draft.
        assertEquals(400, get("/rules/report?format=csv").status);
        assertEquals(400, get("/rules/report?format=csv&mode=draft").status);
        assertEquals(400, get("/rules/report?format=pdf&mode=final").status);
        assertEquals("report", get("/rules/report?format=csv&mode=final").body);
        assertEquals(404, get("/rules/api", "Accept: text/html").status);
        assertEquals("{\"api\":true}", get("/rules/api", "Accept: application/json").body);
        assertEquals("search", get("/rules/search?q=x", "X-Requested-With: fetch").body);
        // With the header present but q missing, the answer is 400. Without the header it is 404,
        // even when q is given.
        assertEquals(400, get("/rules/search", "X-Requested-With: fetch").status);
        assertEquals(404, get("/rules/search?q=x").status);
    }

    @Test
    void convertsRequestParamsToTheirTypes() throws Exception {
        assertEquals("id=5 count=7 flag=true name=ann", get("/data/typed?id=5&count=7&flag=true&name=ann").body);
        // The default count of 3 is used, and the absent flag prints as false.
        assertEquals("id=5 count=3 flag=false name=ann", get("/data/typed?id=5&name=ann").body);
        assertEquals("4 squared is 16", get("/data/square?n=4").body);
        Response missing = get("/data/typed?count=7&name=ann");
        // The parameter error reaches the container as a 500. The exception text is read from the
        // header the after-interceptor writes.
        assertEquals(500, missing.status);
        assertEquals("io.github.zenlerix.web.servlet.RequestParameterException: Required int parameter 'id' is not present",
                missing.header("X-Handler-Exception"));
        Response notANumber = get("/data/typed?id=x&count=7&name=ann");
        assertEquals(500, notANumber.status);
        assertEquals("io.github.zenlerix.web.servlet.RequestParameterException: Required int parameter 'id' cast type error",
                notANumber.header("X-Handler-Exception"));
    }

    @Test
    void fillsABeanFromFormFieldsJsonOrXmlAndAStringFromAPlainBody() throws Exception {
        String json = "Accept: application/json";
        assertEquals("{\"name\":\"Ann\",\"age\":30}",
                call("POST", "/data/person", "name=Ann&age=30", json, "Content-Type: application/x-www-form-urlencoded").body);
        assertEquals("{\"name\":\"Bo\",\"age\":4}",
                call("POST", "/data/person", "{\"name\":\"Bo\",\"age\":4}", json, "Content-Type: application/json").body);
        assertEquals("{\"name\":\"Cy\",\"age\":5}",
                call("POST", "/data/person", "<Person><name>Cy</name><age>5</age></Person>", json, "Content-Type: text/xml").body);
        assertEquals("box weighs 1.5",
                call("POST", "/data/parcel", "title=box&weight=1.5", "Content-Type: application/x-www-form-urlencoded").body);
        assertEquals("received: hello body", call("POST", "/data/text", "hello body", "Content-Type: text/plain").body);
    }

    @Test
    void writesResponseBodiesByTheAcceptHeader() throws Exception {
        assertEquals("{\"name\":\"Ann\",\"age\":30}", get("/data/sample", "Accept: application/json").body);
        // The text/html q=0.5 entry loses to application/xml, which has the default quality.
        Response xml = get("/data/sample", "Accept: text/html;q=0.5, application/xml");
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Person><name>Ann</name><age>30</age></Person>", xml.body);
        assertEquals("Person Ann, 30", get("/data/sample", "Accept: text/plain").body);
        Response csv = get("/data/sample", "Accept: text/csv");
        assertEquals("Person Ann, 30", csv.body);
        assertTrue(csv.header("Content-Type").startsWith("text/csv"));
        // octet-stream gives the Java-serialized Person, so the raw bytes are used rather than the
        // decoded body.
        Response stream = get("/data/sample", "Accept: application/octet-stream");
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(stream.bytes))) {
            assertEquals("Person Ann, 30", in.readObject().toString());
        }
        // An empty Accept header leaves no type to write the result in, and the call ends in 500.
        assertEquals(500, get("/data/sample", "Accept: ").status);
    }

    @Test
    void rendersReturnedAndNamedVelocityTemplates() throws Exception {
        for (String path : new String[] {"/page/template", "/page/render"}) {
            String page = get(path).body;
            assertTrue(page.contains("<h1>" + (path.endsWith("template") ? "Returned template" : "Rendered page") + "</h1>"), page);
            // The page shows localhost:8080 even though the server runs on a free port. These URLs
            // come from the app's settings, not from the connection.
            assertTrue(page.contains("home: http://localhost:8080, servlet: http://localhost:8080</p>"), page);
            assertTrue(page.contains("year: " + Calendar.getInstance().get(Calendar.YEAR) + ", number: 3.14, escaped: &lt;b&gt;&amp;&lt;/b&gt;"), page);
        }
        // a host listed in web.hosts, behind a proxy that forwards https, gets its own URL
        String forwarded = get("/page/render", "Host: httpd.local:8080", "X-Forwarded-scheme: https").body;
        assertTrue(forwarded.contains("home: https://httpd.local:8080, servlet: https://httpd.local:8080</p>"), forwarded);
    }

    @Test
    void givesHandlersParametersSessionsCookiesAndAddresses() throws Exception {
        // size=x is not a number, so the default 20 is used, and sort falls back to id.
        assertEquals("page=3 size=20 sort=id", get("/support/params?page=3&size=x").body);
        Response set = get("/support/session?set=hello");
        String session = set.sessionCookie();
        assertEquals("note=hello", get("/support/session", session).body);
        assertEquals("note=null", get("/support/session?remove=1", session).body);
        Response cookie = get("/support/cookie?theme=blue", "Cookie: theme=light");
        assertEquals("theme was light", cookie.body);
        // The true passed to addCookie shows up as HttpOnly, and the 3600 s lifetime as Max-Age.
        assertEquals("theme=blue;Max-Age=3600;path=/;HttpOnly;", cookie.header("Set-Cookie"));
        assertEquals("10.1.2.3", get("/support/ip", "X-Real-IP: 10.1.2.3").body);
        // An X-Real-IP of "unknown" is passed over, and the first X-Forwarded-For entry is taken.
        // With neither header the socket address is used.
        assertEquals("10.9.8.7", get("/support/ip", "X-Real-IP: unknown", "X-Forwarded-For: 10.9.8.7, 10.0.0.1").body);
        assertEquals("127.0.0.1", get("/support/ip").body);
    }

    @Test
    void redirectsWritesJsonXmlJsonpAndBuildsUrls() throws Exception {
        assertEquals("http://localhost:8080/user/list", get("/support/redirect").header("Location"));
        assertEquals("http://localhost:8080/page/template", get("/support/redirectURL").header("Location"));
        assertEquals("http://localhost:8080/user/list", get("/support/url").body);
        assertEquals("{\"ok\":true}", get("/support/out").body);
        assertEquals("<ok>true</ok>", get("/support/out?as=xml").body);
        Response jsonp = get("/support/out?as=jsonp&callback=cb");
        assertEquals("cb({\"ok\":true});", jsonp.body);
        assertTrue(jsonp.header("Content-Type").startsWith("application/javascript"));
        // "alert(1)" is not taken as a callback name, so the answer falls back to plain JSON.
        assertEquals("{\"ok\":true}", get("/support/out?as=jsonp&callback=alert(1)").body);
    }

    @Test
    void bindsAMultipartUploadAndSavesItsFile() throws Exception {
        // A multipart body with boundary "b": a title field with non-ASCII text, sent as UTF-8,
        // and a file field whose content is 10 bytes.
        String body = "--b\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nRésumé\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\nfile-bytes\r\n--b--\r\n";
        String answer = call("POST", "/support/upload", body, "Content-Type: multipart/form-data; boundary=b").body;
        // The file field comes back as "/uploads/" plus the saved file's UUID name, and bytes=10
        // is the length of "file-bytes".
        assertTrue(answer.matches("title=Résumé file=/uploads/[0-9a-f-]+ bytes=10"), answer);
        // The UUID is cut from the answer between "/uploads/", which is 9 characters long, and "
        // bytes". The file is then read from the temp folder the handler writes to.
        File saved = new File(new File(System.getProperty("java.io.tmpdir"), "zenlerix-example-uploads"),
                answer.substring(answer.indexOf("/uploads/") + 9, answer.indexOf(" bytes")));
        assertEquals("file-bytes", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }
}
