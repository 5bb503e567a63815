/* Stand-in for the Telnolor server: a configuration that cannot be applied. */
package telnolor.conf;

public class ConfigurationException extends Exception {
}
