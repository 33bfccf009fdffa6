/*
 * Combines the Settings, CodeTable and ExtraSettings constants into one interface.
 */
package app;

import app.tables.CodeTable;

public
interface AllSettings extends Settings, CodeTable, ExtraSettings {
}
