// Stand-in for Minecraft's HolderOwner (no registry serves Minecraft): what a registry reference belongs to, and its data tags.
package net.minecraft.core;

import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderOwner<T> {
    /** Tags bound to this owner at run time (data tags); the stand-in tag tables are checked by the holder itself. */
    default boolean isInTag(TagKey<T> tag, ResourceKey<T> key) {
        return false;
    }

    default Stream<TagKey<T>> tagsOf(ResourceKey<T> key) {
        return Stream.empty();
    }
}
