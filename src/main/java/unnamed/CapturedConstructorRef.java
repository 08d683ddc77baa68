package unnamed;

public interface CapturedConstructorRef extends ConstructorRef {
}
