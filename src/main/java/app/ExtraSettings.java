/*
 * Adds no members, so implementers get only the constants inherited from Settings.
 */
package app;

public
interface ExtraSettings extends Settings {
}
