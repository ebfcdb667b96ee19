package ObnoLin;

/**
 * Base of the engines' connection endpoints.
 */
class EndpointBase {

    EndpointBase() {
    }
}
