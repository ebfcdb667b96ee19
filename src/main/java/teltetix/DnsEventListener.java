/*
 * Empty interface extending EventListener and declaring no methods; DefaultDnsEventListener
 * implements it.
 */
package teltetix;

import java.util.EventListener;

public interface DnsEventListener extends EventListener
{
}
