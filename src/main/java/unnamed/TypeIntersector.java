/*
 * Intersects simple types: each input is reduced to its not-null form and duplicates are dropped
 * in first-seen order, and the result is nullable only when every input is. A single distinct
 * member is returned with that nullability, so String? with String gives String. Otherwise a new
 * INTERSECTION constructor named like {A & B} keeps the members as its supertypes, and an empty
 * input gives {}.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

public final class TypeIntersector {
    public static final TypeIntersector INSTANCE = new TypeIntersector();

    public SimpleTypeNode intersect(List<SimpleTypeNode> types) {
        boolean nullable = true;
        LinkedHashSet<SimpleTypeNode> members = new LinkedHashSet<>();
        for (SimpleTypeNode type : types) {
            nullable &= type.nullable;
            members.add(type.withNullability(false));
        }
        if (members.size() == 1) {
            return members.iterator().next().withNullability(nullable);
        }
        String name = members.stream().map(String::valueOf).collect(Collectors.joining(" & ", "{", "}"));
        return new SimpleTypeNode(new TypeConstructorNode(name, TypeConstructorNode.INTERSECTION, VarianceKind.INVARIANT, List.of(),
                new ArrayList<>(members)), new TypeArgArray(), nullable);
    }
}
