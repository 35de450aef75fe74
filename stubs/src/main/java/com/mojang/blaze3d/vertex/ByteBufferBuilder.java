/* Stand-in for the game's ByteBufferBuilder: scratch memory a BufferBuilder writes vertices into. */
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder implements AutoCloseable {
    final ByteBuffer buffer;

    private ByteBufferBuilder(int size) {
        buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static ByteBufferBuilder exactlySized(int size) {
        return new ByteBufferBuilder(size);
    }

    // Heap memory: nothing to free by hand.
    @Override
    public void close() {
    }
}
