/*
 * SDK settings: the sandbox or production servers, and debug logging of HTTP bodies.
 */
package vn.com.quadeno.gg.ggsigninsdk

class GgConfiguration {
    var sandbox: Boolean = false

    var debug: Boolean = false
}
