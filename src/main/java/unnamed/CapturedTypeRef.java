package unnamed;

public interface CapturedTypeRef extends SimpleTypeRef {
}
