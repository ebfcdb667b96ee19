/*
 * A listener implementation with an empty body, which adds no behaviour of its own.
 */
package elvovo;

public class DefaultSoapsEventListener implements SoapsEventListener {

}
