/*
 * Serializable holder of fields shared by definition types: public name, creation timestamp,
 * difficulty and recommended flag, plus protected media, description and allowed fields.
 */
package com.quavitor.player.obj;

import java.io.Serializable;

public class BaseDefinition implements Serializable {
    public String name;
    public Long tsCreated;
    public String difficulty;
    public boolean isRecommended;

    protected String imagePath;
    protected String videoUrl;
    protected String description;
    protected Boolean allowed;

}
