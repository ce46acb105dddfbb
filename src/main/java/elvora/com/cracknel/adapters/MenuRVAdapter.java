/*
 * Declares an empty class with no fields, methods or superclass.
 */
package elvora.com.cracknel.adapters;

public class MenuRVAdapter {
}
