package unnamed;

public final class ArgumentType {

    public final int kind;

    public final Class type;

    public ArgumentType(int kind, Class type) {
        this.kind = kind;
        this.type = type;
    }
}
