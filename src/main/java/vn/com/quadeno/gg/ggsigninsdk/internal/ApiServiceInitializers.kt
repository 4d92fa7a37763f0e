/*
 * Builders of the API services, for lazy(...) in GgSDKOpenApiService and GgSignInSDK.
 */
package vn.com.quadeno.gg.ggsigninsdk.internal

import vn.com.quadeno.gg.ggsigninsdk.api.auth.GgAuthApiService
import vn.com.quadeno.gg.ggsigninsdk.api.open.GgOpenApiService

internal object GgAuthApiServiceInitializer : () -> GgAuthApiService {
    override fun invoke(): GgAuthApiService = GgAuthApiService()
}

internal object GgOpenApiServiceInitializer : () -> GgOpenApiService {
    override fun invoke(): GgOpenApiService = GgOpenApiService()
}
