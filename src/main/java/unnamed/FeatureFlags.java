/*
 * Holds one private static boolean switch, set to true when the class loads.
 */
package unnamed;

public final class FeatureFlags {

    private static boolean enabled = true;

}
