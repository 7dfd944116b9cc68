/* STAND-IN for the Facebook Audience Network SDK, which is not part of this build: no ad network is reached. */
package com.facebook.ads;

public interface Ad {
}
