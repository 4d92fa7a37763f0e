package vn.com.quadeno.gg.ggsigninsdk.social.google

import vn.com.quadeno.gg.ggsigninsdk.social.ExternalCredential

class GoogleCredential @JvmOverloads constructor(val accessToken: String, val refreshToken: String? = null) : ExternalCredential

/** No Google credential on the device: the GG login page signs in with Google itself. */
object GoogleViaGGCredential : ExternalCredential
