/*
 * Chooses cage and marker materials for an area target from the user's cage-box settings, reading
 * the target's area state afresh on each call.
 */
package com.miravan.mine.mineshare.entity.area;

import com.miravan.mine.mineshare.entity.cage.CageBoxProperties;
import com.miravan.mine.mineshare.entity.user.CageBoxSettings;

import org.bukkit.Material;

public class AreaCageProperties implements CageBoxProperties {
    private CageBoxSettings cageBoxSettings;

    private final AreaTarget areaTarget;

    @Override
    public CageBoxSettings getCageBoxSettings() {
        return cageBoxSettings;
    }

    /**
     * LOCATED uses the fix material for both cage and marker, while every other state uses the
     * flex materials; Material.getMaterial returns null for a name it does not recognise.
     */
    @Override
    public Material getCurrentCageMaterial() {
        if (areaTarget.getAreaState() == AreaState.LOCATED) {
            return Material.getMaterial(cageBoxSettings.getFixMaterial());
        }

        return Material.getMaterial(cageBoxSettings.getFlexMaterial());
    }

    @Override
    public Material getCurrentMarkerMaterial() {
        if (areaTarget.getAreaState() == AreaState.LOCATED) {
            return Material.getMaterial(cageBoxSettings.getFixMaterial());
        }

        return Material.getMaterial(cageBoxSettings.getFlexMarkerMaterial());
    }

    public AreaCageProperties(AreaTarget areaTarget, CageBoxSettings cageBoxSettings) {
        this.areaTarget = areaTarget;
        this.cageBoxSettings = cageBoxSettings;
    }
}
