/*
 * Holds one credit's name and role. Gson fills the fields through the no-argument constructor, and
 * the two-argument constructor builds a credit directly.
 */
package com.braranex.android.service.episode;

import com.braranex.android.util.GsonMappedWithToString;

/**
 * Gson-mapped person in an episode's cast or credits, with the role played (e.g. "Director").
 */
public class Credit extends GsonMappedWithToString {
    /**
     * Both fields stay null when the JSON lacks them.
     */
    private String name = null;
    private String role = null;

    public Credit() {
    }

    public Credit(String name, String role) {
        this.name = name;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

}
