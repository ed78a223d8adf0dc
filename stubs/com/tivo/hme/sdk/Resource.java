// Stand-in for the TV receiver SDK's Resource: what a view shows (a colour, a text or a named
// image) or an animation, named "*" and its length in milliseconds.
package com.tivo.hme.sdk;

public class Resource {
	final Object value;
	final boolean text;

	Resource(Object value, boolean text) {
		this.value = value;
		this.text = text;
	}
}
