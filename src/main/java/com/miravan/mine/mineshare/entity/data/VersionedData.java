/*
 * Lazily loads one keyed object from RoStore and writes changes back through it. getData fetches
 * on first use and caches the VersionedObject. When the fetch throws, it builds a fresh object
 * from the subclass's createNew under the same key and posts it. update always goes through
 * getData first, so an object exists before the consumer mutates it, and the version returned by
 * the post replaces the cache. Objects extending WorldRef get the owning world injected after
 * loading or creation, because that reference is not part of the stored form.
 */
package com.miravan.mine.mineshare.entity.data;

import com.miravan.mine.mineshare.MineShareException;
import com.miravan.mine.mineshare.rostore.Key;
import com.miravan.mine.mineshare.rostore.RoStore;
import com.miravan.mine.mineshare.rostore.VersionedObject;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.World;

public abstract class VersionedData<T> {

    private final Key key;
    private final Class<T> dataClass;
    private final World world;
    /**
     * Null until the first getData call, which fills it whether the store lookup succeeds or not.
     */
    private VersionedObject<T> data;

    protected VersionedData(Key key, World world, Class<T> dataClass) {
        this.key = key;
        this.world = world;
        this.dataClass = dataClass;
    }

    protected VersionedData(Key key, Class<T> dataClass) {
        this.key = key;
        this.world = null;
        this.dataClass = dataClass;
    }

    protected abstract T createNew();

    public VersionedObject<T> getData() {
        if (data == null) {
            try {
                data = RoStore.get(key, dataClass);
                if (data.getObject() instanceof WorldRef ref)
                    ref.setWorld(world);
            } catch (MineShareException e) {

                data = new VersionedObject<>(key, createNew(), null);
                if (data.getObject() instanceof WorldRef ref)
                    ref.setWorld(world);

                try {
                    // If this post fails, the unsaved object stays cached, and later calls return
                    // it without trying the store again.
                    data = RoStore.post(data);
                } catch (MineShareException ex) {
                    Bukkit.getServer().getLogger().severe("Weren't able to store " + key.getFullKey() + ", error=" + ex.getMessage());
                }
            }
        }
        return data;
    }

    public void update(Consumer<T> doUpdate) {
        VersionedObject<T> currentData = getData();
        doUpdate.accept(currentData.getObject());
        try {
            // On failure the cache keeps currentData, which already holds the consumer's changes.
            data = RoStore.post(currentData);
        } catch (MineShareException e) {
            Bukkit.getServer().getLogger().severe("Weren't able to store " + currentData.getKey().getFullKey() + ", error=" + e.getMessage());
        }
    }
}
