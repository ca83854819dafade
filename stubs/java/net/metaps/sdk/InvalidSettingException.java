// Stand-in for an exception of Metaps' SDK (not served by any registry here).
package net.metaps.sdk;

public class InvalidSettingException extends Exception {
}
