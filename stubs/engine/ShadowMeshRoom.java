/* STAND-IN for libzenlevik's MeshRoom (see Engine and ShadowRoom). */
package engine;

import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.MeshRoom;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MeshRoom.class, isInAndroidSdk = false)
public class ShadowMeshRoom extends ShadowRoom {

    @Implementation
    protected void nativeClose() {
        close();
    }

    @Implementation
    protected void nativeReplaceStream(MediaStream mediastream) {
        replaceStream(mediastream);
    }
}
