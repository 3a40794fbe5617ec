package io.github.zenlerix.example;

import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;
import io.github.zenlerix.web.servlet.handle.SuperRequestHandle;

/**
 * Routing: /user/list, and /user (or /user/) for the method with no value.
 */
@RequestHandleMapping("/user")
public class UserHandle extends SuperRequestHandle {

    @RequestHandleMapping("/list")
    public void list() {
        outText("user list");
    }

    /**
     * No value, so this answers /user and /user/ themselves.
     */
    @RequestHandleMapping
    public void index() {
        outText("user index");
    }
}
