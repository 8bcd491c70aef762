/*
 * An empty package-private class with no fields or methods.
 */
package melmeren.main;

class closedNodeStack {
}
