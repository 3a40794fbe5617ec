/*
 * Renders one Velocity page two ways, setting the title attribute first each time. template()
 * returns the Template loaded from the template root, and rendered() passes the page name to
 * render().
 */
package io.github.zenlerix.example;

import org.apache.velocity.Template;
import org.apache.velocity.app.Velocity;

import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;
import io.github.zenlerix.web.servlet.handle.SuperRequestHandle;

/**
 * Velocity pages: a returned Template, and render("page").
 */
@RequestHandleMapping("/page")
public class PageHandle extends SuperRequestHandle {

    @RequestHandleMapping("/template")
    public Template template() {
        setAttr("title", "Returned template");
        // The file name is joined to getTemplateRoot() with no separator, so the root must already
        // end with one.
        return Velocity.getTemplate(getTemplateRoot() + "page.html");
    }

    @RequestHandleMapping("/render")
    public void rendered() {
        setAttr("title", "Rendered page");
        render("page");
    }
}
