/*
 * A credential from outside the GG account (Facebook, Google, Zing), exchanged for a GG login.
 */
package vn.com.quadeno.gg.ggsigninsdk.social

interface ExternalCredential
