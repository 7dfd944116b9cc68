/*
 * Holds three String values, voc, def and example, for one entry. With no initializers and no
 * constructor, all three stay null until set, unlike the empty-string defaults in most sibling
 * models.
 */
package com.dravovo.englishspeaking.model;

public class Vocabulary
{
    public String voc,def,example;

    public String getVoc() {
        return voc;
    }

    public void setVoc(String voc) {
        this.voc = voc;
    }

    public String getDef() {
        return def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }
}
