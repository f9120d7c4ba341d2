/*
 * Reads and changes the player's cage settings kept in their user data, which is created if
 * missing. The command handles reset first, then resolves the cage from args[1]. It then either
 * shows the cage's four values or changes one of them: the restore radius as a non-negative
 * integer, or one of three materials as a block material name. Each change goes through
 * updateSettings with a lambda that fetches the cage's settings object again by subcommand.
 */
package com.miravan.mine.mineshare.entity.user;

import com.miravan.mine.mineshare.ShareCommandType;
import com.miravan.mine.mineshare.entity.settings.UserSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import static com.miravan.mine.mineshare.CommandHelper.userError;
import static com.miravan.mine.mineshare.CommandHelper.userInfo;

/**
 * Handles "/... settings select|locate [setting value]" and "/... settings reset": args[1] names
 * the cage (the selection's or the located area's), args[2] the setting, args[3] its value.
 * Without a setting the cage's values are shown. Returns false on any user error.
 */
public class SettingsCommand {
    /**
     * RESET is tested before the cage lookup, so it needs no ShareCommandType entry to be accepted
     * as args[1].
     */
    private static final String RESET = "reset";

    public static boolean settingsCommand(Player player, String[] args) {
        UserData userData = UserDataController.getOrCreateUserData(player);

        // Length 1 means only the command word was given.
        if (args.length <= 1) {
            userError(player, "Settings are not specified, use ${0}, ${1} or ${2}.",
                    ShareCommandType.SELECT.getConsoleName(), ShareCommandType.LOCATE.getConsoleName(), RESET);
            return false;
        }

        if (RESET.equals(args[1])) {
            // Only the cages go back to their defaults; the defaults are copied into the objects
            // the selection and the area already paint with, so the change shows at once.
            UserSettings defaults = new UserSettings();
            // The defaults are read from a fresh object after reset() has been called on it, not
            // from the constructor alone.
            defaults.reset();
            userData.updateSettings(settings -> {
                copy(defaults.getSelectionCageSettings(), settings.getSelectionCageSettings());
                copy(defaults.getAreaCageSettings(), settings.getAreaCageSettings());
            });
            userInfo(player, "Cage settings have been reset.");
            return true;
        }

        // Only select and locate have cage settings; getForSubcommand gives null for the rest.
        final ShareCommandType cage = ShareCommandType.getByConsoleName(args[1]);
        // The name must be a known share subcommand and must also have cage settings; either
        // failing gives the same error.
        if (cage == null || userData.getSettings().getForSubcommand(cage) == null) {
            userError(player, "Unknown settings ${0}, use ${1}, ${2} or ${3}.", args[1],
                    ShareCommandType.SELECT.getConsoleName(), ShareCommandType.LOCATE.getConsoleName(), RESET);
            return false;
        }

        // With only the cage named, its four current values are shown, each labelled with its
        // setting's console name.
        if (args.length == 2) {
            CageBoxSettings cageBoxSettings = userData.getSettings().getForSubcommand(cage);
            userInfo(player, "${0} cage: ${1} ${2}, ${3} ${4}, ${5} ${6}, ${7} ${8}", args[1],
                    SettingsCommandType.FIX_MATERIAL.getConsoleName(), cageBoxSettings.getFixMaterial(),
                    SettingsCommandType.FLEX_MATERIAL.getConsoleName(), cageBoxSettings.getFlexMaterial(),
                    SettingsCommandType.MARKER_MATERIAL.getConsoleName(), cageBoxSettings.getFlexMarkerMaterial(),
                    SettingsCommandType.RESTORE_RADIUS.getConsoleName(), cageBoxSettings.getRestoreRadius());
            return true;
        }

        // The setting name is resolved before the value is checked, so a wrong name is reported
        // even when no value follows it.
        final SettingsCommandType type = SettingsCommandType.getByConsoleName(args[2]);
        if (type == null) {
            userError(player, "Unknown setting ${0}.", args[2]);
            return false;
        }
        if (args.length <= 3) {
            userError(player, "Value of ${0} is not specified.", args[2]);
            return false;
        }

        if (SettingsCommandType.RESTORE_RADIUS.equals(type)) {
            int radius;
            // Non-numeric input and negative numbers both fail the check below: "abc" becomes -1,
            // "-3" stays -3, and "0" is accepted; numbers outside int range also throw and are
            // rejected.
            try {
                radius = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
                radius = -1;
            }
            if (radius < 0) {
                userError(player, "Restore radius ${0} is not a number of blocks.", args[3]);
                return false;
            }
            // A separate final copy is needed because radius is reassigned in the catch and so
            // cannot be captured by the lambda.
            final int restoreRadius = radius;
            userData.updateSettings(settings -> settings.getForSubcommand(cage).setRestoreRadius(restoreRadius));
            userInfo(player, "${0} ${1} is set to ${2}.", args[1], args[2], restoreRadius);
            return true;
        }

        // Materials are stored by their Bukkit names, as the cages read them back.
        Material material = Material.getMaterial(args[3]);
        // Item-only materials are rejected because a cage is built from blocks.
        if (material == null || !material.isBlock()) {
            userError(player, "Unknown block material ${0}", args[3]);
            return false;
        }
        userData.updateSettings(settings -> {
            CageBoxSettings cageBoxSettings = settings.getForSubcommand(cage);
            // Every type other than fix and flex lands in the else branch; restore radius has
            // already returned above.
            if (SettingsCommandType.FIX_MATERIAL.equals(type)) {
                cageBoxSettings.setFixMaterial(material.name());
            } else if (SettingsCommandType.FLEX_MATERIAL.equals(type)) {
                cageBoxSettings.setFlexMaterial(material.name());
            } else {
                cageBoxSettings.setFlexMarkerMaterial(material.name());
            }
        });
        userInfo(player, "${0} ${1} is set to ${2}.", args[1], args[2], material.name());
        return true;
    }

    /**
     * Writes the four values one by one into the target, so the target object itself stays in
     * place.
     */
    private static void copy(CageBoxSettings from, CageBoxSettings to) {
        to.setFixMaterial(from.getFixMaterial());
        to.setFlexMaterial(from.getFlexMaterial());
        to.setFlexMarkerMaterial(from.getFlexMarkerMaterial());
        to.setRestoreRadius(from.getRestoreRadius());
    }

    /**
     * The cage or reset at args[1], the setting at args[2], its value at args[3].
     */
    public static List<String> onTabComplete(Player player, String[] args) {
        if (args.length == 2) {
            return List.of(ShareCommandType.SELECT.getConsoleName(), ShareCommandType.LOCATE.getConsoleName(), RESET);
        }
        ShareCommandType cage = ShareCommandType.getByConsoleName(args[1]);
        // Reset and unknown names get no further suggestions, since the command reads nothing
        // after reset.
        if (!ShareCommandType.SELECT.equals(cage) && !ShareCommandType.LOCATE.equals(cage)) {
            return Collections.emptyList();
        }
        if (args.length == 3) {
            // Every setting type is offered, whichever of the two cages is named.
            return Arrays.stream(SettingsCommandType.values()).map(SettingsCommandType::getConsoleName).collect(Collectors.toList());
        }
        if (args.length == 4) {
            SettingsCommandType type = SettingsCommandType.getByConsoleName(args[2]);
            if (SettingsCommandType.RESTORE_RADIUS.equals(type)) {
                // These radii are only samples; the command accepts any non-negative integer.
                return List.of("0", "5", "10", "20");
            }
            if (type != null) {
                // Every block material is offered by its enum name, the same form the command
                // stores.
                return Arrays.stream(Material.values()).filter(Material::isBlock).map(Material::name).collect(Collectors.toList());
            }
        }
        return Collections.emptyList();
    }
}
