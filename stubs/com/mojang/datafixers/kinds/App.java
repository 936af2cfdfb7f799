// Stand-in for DataFixerUpper's App (no registry serves DFU): a field of record O with value type A, as group() takes it.
package com.mojang.datafixers.kinds;

public interface App<O, A> {
}
