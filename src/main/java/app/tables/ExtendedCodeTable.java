/*
 * Declares no members; implementers get every constant inherited through AllSettings.
 */
package app.tables;

import app.AllSettings;

public
interface ExtendedCodeTable extends AllSettings {

}
