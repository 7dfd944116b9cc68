/*
 * Process-wide holder of the Peer that the static getUserMedia delegates to. initialize binds a
 * peer only while none is bound, so later calls are ignored until terminate clears it, and without
 * a bound peer getUserMedia returns null.
 */
package io.zenlevik.Peer.Browser;

import io.zenlevik.Peer.Peer;

public class Navigator {
    public static final String TAG = "ZenleVikAndroid_" + Navigator.class.getSimpleName();

    public Peer _peer;

    /**
     * Loaded on the first getSharedInstance call; the JVM runs its static initializer once, so a
     * single Navigator exists.
     */
    public static final class InstanceHolder {
        public static final Navigator instance = new Navigator();
    }

    public static Navigator getSharedInstance() {
        return InstanceHolder.instance;
    }

    public static void initialize(Peer peer) {
        Navigator nav = Navigator.getSharedInstance();
        if (nav._peer != null) {
            return;
        }
        nav._peer = peer;
    }

    public static void terminate() {
        Navigator nav = Navigator.getSharedInstance();
        if (nav._peer == null) {
            return;
        }
        nav._peer = null;
    }

    public static MediaStream getUserMedia(MediaConstraints options) {
        Peer peer = Navigator.getSharedInstance()._peer;
        if (peer == null) {
            return null;
        }

        return peer.getUserMedia(options);
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable ignored) { }
    }

    private Navigator() {}
}
