// Stand-in for Mojang's DataFixerUpper: MapCodec, of which only the unit form is used.
package com.mojang.serialization;

public final class MapCodec<A> {
    private MapCodec() {
    }

    /** A codec that writes nothing and stands for the given value; nothing is saved in the stand-in. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>();
    }
}
