package io.github.zenlerix.example;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;

import io.github.zenlerix.core.tools.PermissionConst;
import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;
import io.github.zenlerix.web.servlet.handle.SuperRequestHandle;

/**
 * Guarded: panel for a logged-in user whose role grants it, report under the thread grants of the
 * API key, menu for everyone through PermissionScanner.ACCESS_MAP.
 */
@PermissionConst
@RequestHandleMapping("/admin")
public class AdminHandle extends SuperRequestHandle {

    @RequestHandleMapping("/panel")
    public void panel() {
        // A logged-in user whose role grants it gets this text; anyone else gets 401.
        outText("admin panel");
    }

    @RequestHandleMapping("/report")
    public void report() {
        // The API key's grant reaches this; the login user's role does not.
        outText("admin report");
    }

    /** Shows the links $rbac lets the current user see. */
    @RequestHandleMapping("/menu")
    public Template menu() {
        // Open to everyone, anonymous visitors too; the template decides which links each viewer
        // sees.
        return Velocity.getTemplate(getTemplateRoot() + "menu.html");
    }
}
