// Stand-in for Mojang's DataFixerUpper: MapCodec, of which only the unit form is used.
package com.mojang.serialization;

public final class MapCodec<A> {
    private final A value;

    private MapCodec(A value) {
        this.value = value;
    }

    /** Encodes nothing and always decodes to the given value. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(value);
    }

    public A decode() {
        return value;
    }
}
