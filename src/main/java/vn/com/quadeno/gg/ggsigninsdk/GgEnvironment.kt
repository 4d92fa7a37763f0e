/*
 * Server environment; the analytics setEnvironment treats anything but SANDBOX as production.
 */
package vn.com.quadeno.gg.ggsigninsdk

enum class GgEnvironment {
    SANDBOX,
    PRODUCTION
}
