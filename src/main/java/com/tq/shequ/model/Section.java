package com.tq.shequ.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plain holder filled only through setters. items is null until setItems is called, and it keeps
 * the caller's list reference.
 */
public class Section implements Serializable {
    private String name;
    private String description;
    private ArrayList items;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param items the items to set
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * @return the items
     */
    public ArrayList getItems() {
        return items;
    }
}
