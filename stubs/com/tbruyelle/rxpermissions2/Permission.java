package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for RxPermissions' Permission (the RxPermissions library, not served): one permission
 * name and whether it is granted.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted + "}";
    }
}
