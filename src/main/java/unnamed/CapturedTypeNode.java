package unnamed;

public final class CapturedTypeNode extends SimpleTypeNode implements CapturedTypeRef {
    public final ResolvedType lowerType;
    public final CaptureState state;

    public CapturedTypeNode(CapturedConstructorNode constructor, ResolvedType lowerType, CaptureState state, boolean nullable) {
        super(constructor, new TypeArgArray(), nullable);
        this.lowerType = lowerType;
        this.state = state;
    }

    @Override
    SimpleTypeNode withNullability(boolean nullable) {
        return nullable == this.nullable ? this : new CapturedTypeNode((CapturedConstructorNode) constructor, lowerType, state, nullable);
    }
}
