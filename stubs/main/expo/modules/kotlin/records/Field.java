// Stand-in for expo-modules-core's Field annotation (Expo is not served on Maven Central).
package expo.modules.kotlin.records;

public @interface Field {
}
