/*
 * Empty class with no members, state or behavior.
 */
package app.lifecycle;

public class LifecycleMarker {
}
