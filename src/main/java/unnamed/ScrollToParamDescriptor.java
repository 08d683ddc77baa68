package unnamed;

import expo.modules.kotlin.records.Field;
import expo.modules.webview.ScrollToParam;

/**
 * Field accessor for ScrollToParam: index 0 is x and 1 is y, both doubles, and 2 is the boolean
 * animated.
 */
public final class ScrollToParamDescriptor implements FieldAccessor {

    public static final SerializerDescriptor DESCRIPTOR;

    static {
        ScrollToParamDescriptor accessor = new ScrollToParamDescriptor();
        // Entry order fixes the indexes setField and getField switch on; reordering entries means
        // updating both methods.
        PropertyDescriptor[] properties = new PropertyDescriptor[]{
                new PropertyDescriptor("x", new ArgumentType[]{new ArgumentType(1, Field.class)}, PropertyAccessors.doubleType, 0, accessor),
                new PropertyDescriptor("y", new ArgumentType[]{new ArgumentType(1, Field.class)}, PropertyAccessors.doubleType, 1, accessor),
                new PropertyDescriptor("animated", new ArgumentType[]{new ArgumentType(1, Field.class)}, PropertyAccessors.booleanType, 2, accessor)
        };
        DESCRIPTOR = new SerializerDescriptor(ScrollToParam.class, new ArgumentType[]{new ArgumentType(1, ProxyType.class)}, properties, new ParamSpec[]{new ParamSpec(24), new ParamSpec(24), new ParamSpec(24), new ParamSpec(24), new ParamSpec(24), new ParamSpec(24), new ParamSpec(24)});
    }

    @Override
    public final void setField(Object target, int index, Object value) {
        double coordinate;
        if (index != 0) {
            if (index != 1) {
                if (index == 2) {
                    ScrollToParam param = (ScrollToParam) target;
                    // value must be non-null and of the matching boxed type, or the cast throws.
                    value.getClass();
                    boolean animated = (boolean) value;
                    param.animated = animated;
                } else {
                    // An unknown index is only logged and leaves the target unchanged.
                    Log.fail(String.valueOf(index));
                }
            } else {
                ScrollToParam param = (ScrollToParam) target;
                value.getClass();
                coordinate = (Double) value;
                param.y = coordinate;
            }
        } else {
            ScrollToParam param = (ScrollToParam) target;
            value.getClass();
            coordinate = (Double) value;
            param.x = coordinate;
        }

    }

    @Override
    public final Object getField(int index, Object target) {
        Object result;
        if (index != 0) {
            if (index != 1) {
                if (index == 2) {
                    target.getClass();
                    result = ((ScrollToParam) target).getAnimated();
                } else {
                    // Unknown indexes are logged and read as null.
                    Log.fail(String.valueOf(index));
                    result = null;
                }
            } else {
                target.getClass();
                result = ((ScrollToParam) target).getY();
            }
        } else {
            target.getClass();
            result = ((ScrollToParam) target).getX();
        }

        return result;
    }
}
