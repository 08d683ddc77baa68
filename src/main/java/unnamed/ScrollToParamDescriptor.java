/*
 * Describes ScrollToParam's three fields for record conversion and reads or writes them by index:
 * x is 0, y is 1, animated is 2. DESCRIPTOR lists each property with its type, index and this
 * accessor, and setField and getField dispatch on the same indices.
 */
package unnamed;

import expo.modules.kotlin.records.Field;
import expo.modules.webview.ScrollToParam;

public final class ScrollToParamDescriptor implements FieldAccessor {

    public static final SerializerDescriptor DESCRIPTOR;

    static {
        ScrollToParamDescriptor accessor = new ScrollToParamDescriptor();
        // The index in each PropertyDescriptor must match the branches in setField and getField;
        // reordering one without the other sends values to the wrong field.
        PropertyDescriptor[] properties = new PropertyDescriptor[]{
                new PropertyDescriptor("x", new ArgumentType[]{new ArgumentType(1, Field.class)}, PropertyAccessors.doubleType, 0, accessor),
                new PropertyDescriptor("y", new ArgumentType[]{new ArgumentType(1, Field.class)}, PropertyAccessors.doubleType, 1, accessor),
                new PropertyDescriptor("animated", new ArgumentType[]{new ArgumentType(1, Field.class)}, PropertyAccessors.booleanType, 2, accessor)
        };
        DESCRIPTOR = new SerializerDescriptor(ScrollToParam.class, new ArgumentType[]{new ArgumentType(1, ProxyType.class)}, properties, new ParamSpec[]{new ParamSpec(24), new ParamSpec(24), new ParamSpec(24), new ParamSpec(24), new ParamSpec(24), new ParamSpec(24), new ParamSpec(24)});
    }

    @Override
    public final void setField(Object target, int index, Object value) {
        // x and y receive boxed Double values; animated unboxes, so a null value there throws
        // NullPointerException.
        if (index != 0) {
            if (index != 1) {
                if (index == 2) {
                    ((ScrollToParam) target).animated = (boolean) value;
                } else {
                    // Any index outside 0 to 2 is reported through Log.fail, with the index as its
                    // message.
                    Log.fail(String.valueOf(index));
                }
            } else {
                ((ScrollToParam) target).y = (Double) value;
            }
        } else {
            ((ScrollToParam) target).x = (Double) value;
        }

    }

    @Override
    public final Object getField(int index, Object target) {
        Object result;
        if (index != 0) {
            if (index != 1) {
                if (index == 2) {
                    result = ((ScrollToParam) target).getAnimated();
                } else {
                    Log.fail(String.valueOf(index));
                    result = null;
                }
            } else {
                result = ((ScrollToParam) target).getY();
            }
        } else {
            result = ((ScrollToParam) target).getX();
        }

        return result;
    }
}
