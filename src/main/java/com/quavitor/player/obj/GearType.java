package com.quavitor.player.obj;

/**
 * A ball or shoe brand the backend offers, as {id, brand}.
 */
public class GearType {
    private long id;
    private String brand;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
