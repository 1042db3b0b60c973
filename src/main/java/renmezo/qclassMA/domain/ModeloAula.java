/*
 * Declares an empty class with no fields or behaviour of its own.
 */
package renmezo.qclassMA.domain;

public class ModeloAula {
}
