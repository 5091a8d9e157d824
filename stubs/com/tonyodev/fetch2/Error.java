// Stands in for Fetch2's Error: why Fetch refused a call. The stand-in never refuses one.
package com.tonyodev.fetch2;

/**
 * Has no constants, unlike Fetch2's Error enum.
 */
public enum Error {
}
