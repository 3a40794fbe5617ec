/*
 * Sends HTTP requests to the shared ExampleServer and checks status, headers and body end to end.
 * The tests share static framework state, such as InterceptorContext's lists, across tests. Tests
 * that touch that state or create an InitServlet call ExampleServer.baseUrl first, and the test
 * that changes an interceptor list restores it in a finally block.
 */
package io.github.zenlerix.example;

import static io.github.zenlerix.example.ExampleServer.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;

import org.junit.jupiter.api.Test;

import io.github.zenlerix.example.ExampleServer.Response;
import io.github.zenlerix.web.interceptor.AfterHandleInterceptor;
import io.github.zenlerix.web.interceptor.InterceptorContext;
import io.github.zenlerix.web.servlet.InitServlet;

/**
 * Interceptors, role checks, static files and JSP, Spring beans and errors, through the example app
 * in Jetty.
 */
class ContainerJobsTest {

    @Test
    void interceptorsStopTheHandlerSeeItsExceptionAndSkipThePage() throws Exception {
        ExampleServer.baseUrl();
        int registered = InterceptorContext.getBeforeInterceptors().size();
        InterceptorContext.addBeforeInterceptors(new ExampleInterceptor());
        // The count must stay the same, so adding another ExampleInterceptor does not grow the
        // before-interceptor list.
        assertEquals(registered, InterceptorContext.getBeforeInterceptors().size());

        // The query parameter blocked=1 makes the before-interceptor stop the handler and write
        // its own body instead.
        assertEquals("blocked by the before-interceptor", get("/user/list?blocked=1").body);
        Response boom = get("/error/boom");
        assertEquals(500, boom.status);
        // The after-interceptor sees the reflective wrapper exception around the handler's failure
        // and exposes its class name in a header.
        assertEquals("java.lang.reflect.InvocationTargetException", boom.header("X-Handler-Exception"));
        Response skipped = get("/page/template?skipPage=1");
        assertEquals(200, skipped.status);
        // skipPage=1 leaves the page unrendered, giving status 200 with an empty body.
        assertEquals("", skipped.body);
    }

    @Test
    void guardedClassesAnswerOnlyGrantedCalls() throws Exception {
        Response anonymous = get("/admin/panel");
        // An anonymous call to a guarded method gets 401 with a login hint, while /admin/menu
        // stays open to everyone.
        assertEquals(401, anonymous.status);
        assertTrue(anonymous.body.contains("Please log in first: http://localhost:8080/login"), anonymous.body);
        assertEquals(200, get("/admin/menu").status);

        String user = get("/login").sessionCookie();
        assertEquals("admin panel", get("/admin/panel", user).body);
        // The logged-in user's role grants panel but not report, while the right API key grants
        // report; a wrong key or none gets 401.
        assertEquals(401, get("/admin/report", user).status);
        assertEquals("admin report", get("/admin/report", "X-Api-Key: example-key").body);
        assertEquals(401, get("/admin/report", "X-Api-Key: wrong").status);
        assertEquals(401, get("/admin/report").status);
    }

    @Test
    void rbacInTemplatesShowsOnlyGrantedUrls() throws Exception {
        String anonymous = get("/admin/menu").body;
        // Each caller's menu lists only what it may open: the session user gains /admin/panel and
        // the API key gains /admin/report. Otherwise panel shows nothing and report shows /login.
        assertTrue(anonymous.contains("panel: []") && anonymous.contains("report: [/login]"), anonymous);
        String user = get("/admin/menu", get("/login").sessionCookie()).body;
        assertTrue(user.contains("panel: [/admin/panel]") && user.contains("report: [/login]"), user);
        String apiKey = get("/admin/menu", "X-Api-Key: example-key").body;
        assertTrue(apiKey.contains("panel: []") && apiKey.contains("report: [/admin/report]"), apiKey);
    }

    @Test
    void leavesFilesExcludedPathsAndJspToTheContainer() throws Exception {
        Response file = get("/index.html");
        assertEquals(200, file.status);
        assertTrue(file.body.contains("<h1>zenlerix-web example</h1>"));
        // A missing static file and the favicon both fall through to the container, which answers
        // with its 404 page.
        assertTrue(get("/static/missing.css").body.contains("HTTP ERROR 404"));
        assertTrue(get("/favicon.ico").body.contains("HTTP ERROR 404"));
        // The JSP is run by the container's JSP servlet; trim drops the whitespace around the
        // JSP's output.
        assertEquals("JSP says 42", get("/hello.jsp").body.trim());
    }

    @Test
    void aSecondServletInstanceKeepsItsOwnConfig() throws Exception {
        ExampleServer.baseUrl();
        // A proxy answering null to every method serves as a bare config, and the new servlet must
        // keep exactly this object rather than the running servlet's config.
        ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ServletConfig.class}, (proxy, method, args) -> null);
        InitServlet second = new InitServlet();
        second.init(config);
        assertSame(config, second.getServletConfig());
    }

    @Test
    void injectsSpringBeansThroughSettersAndFields() throws Exception {
        // The expected text shows greeter set through its setter producing "Hello" and farewell
        // written into its field producing "Goodbye".
        assertEquals("Hello, Ann / Goodbye, Bo", get("/beans").body);
    }

    @Test
    void writesTheStackTraceInDebugModeWhenNoAfterInterceptorIsRegistered() throws Exception {
        ExampleServer.baseUrl();
        List<AfterHandleInterceptor> after = InterceptorContext.getAfterInterceptors();
        List<AfterHandleInterceptor> registered = new ArrayList<AfterHandleInterceptor>(after);
        // The list returned is the framework's own, so clearing it removes every after-interceptor
        // for the request below; the copy taken above is restored in finally so later tests see
        // them again.
        after.clear();
        try {
            Response boom = get("/error/boom");
            assertEquals(500, boom.status);
            // Without an after-interceptor, debug mode writes the stack trace as the body, lines
            // joined by <br/>, with the cause chain down to the handler's IllegalStateException.
            assertTrue(boom.body.startsWith("java.lang.reflect.InvocationTargetException<br/>"), boom.body);
            assertTrue(boom.body.contains("Caused by: java.lang.IllegalStateException: boom<br/>"), boom.body);
            assertTrue(boom.body.contains("at io.github.zenlerix.example.ErrorHandle.boom"));
        } finally {
            after.addAll(registered);
        }
    }
}
