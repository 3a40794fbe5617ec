/*
 * Holds the Role of a user, the object LoginUser reads from the session.
 */
package io.github.zenlerix.core.rbac;

/**
 * 用户
 */
public class User {

    private Role role;

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }
}
