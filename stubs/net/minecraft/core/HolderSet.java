// Stand-in for Minecraft's HolderSet (no registry serves Minecraft): a list of holders, given directly or named by a tag.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    Holder<T> get(int index);

    boolean contains(Holder<T> holder);

    Optional<TagKey<T>> unwrapKey();

    @Override
    default Iterator<Holder<T>> iterator() {
        return stream().iterator();
    }

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(Arrays.asList(holders));
    }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(holders);
    }

    static <E, T> Direct<T> direct(Function<E, Holder<T>> toHolder, Collection<E> values) {
        return new Direct<>(values.stream().map(toHolder).toList());
    }

    static <T> Direct<T> empty() {
        return new Direct<>(List.of());
    }

    /** A fixed list of holders. */
    final class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        Direct(List<? extends Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public int size() {
            return contents.size();
        }

        @Override
        public Holder<T> get(int index) {
            return contents.get(index);
        }

        @Override
        public boolean contains(Holder<T> holder) {
            for (Holder<T> h : contents) {
                // A holder with the same value, or with an equal key, also counts as a member
                // here, so two distinct Reference objects for one key match; Minecraft's direct
                // set checks only whether its copied set contains the holder itself.
                if (h == holder || h.value() == holder.value()
                        || (h.unwrapKey().isPresent() && h.unwrapKey().equals(holder.unwrapKey()))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "DirectSet" + contents;
        }
    }

    /** The entries of a lookup that belong to a tag, read from the lookup each time. */
    final class Named<T> implements HolderSet<T> {
        private final HolderLookup<T> lookup;
        private final TagKey<T> key;

        public Named(HolderLookup<T> lookup, TagKey<T> key) {
            this.lookup = lookup;
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        private List<Holder<T>> contents() {
            return lookup.listElements().filter(h -> h.is(key)).<Holder<T>>map(h -> h).toList();
        }

        @Override
        public Stream<Holder<T>> stream() {
            return contents().stream();
        }

        @Override
        public int size() {
            return contents().size();
        }

        @Override
        public Holder<T> get(int index) {
            return contents().get(index);
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return holder.is(key);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")";
        }
    }
}
