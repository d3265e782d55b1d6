/* A small stand-in for part of the server's io module, which is not part of this project. */
package jeus.io.protocol.message;

/** Creates the content handlers of an endpoint; the stand-in endpoint reads plain frames and needs none. */
public class ContentHandlerCreator {
}
