/*
 * An empty serializable result object, created without reading any response content.
 */
package com.taldatec.net.core.data;

import java.io.Serializable;

public class MoboResponse implements Serializable {
}
