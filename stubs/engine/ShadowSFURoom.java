/* STAND-IN for libzenlevik's SFURoom (see Engine and ShadowRoom). */
package engine;

import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.SFURoom;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SFURoom.class, isInAndroidSdk = false)
public class ShadowSFURoom extends ShadowRoom {

    @Implementation
    protected void nativeClose() {
        close();
    }

    @Implementation
    protected void nativeReplaceStream(MediaStream mediastream) {
        replaceStream(mediastream);
    }
}
