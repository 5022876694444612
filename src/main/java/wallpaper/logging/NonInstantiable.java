/*
 * Final class whose only constructor is private, so only the class itself can create one.
 */
package wallpaper.logging;

public final class NonInstantiable {
    private NonInstantiable() {
    }
}
