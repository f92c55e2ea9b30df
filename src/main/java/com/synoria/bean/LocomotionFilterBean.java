package com.synoria.bean;

import java.io.Serializable;

/**
 * A kind of transport picked in the trip filter; two beans with the same id are the same kind.
 */
public class LocomotionFilterBean implements Serializable {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        // Only id counts, so a set or a contains check treats two beans with one id as the same
        // pick. hashCode matches.
        return o instanceof LocomotionFilterBean && ((LocomotionFilterBean) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
