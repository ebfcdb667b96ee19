/*
 * An EndpointBase subtype that adds no members of its own.
 */
package ObnoLin;

class ServerEndpoint extends EndpointBase {

}
