package com.alvero.bike.Other;

/**
 * A bike make or series from the catalogue: its id and name.
 */
public class Category {

    private int id;
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
