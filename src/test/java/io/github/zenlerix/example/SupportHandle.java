/*
 * Exposes what RequestSupport gives a handler through small routes: typed parameters with
 * defaults, session and cookie access, the client address, redirects and built URLs, JSON, XML and
 * JSONP output, and a multipart upload saved to a file. RequestJobsTest calls each route and
 * checks its output.
 */
package io.github.zenlerix.example;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

import javax.servlet.http.Cookie;

import io.github.zenlerix.web.servlet.annotation.HttpMethod;
import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;
import io.github.zenlerix.web.servlet.handle.SuperRequestHandle;

/**
 * What RequestSupport gives a handler.
 */
@RequestHandleMapping("/support")
public class SupportHandle extends SuperRequestHandle {

    @RequestHandleMapping("/params")
    public void params() {
        // Each getter falls back to its default when the parameter is absent or does not convert.
        // For example, "?page=3&size=x" gives page=3 size=20 sort=id.
        outText("page=" + getIntParameter("page", 1) + " size=" + getLongParameter("size", 20L)
                + " sort=" + getParameter("sort", "id"));
    }

    /** ?set=v keeps v in the session, ?remove=1 drops it. */
    @RequestHandleMapping("/session")
    public void session() {
        if (getParameter("set") != null) {
            setSession("note", getParameter("set"));
        }
        // The remove runs after the set, so "?set=a&remove=1" prints note=null.
        if (getParameter("remove") != null) {
            removeSession("note");
        }
        outText("note=" + getSession("note"));
    }

    @RequestHandleMapping("/cookie")
    public void cookie() {
        // The value is read before the new cookie is added, so the answer shows what the request
        // carried, not what is being set.
        String before = getCookieValue("theme");
        Cookie cookie = new Cookie("theme", getParameter("theme", "dark"));
        cookie.setPath("/");
        cookie.setMaxAge(3600);
        // With true the cookie goes out with HttpOnly, as RequestJobsTest checks in the Set-Cookie
        // header.
        addCookie(cookie, true);
        outText("theme was " + before);
    }

    @RequestHandleMapping("/ip")
    public void ip() {
        outText(getRemoteAddr());
    }

    @RequestHandleMapping("/redirect")
    public void redirect() {
        // The class path and the method value are joined, so the Location is the app's URL for
        // /user/list.
        redirect("/user", "list");
    }

    @RequestHandleMapping("/redirectURL")
    public void redirectToUrl() {
        redirectURL(getURL(PageHandle.class, "template"));
    }

    @RequestHandleMapping("/url")
    public void url() {
        outText(getURL(UserHandle.class, "list"));
    }

    /** ?as=json, xml or jsonp (with ?callback=name). */
    @RequestHandleMapping("/out")
    public void out() {
        String as = getParameter("as", "json");
        if ("xml".equals(as)) {
            outXML("<ok>true</ok>");
        } else if ("jsonp".equals(as)) {
            outJsonp("{\"ok\":true}");
        } else {
            outJson("{\"ok\":true}");
        }
    }

    /** A multipart form with a title field and a file field. */
    @RequestHandleMapping(value = "/upload", method = HttpMethod.POST)
    public void upload() {
        // Each upload gets a fresh UUID name in a fixed folder under java.io.tmpdir, so uploads do
        // not overwrite each other.
        File file = new File(new File(System.getProperty("java.io.tmpdir"), "zenlerix-example-uploads"), UUID.randomUUID().toString());
        // The two maps, keyed by the "file" field, give the File to save the part to and the
        // "/uploads" prefix. The bean's file property receives "/uploads/" plus the file's name,
        // and title comes from the form field.
        Upload upload = getObjectFromFUpldParameters(Upload.class, Collections.singletonMap("file", file),
                Collections.singletonMap("file", "/uploads"));
        // file.length() reads the size of the saved file, which is 10 for the test's "file-bytes".
        outText("title=" + upload.getTitle() + " file=" + upload.getFile() + " bytes=" + file.length());
    }

    public static class Upload {

        private String title;

        private String file;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }
    }
}
