/*
 * Supplies the current marker and cage materials and the settings, including the restore radius,
 * that CageBoxCopy reads whenever it paints or moves.
 */
package com.miravan.mine.mineshare.entity.cage;

import com.miravan.mine.mineshare.entity.user.CageBoxSettings;

import org.bukkit.Material;

public interface CageBoxProperties {

    public Material getCurrentMarkerMaterial();
    public Material getCurrentCageMaterial();
    public CageBoxSettings getCageBoxSettings();

}
