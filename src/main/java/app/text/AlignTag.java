package app.text;

public
class AlignTag extends Tag {
    /**
     * 0 plain, 1 shadow, 2 outline.
     */
    private byte alignment;

    public AlignTag(String name, byte alignment) {
        this.type = 2;
        this.name = name;
        this.alignment = alignment;
    }

    public byte
    getAlignment() {
        return alignment;
    }
}
