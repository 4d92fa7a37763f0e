package vn.com.quadeno.gg.ggsigninsdk.social.zing

import vn.com.quadeno.gg.ggsigninsdk.social.ExternalCredential

class ZingCredential(val accountName: String, val password: String) : ExternalCredential

/** No Zing credential given: the GG login page signs in with Zing itself. */
object ZingViaGGCredential : ExternalCredential
