package io.zenlevik.Peer;

import java.nio.ByteBuffer;

public final class BinaryPack {
    public static final String TAG = "ZenleVikAndroid_" + BinaryPack.class.getSimpleName();

    static {
        // The native library must be loaded before any native method of this class runs.
        System.loadLibrary("zenlevik");
    }

    public volatile long nativeContext;
    private native void nativeInitialize();
    private native void nativeFinalize();
    private native ByteBuffer nativePack(Object data);
    private native Object nativeUnpack(ByteBuffer buf);

    /**
     *  Construct function.
     */
    public BinaryPack() {
        // Native state is set up here, before pack or unpack can be used.
        nativeInitialize();
    }

    @Override
    public void finalize() {
        // Releases the native state first; errors from Object.finalize are ignored.
        nativeFinalize();
        try {
            super.finalize();
        } catch (Throwable e) { }
    }

    /**
     * Binary pack function.
     *
     * @param obj  The object to pack.
     * @return pack data.
     */
    public ByteBuffer pack(final Object obj) {
        return nativePack(obj);
    }

    /**
     * Binary unpack function.
     *
     * @param buf  The packed buffer to unpack.
     * @return unpacked Object.
     */
    public Object unpack(final ByteBuffer buf) {
        return nativeUnpack(buf);
    }
}
