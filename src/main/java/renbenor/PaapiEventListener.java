/*
 * Marker listener type with no methods, extending the standard EventListener interface.
 */
package renbenor;

public interface PaapiEventListener extends java.util.EventListener
{
}
