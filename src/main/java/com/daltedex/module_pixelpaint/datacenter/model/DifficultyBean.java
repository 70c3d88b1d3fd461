package com.daltedex.module_pixelpaint.datacenter.model;

/**
 * One difficulty of an uploaded picture, read from materials/difficulty.json.
 */
public class DifficultyBean {
    private String name;
    /**
     * Comma list of the level ids offered, becomes ImageModel.gameLevels.
     */
    private String level;
    /**
     * "1" to "3", becomes ImageModel.star.
     */
    private String star;

    public DifficultyBean(String name, String level, String star) {
        this.name = name;
        this.level = level;
        this.star = star;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getStar() {
        return star;
    }

    @Override
    public String toString() {
        return "DifficultyBean{name=" + name + ", level=" + level + ", star=" + star + '}';
    }
}
