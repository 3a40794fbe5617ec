package io.github.zenlerix.example;

import io.github.zenlerix.web.servlet.annotation.HttpMethod;
import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;
import io.github.zenlerix.web.servlet.handle.SuperRequestHandle;

/**
 * Request rules: a verb (405 otherwise), parameters (400 otherwise) and headers (404 otherwise).
 */
@RequestHandleMapping("/rules")
public class RulesHandle extends SuperRequestHandle {

    /**
     * Any other verb gets 405.
     */
    @RequestHandleMapping(value = "/create", method = HttpMethod.POST)
    public void create() {
        outText("created");
    }

    /**
     * Both rules must hold: format equal to csv, and mode present and not draft.
     */
    @RequestHandleMapping(value = "/report", params = {"format=csv", "mode!=draft"})
    public void report() {
        outText("report");
    }

    @RequestHandleMapping(value = "/api", headers = "Accept=application/*")
    public void api() {
        outJson("{\"api\":true}");
    }

    /** A rule that names a parameter or header only asks that it is present. */
    @RequestHandleMapping(value = "/search", params = "q", headers = "X-Requested-With")
    public void search() {
        outText("search");
    }
}
