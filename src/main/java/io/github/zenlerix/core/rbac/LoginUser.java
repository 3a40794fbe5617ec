package io.github.zenlerix.core.rbac;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 登录用户
 */
public class LoginUser {

    /**
     * The session attribute that holds the logged-in User.
     */
    public static final String SESSION_USER = "io.github.zenlerix.core.rbac.LoginUser";

    /**
     * The User in the request's session; null when nobody is logged in.
     */
    public static User getUser(HttpServletRequest request) {
        // Passing false means a check never creates a session for an anonymous visitor.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        // The attribute must hold a User, or the cast fails.
        return (User) session.getAttribute(SESSION_USER);
    }
}
