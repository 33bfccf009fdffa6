/*
 * Builds the standard key map. It binds the ten digits, star, pound and three caller-chosen codes
 * by raw key code, then binds the five direction and fire game actions. It then ORs these masks
 * into combination masks in the shared static KeyMap fields.
 */
package app.keys;

import javax.microedition.lcdui.Canvas;

public
class DefaultKeyMap extends KeyMap {

    public 
    DefaultKeyMap(int user1Key, int user2Key, int user3Key) {
        // Bind order fixes each bit: '0' gets bit 0 and the game actions take bits 15 to 19;
        // KeyState matches bindings in this same order.
        key0 = bindKey('0');
        key1 = bindKey('1');
        key2 = bindKey('2');
        key3 = bindKey('3');
        key4 = bindKey('4');
        key5 = bindKey('5');
        key6 = bindKey('6');
        key7 = bindKey('7');
        key8 = bindKey('8');
        key9 = bindKey('9');
        keyStar = bindKey('*');
        keyPound = bindKey('#');
        keyUser1 = bindKey(user1Key);
        keyUser2 = bindKey(user2Key);
        keyUser3 = bindKey(user3Key);
        keyUp = bindGameAction(Canvas.UP);
        keyDown = bindGameAction(Canvas.DOWN);
        keyLeft = bindGameAction(Canvas.LEFT);
        keyRight = bindGameAction(Canvas.RIGHT);
        keyFire = bindGameAction(Canvas.FIRE);
        // Each combo ORs a digit with a game action, so a check such as isPressed(upCombo) accepts
        // either key.
        upCombo = key2 | keyUp;
        downCombo = key8 | keyDown;
        leftCombo = key4 | keyLeft;
        rightCombo = key6 | keyRight;
        fireCombo = key5 | keyFire | keyUser1;
        userCombo = keyUser2 | keyUser3;
    }
}
