/*
 * Fixed set of four platform identifiers with no fields or methods.
 */
package com.dravalix.fanxian;

public enum Platform {
	Platform360,
	Platform553,
	Platform91,
	PlatformUC
}
