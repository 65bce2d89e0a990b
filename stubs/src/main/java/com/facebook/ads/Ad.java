// Stand-in for the Facebook Audience Network ad SDK, which is not served here: an ad that was asked for.
package com.facebook.ads;

public interface Ad {
}
