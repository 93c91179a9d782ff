// Stand-in for the Android support library's annotation of the same name.
package android.support.annotation;

public @interface NonNull {
}
