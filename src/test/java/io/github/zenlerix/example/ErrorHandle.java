/*
 * Maps /error/boom to a handler that always throws an IllegalStateException, so the servlet's
 * handling of a handler exception can be exercised.
 */
package io.github.zenlerix.example;

import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;
import io.github.zenlerix.web.servlet.handle.SuperRequestHandle;

/**
 * A handler that throws.
 */
@RequestHandleMapping("/error")
public class ErrorHandle extends SuperRequestHandle {

    @RequestHandleMapping("/boom")
    public void boom() {
        throw new IllegalStateException("boom");
    }
}
