package jeus.security.base;

import java.io.Serializable;

/**
 * The subject on whose behalf a network message is sent.
 */
public class Subject implements Serializable {
}
