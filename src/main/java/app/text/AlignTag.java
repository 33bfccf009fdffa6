/*
 * A style tag (type 2) that carries a one-byte effect, read back through getEffect.
 */
package app.text;

public
class AlignTag extends Tag {
    private byte effect;

    public AlignTag(String name, byte effect) {
        this.type = 2;
        this.name = name;
        this.effect = effect;
    }

    public byte
    getEffect() {
        return effect;
    }
}
