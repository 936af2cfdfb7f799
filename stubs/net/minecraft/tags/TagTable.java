// Stand-in helper (no Minecraft counterpart is served): the member tables of the stand-in tags, filled by BlockTags, BiomeTags, FluidTags and NeoForge's Tags.
package net.minecraft.tags;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagTable {
    /** Members of each tag, by the tag's registry and id: plain ids and "#"-prefixed tag ids. */
    private static final Map<TagKey<?>, List<String>> MEMBERS = new ConcurrentHashMap<>();

    /** The classes whose static fields define stand-in tags; loaded up front so a tag named only in data is known. */
    private static final String[] TABLES = {
        "net.minecraft.tags.BlockTags", "net.minecraft.tags.BiomeTags", "net.minecraft.tags.FluidTags",
        "net.neoforged.neoforge.common.Tags$Blocks", "net.neoforged.neoforge.common.Tags$Biomes",
        "net.neoforged.neoforge.common.Tags$Fluids"
    };

    static {
        for (String name : TABLES) {
            try {
                Class.forName(name, true, TagTable.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // That table is not part of this build.
            }
        }
    }

    private TagTable() {
    }

    /** Records the members of a tag; an id starting with '#' includes another tag of the same registry. */
    public static <T> TagKey<T> define(TagKey<T> tag, String... members) {
        MEMBERS.merge(tag, List.of(members), (a, b) -> Stream.concat(a.stream(), b.stream()).toList());
        return tag;
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        return contains(tag, id, Set.of());
    }

    private static boolean contains(TagKey<?> tag, ResourceLocation id, Set<ResourceLocation> visiting) {
        List<String> members = MEMBERS.get(tag);
        if (members == null || visiting.contains(tag.location())) {
            return false;
        }
        for (String member : members) {
            if (member.startsWith("#")) {
                TagKey<?> inner = new TagKey<>(tag.registry(), ResourceLocation.parse(member.substring(1)));
                Set<ResourceLocation> next = new java.util.HashSet<>(visiting);
                next.add(tag.location());
                if (contains(inner, id, next)) {
                    return true;
                }
            } else if (ResourceLocation.parse(member).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Every defined tag of the key's registry that holds the key. */
    @SuppressWarnings("unchecked")
    public static <T> Stream<TagKey<T>> tagsOf(ResourceKey<T> key) {
        return MEMBERS.keySet().stream()
                .filter(tag -> tag.registry().location().equals(key.registry()) && contains(tag, key.location()))
                .map(tag -> (TagKey<T>) tag);
    }
}
