/*
 * Logs in by storing a User in the session under LoginUser.SESSION_USER. The user's Role allows
 * only AdminHandle's panel method, keyed by the canonical class name. The handler then answers
 * "logged in".
 */
package io.github.zenlerix.example;

import java.util.Collections;

import io.github.zenlerix.core.rbac.LoginUser;
import io.github.zenlerix.core.rbac.Role;
import io.github.zenlerix.core.rbac.User;
import io.github.zenlerix.web.servlet.annotation.RequestHandleMapping;
import io.github.zenlerix.web.servlet.handle.SuperRequestHandle;

/**
 * Logs in a user whose role may call AdminHandle.panel.
 */
@RequestHandleMapping("/login")
public class LoginHandle extends SuperRequestHandle {

    @RequestHandleMapping
    public void login() {
        Role role = new Role();
        role.setAllowAccessMap(Collections.singletonMap(AdminHandle.class.getCanonicalName(), Collections.singletonList("panel")));
        User user = new User();
        user.setRole(role);
        setSession(LoginUser.SESSION_USER, user);
        outText("logged in");
    }
}
