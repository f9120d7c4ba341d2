/*
 * Mutable holder for how one cage is drawn: three block materials kept as names, which
 * UserSettings fills from Material.name(), and a restore radius. No value is checked, so a null
 * name or a zero radius, the starting value, stays until it is set.
 */
package com.miravan.mine.mineshare.entity.user;

public class CageBoxSettings {
    private String fixMaterial;
    private String flexMaterial;
    private String flexMarkerMaterial;
    private int restoreRadius;

    public String getFixMaterial() {
        return fixMaterial;
    }

    public void setFixMaterial(String fixMaterial) {
        this.fixMaterial = fixMaterial;
    }

    public String getFlexMaterial() {
        return flexMaterial;
    }

    public void setFlexMaterial(String flexMaterial) {
        this.flexMaterial = flexMaterial;
    }

    public String getFlexMarkerMaterial() {
        return flexMarkerMaterial;
    }

    public void setFlexMarkerMaterial(String flexMarkerMaterial) {
        this.flexMarkerMaterial = flexMarkerMaterial;
    }

    public int getRestoreRadius() {
        return restoreRadius;
    }

    public void setRestoreRadius(int radius) {
        restoreRadius = radius;
    }
}
