// Stand-in for an exception of Metaps' SDK (not served by any registry here).
package net.metaps.util;

public class DeviceInfoException extends Exception {
}
