package unnamed;

import java.util.Collections;
import java.util.List;

public final class ListConversions {

    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }
}
