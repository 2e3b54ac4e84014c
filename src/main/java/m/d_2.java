/*
 * Declares an empty annotation type with no elements.
 */
package m;

public @interface d_2 {
}
